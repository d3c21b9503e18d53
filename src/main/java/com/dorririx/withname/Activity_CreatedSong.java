/*
 * Plays one generated MP3 from external storage, keeps a seek bar in step with it, and offers
 * play/pause, stop, share and back controls. onCreate prepares and starts the player, then
 * seekUpdation reposts itself through handler once a second until onDestroy removes it and
 * releases the player. playState is the one flag shared by the play/pause and stop buttons, and it
 * decides which icon and action the next tap gets. When live ads are on, a strip of native ads is
 * added to the layout and an interstitial is preloaded for the back action.
 */
package com.dorririx.withname;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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

public class Activity_CreatedSong extends AppCompatActivity
{
    /**
     * Absolute path of the MP3, set once in onCreate and reused by stop to re-prepare the player
     * and by share to build the file Uri.
     */
    String songPath;
    private NativeAdScrollView nativeAdScrollView;
    private InterstitialAd interstitialAd;
    SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    ImageView backButton;
    ImageButton playPauseButton,shareButton,stopButton;
    TextView titleText;
    MediaPlayer mediaPlayer;
    SeekBar seekBar;
    private NativeAdsManager nativeAdsManager;
    /**
     * Wraps seekUpdation so the same instance can be posted repeatedly and later removed by
     * onDestroy.
     */
    Runnable seekRunnable;
    /**
     * Created with the activity on the main thread, so the posted runnable updates the seek bar on
     * that thread.
     */
    Handler handler;
    // 0 while playing, 1 while paused or stopped
    int playState;

    public Activity_CreatedSong()
    {
        seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Only user drags reach the player; the once-a-second updates from seekUpdation
                // arrive with fromUser false, so they never loop back into seekTo.
                if (fromUser) {
                    Activity_CreatedSong.this.mediaPlayer.seekTo(progress);
                    Activity_CreatedSong.this.seekBar.setProgress(progress);
                }
            }
            
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }
            
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        };
        seekRunnable = new Runnable() {
            @Override
            public void run() {
                seekUpdation();
            }
        };
        handler = new Handler();
        playState = 0;
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_songplayed);
        this.seekBar = (SeekBar)this.findViewById(R.id.seek_bar);
        this.playPauseButton = (ImageButton)this.findViewById(R.id.playpuase);
        this.shareButton = (ImageButton)this.findViewById(R.id.share);
        this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        this.backButton = (ImageView)this.findViewById(R.id.back);
        this.titleText = (TextView)this.findViewById(R.id.txt_title);
        this.mediaPlayer = new MediaPlayer();
        // Built from two static fields of CreatSong_Activity as they stand at this moment; e.g.
        // folder F and name Ann give /sdcard/F/Ann.mp3.
        this.songPath = "/sdcard/" + CreatSong_Activity.folder_name+"/" + CreatSong_Activity.getname+".mp3";
        // If setDataSource or prepare throws, the catch skips start and seekUpdation, so nothing
        // plays, the bar keeps its default max and the progress loop never starts.
        try {
            this.titleText.setText("Happy Birthday " + CreatSong_Activity.getname);
            this.mediaPlayer.setDataSource(this.songPath);
            this.mediaPlayer.prepare();
            // Max is the duration in milliseconds, the same unit as getCurrentPosition and seekTo,
            // so bar progress maps straight to a playback position.
            this.seekBar.setMax(this.mediaPlayer.getDuration());
            this.mediaPlayer.start();
            this.seekUpdation();
        }
        catch (Exception ex) {}
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // When isAdLoaded() is true, show() is called instead of finishing; the dismissal
                // listener then finishes.
                if (Activity_CreatedSong.this.interstitialAd != null && Activity_CreatedSong.this.interstitialAd.isAdLoaded()) {
                    Activity_CreatedSong.this.interstitialAd.show();
                }
                else {
                    Activity_CreatedSong.this.finish();
                    Activity_CreatedSong.this.mediaPlayer.stop();
                }
            }
        });
        // Built even when live_ads is false, so the null checks on back pass; its listener and
        // loadAd() are set up only with live ads.
        this.interstitialAd = new InterstitialAd(this, AppConfig.ADS_FB_INTER_ID);
        if (AppConfig.live_ads) {
            // Asks for up to five native ads; nothing is added to the screen until onAdsLoaded
            // runs.
            this.nativeAdsManager = new NativeAdsManager(this, AppConfig.ADS_FB_NATIVE_ID, 5);
            this.nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    // Adds one horizontally scrolling ad view of fixed height into
                    // hscrollContainer; onAdError is empty, so on failure the container stays as
                    // it was.
                    Activity_CreatedSong.this.nativeAdScrollView = new NativeAdScrollView(Activity_CreatedSong.this, Activity_CreatedSong.this.nativeAdsManager, NativeAdView.Type.HEIGHT_300);
                    ((LinearLayout)Activity_CreatedSong.this.findViewById(R.id.hscrollContainer)).addView(Activity_CreatedSong.this.nativeAdScrollView);
                }
                
                @Override
                public void onAdError(final AdError adError) {
                }
            });
            this.nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
            try {
                this.interstitialAd.setAdListener(new InterstitialAdListener() {
                    // Finishing here completes the back action that showed the ad; playback is
                    // stopped and loadAd() is called again on the same object.
                    public void onInterstitialDismissed(final Ad ad) {
                        Activity_CreatedSong.this.finish();
                        Activity_CreatedSong.this.mediaPlayer.stop();
                        Activity_CreatedSong.this.interstitialAd.loadAd();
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
                this.interstitialAd.loadAd();
            }
            catch (Exception ex2) {}
        }
        this.playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // playState 0 means playing: pause and show the play icon; otherwise start from
                // the current position, show the pause icon and mark playing again.
                if (Activity_CreatedSong.this.playState == 0) {
                    Activity_CreatedSong.this.playPauseButton.setBackgroundResource(R.drawable.play_song);
                    Activity_CreatedSong.this.mediaPlayer.pause();
                    Activity_CreatedSong.this.playState = 1;
                    return;
                }
                Activity_CreatedSong.this.playPauseButton.setBackgroundResource(R.drawable.pause);
                Activity_CreatedSong.this.mediaPlayer.start();
                Activity_CreatedSong.this.playState = 0;
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Toast.makeText(Activity_CreatedSong.this, "Hello World..", Toast.LENGTH_SHORT).show();
                final Uri uri = Uri.parse("file://" + new File(Activity_CreatedSong.this.songPath).getAbsolutePath());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent = Intent.createChooser(intent, "Share audio File");
                Activity_CreatedSong.this.startActivity(intent);
            }
        });
        this.stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Stop is reset followed by re-prepare: the player ends up prepared at position 0
                // but not started, and playState 1 makes the next play tap start it from the
                // beginning while the running seek loop shows 0.
                Activity_CreatedSong.this.playPauseButton.setBackgroundResource(R.drawable.play_song);
                Activity_CreatedSong.this.playState = 1;
                Activity_CreatedSong.this.mediaPlayer.reset();
                try {
                    Activity_CreatedSong.this.mediaPlayer.setDataSource(Activity_CreatedSong.this.songPath);
                    Activity_CreatedSong.this.mediaPlayer.prepare();
                }
                catch (Exception ex2) {}
            }
        });
        // The same packed color value is applied to both the track and the thumb; SRC_IN replaces
        // their drawn colors with it while keeping their shapes.
        this.seekBar.getProgressDrawable().setColorFilter(-1428663, PorterDuff.Mode.SRC_IN);
        this.seekBar.getThumb().setColorFilter(-1428663, PorterDuff.Mode.SRC_IN);
        this.seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }
    
    /**
     * Reposts itself every 1000 ms, so the bar can trail playback by up to a second; onDestroy
     * removes it.
     */
    public void seekUpdation() {
        // Progress is the position in milliseconds against the duration set as max; e.g. 30000 of
        // a 120000 max fills a quarter of the bar.
        this.seekBar.setProgress(this.mediaPlayer.getCurrentPosition());
        this.handler.postDelayed(seekRunnable, 1000L);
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
