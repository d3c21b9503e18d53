/*
 * Plays one MP3 chosen on the song list screen and gives it the same seek bar, play/pause, stop,
 * share and back controls as the player for a freshly made song. onCreate reads the list position
 * from the intent, looks up the name in the static Activity_MySongs.song array, rebuilds the file
 * path under the configured folder, then prepares and starts the player. seekUpdation then reposts
 * itself through handler once a second until onDestroy removes it and releases the player. With
 * live ads on, native ads fill a scrolling strip and an interstitial is preloaded for the back
 * action.
 */
package com.dorririx.withname;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;

import java.io.File;

public class Activity_SongPlayed extends Activity
{
    ImageButton playPauseButton,shareButton;
    ImageView backButton;
    ImageButton stopButton;
    SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    SeekBar seekBar;
    /**
     * Result of splitting the chosen file name on .mp3; index 0 is the base name used for both the
     * title and the path.
     */
    String[] nameParts;
    TextView titleText;
    MediaPlayer mediaPlayer;
    Runnable seekRunnable;
    Handler handler;
    // playState: 0 while playing, 1 while paused or stopped
    int position,playState;
    public String path;
    public static String getname ="Robin";
    private NativeAdsManager nativeAdsManager;
    private NativeAdScrollView nativeAdScrollView;
    private InterstitialAd interstitialAd;
    /**
     * Set from the folder_name string resource in onCreate before the path is rebuilt, so it
     * always matches the folder the list screen scanned.
     */
    public static String folder_name;
    
    public Activity_SongPlayed() {
        this.seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Only user drags reach the player; the periodic updates from seekUpdation arrive
                // with fromUser false, so they never loop back into seekTo.
                if (fromUser) {
                    Activity_SongPlayed.this.mediaPlayer.seekTo(progress);
                    Activity_SongPlayed.this.seekBar.setProgress(progress);
                }
            }
            
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }
            
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        };
        // Wraps seekUpdation so the same instance can be posted again and again and later removed
        // in onDestroy.
        this.seekRunnable = new Runnable() {
            @Override
            public void run() {
                Activity_SongPlayed.this.seekUpdation();
            }
        };
        // Created with the activity on the main thread, so the posted runnable updates the seek
        // bar on that thread.
        this.handler = new Handler();
        this.playState = 0;
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songplayed);
        seekBar = (SeekBar)findViewById(R.id.seek_bar);
        playPauseButton = (ImageButton)findViewById(R.id.playpuase);
        shareButton = (ImageButton)findViewById(R.id.share);
        stopButton = (ImageButton)findViewById(R.id.stop);
        backButton = (ImageView)findViewById(R.id.back);
        folder_name = getResources().getString(R.string.folder_name);
        titleText = (TextView)findViewById(R.id.txt_title);
        mediaPlayer = new MediaPlayer();
        // Defaults to 0 when no pos extra is present; it indexes Activity_MySongs.song, which the
        // list screen has to have filled first.
        position = getIntent().getIntExtra("pos", 0);
        Log.e("position==>", String.valueOf(position));
        // split takes a regex, so the dot matches any character; e.g. Ann.mp3 gives [Ann], and a
        // name without that suffix stays whole.
        nameParts = Activity_MySongs.song[position].split(".mp3");
        Log.e("positionsss==>", nameParts.toString());
        // If setDataSource or prepare throws, the catch skips start and seekUpdation, so nothing
        // plays and the progress loop never starts.
        try {
            titleText.setText("Happy Birthday " + nameParts[0]);
            // The suffix is added back under /sdcard; e.g. folder F and name Ann give
            // /sdcard/F/Ann.mp3.
            path = "/sdcard/"+folder_name+"/" + nameParts[0] + ".mp3";
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // Max is the duration in milliseconds, the same unit as getCurrentPosition and seekTo,
            // so bar progress maps straight to a playback position.
            seekBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.start();
            seekUpdation();
        }
        catch (Exception ex) {}
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // When isAdLoaded() is true, show() is called instead of finishing; the dismissal
                // listener then finishes.
                if (Activity_SongPlayed.this.interstitialAd != null && Activity_SongPlayed.this.interstitialAd.isAdLoaded()) {
                    Activity_SongPlayed.this.interstitialAd.show();
                }
                else {
                    Activity_SongPlayed.this.finish();
                    Activity_SongPlayed.this.mediaPlayer.stop();
                }
            }
        });
        // Built even when live_ads is false, so the null checks on back pass; its listener and
        // loadAd() are set up only with live ads.
        interstitialAd = new InterstitialAd(this, AppConfig.ADS_FB_INTER_ID);
        if (AppConfig.live_ads) {
            // Asks for up to five native ads; nothing is added to the screen until onAdsLoaded
            // runs.
            nativeAdsManager = new NativeAdsManager(this, AppConfig.ADS_FB_NATIVE_ID, 5);
            nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    // Adds one horizontally scrolling ad view of fixed height into
                    // hscrollContainer; onAdError is empty, so on failure the container stays as
                    // it was.
                    Activity_SongPlayed.this.nativeAdScrollView = new NativeAdScrollView(Activity_SongPlayed.this, Activity_SongPlayed.this.nativeAdsManager, NativeAdView.Type.HEIGHT_300);
                    ((LinearLayout)Activity_SongPlayed.this.findViewById(R.id.hscrollContainer)).addView(Activity_SongPlayed.this.nativeAdScrollView);
                }
                
                @Override
                public void onAdError(final AdError adError) {
                }
            });
            nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    // Finishing here completes the back action that showed the ad; playback is
                    // stopped and loadAd() is called again on the same object.
                    public void onInterstitialDismissed(final Ad ad) {
                        Activity_SongPlayed.this.finish();
                        Activity_SongPlayed.this.mediaPlayer.stop();
                        Activity_SongPlayed.this.interstitialAd.loadAd();
                    }
                    
                    public void onError(final Ad ad, final AdError adError) {
                    }
                    
                    public void onAdLoaded(final Ad ad) {
                    }
                    
                    public void onAdClicked(final Ad ad) {
                    }
                    
                    public void onLoggingImpression(final Ad ad) {
                    }
                    
                    public void onInterstitialDisplayed(final Ad ad) {
                    }
                });
                // Preloads the interstitial so isAdLoaded can be true by the time back is pressed;
                // any exception while setting up is caught and ignored.
                interstitialAd.loadAd();
            }
            catch (Exception ex2) {}
        }
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // playState 0 means playing: pause and show the play icon; otherwise start from
                // the current position, show the pause icon and mark playing again.
                if (Activity_SongPlayed.this.playState == 0) {
                    Activity_SongPlayed.this.playPauseButton.setBackgroundResource(R.drawable.play_song);
                    Activity_SongPlayed.this.mediaPlayer.pause();
                    Activity_SongPlayed.this.playState = 1;
                    return;
                }
                Activity_SongPlayed.this.playPauseButton.setBackgroundResource(R.drawable.pause);
                Activity_SongPlayed.this.mediaPlayer.start();
                Activity_SongPlayed.this.playState = 0;
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Toast.makeText(Activity_SongPlayed.this, "Hello World..", Toast.LENGTH_SHORT).show();
                final Uri uri = Uri.parse("file://" + new File(Activity_SongPlayed.this.path).getAbsolutePath());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent = Intent.createChooser(intent, "Share audio File");
                Activity_SongPlayed.this.startActivity(intent);
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Stop is reset followed by re-prepare: the player is left prepared at position 0
                // but not started, and playState 1 makes the next play tap start it from the
                // beginning while the seek loop shows 0.
                Activity_SongPlayed.this.playPauseButton.setBackgroundResource(R.drawable.play_song);
                Activity_SongPlayed.this.playState = 1;
                Activity_SongPlayed.this.mediaPlayer.reset();
                try {
                    Activity_SongPlayed.this.mediaPlayer.setDataSource(Activity_SongPlayed.this.path);
                    Activity_SongPlayed.this.mediaPlayer.prepare();
                }
                catch (Exception ex2) {}
            }
        });
        // The same packed color value is applied to both the track and the thumb; SRC_IN replaces
        // their drawn colors with it while keeping their shapes.
        seekBar.getProgressDrawable().setColorFilter(-1428663, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(-1428663, PorterDuff.Mode.SRC_IN);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }
    
    /**
     * Reposts itself every 1000 ms, so the bar can trail playback by up to a second; onDestroy
     * removes it.
     */
    public void seekUpdation() {
        // Progress is the position in milliseconds against the duration set as max; e.g. 30000 of
        // a 120000 max fills a quarter of the bar.
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        handler.postDelayed(seekRunnable, 1000L);
    }
    /**
     * A loaded ad is shown first and its dismissal finishes; only without one does back leave
     * at once.
     */
    public void onBackPressed() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
        else {
            super.onBackPressed();
            this.finish();
            this.mediaPlayer.stop();
        }
    }

    protected void onDestroy() {
        // The callback is removed before release so a pending seekRunnable cannot query a player
        // that has already been released.
        this.handler.removeCallbacks(seekRunnable);
        this.mediaPlayer.release();
        super.onDestroy();
    }
}
