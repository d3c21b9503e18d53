/*
 * Lists the files found in a fixed folder under external storage and opens Activity_SongPlayed for
 * the tapped one. onCreate calls getFromSdcard first, which fills the static song and listFile
 * arrays and sets hasFiles; both the list adapter and the player screen read song, so it has to be
 * filled before either uses it. When the folder is missing or cannot be listed, a dialog that
 * cannot be cancelled sends the user back to StartActivity. With live ads on, a banner is loaded
 * and an interstitial is preloaded; back shows it if loaded, and closing it finishes the screen.
 */
package com.dorririx.withname;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class Activity_MySongs extends Activity
{
    ImageView backButton;
    /**
     * Shared with Activity_SongPlayed, which looks up the tapped file name by the same list
     * position.
     */
    public static String[] song;
    public static File[] listFile;
    String folderName;
    ListView listView;
    String[] nameParts;
    int fileCount;
    private InterstitialAd interstitialAd;
    AlertDialog.Builder dialogBuilder;
    private AdView adView;
    /**
     * Starts true and is cleared only when the folder is missing or cannot be listed, so an empty
     * folder still takes the list branch with an empty adapter.
     */
    boolean hasFiles;
    
    public Activity_MySongs()
    {
        hasFiles = true;
        fileCount = 0;
    }
    
    private void loadInterstitial() {
        // The request carries a test-device entry; the interstitial can load only once onCreate
        // has set its ad unit id.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        this.interstitialAd.loadAd(adRequest);
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysongs);
        listView = (ListView)findViewById(R.id.list1);
        backButton = (ImageView)findViewById(R.id.back);
        dialogBuilder = new AlertDialog.Builder(this);
        folderName = getResources().getString(R.string.folder_name);
        getFromSdcard();
        // Created even without live ads; it then has no unit id and is never loaded, so isLoaded
        // stays false and back simply finishes.
        interstitialAd = new InterstitialAd(this);
        if (AppConfig.live_ads) {
            this.adView = (AdView)this.findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder().build();
            this.adView.loadAd(adRequest);
            this.interstitialAd.setAdUnitId(this.getString(R.string.admob_Intertitital));
            this.interstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                }
                
                // Closing the ad finishes this screen and asks the same object to load another ad.
                public void onAdClosed() {
                    Activity_MySongs.this.finish();
                    Activity_MySongs.this.loadInterstitial();
                }
            });
            this.loadInterstitial();
        }
        if (hasFiles) {
            Log.e("Song==>", song.toString());
            final SongListAdapter adapter = new SongListAdapter(this, Activity_MySongs.song);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    final Intent intent = new Intent(Activity_MySongs.this, Activity_SongPlayed.class);
                    // position indexes Activity_MySongs.song, which Activity_SongPlayed reads back by
                    // position.
                    intent.putExtra("pos", position);
                    Log.e("poss2==>", String.valueOf(position));
                    Activity_MySongs.this.startActivity(intent);
                }
            });
        }
        else {
            dialogBuilder.setMessage("No File Found !!").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    Activity_MySongs.this.startActivity(new Intent(Activity_MySongs.this, StartActivity.class));
                    Activity_MySongs.this.finish();
                }
            });
            dialogBuilder.create().show();
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (Activity_MySongs.this.interstitialAd.isLoaded()) {
                    Activity_MySongs.this.interstitialAd.show();
                }
                else {
                    Activity_MySongs.this.finish();
                }
            }
        });
    }
    
    public void getFromSdcard() {
        final File file = new File(Environment.getExternalStorageDirectory(), this.folderName);
        Log.e("file==>", file.getAbsolutePath());
        if (file.isDirectory()) {
            Activity_MySongs.listFile = file.listFiles();
            // When listFiles returns null (e.g. no read permission) there is nothing to list.
            if (Activity_MySongs.listFile != null) {
                Activity_MySongs.song = new String[Activity_MySongs.listFile.length];
                // Walks listFile from the last index down while fileCount counts up, so song holds
                // names in reverse listing order; e.g. listFile [a, b, c] gives song [c, b, a].
                for (int i = Activity_MySongs.listFile.length - 1; i >= 0; --i) {
                    // split takes a regex made of folderName plus a slash; for .../F/Ann.mp3 with
                    // folder F, index 1 is Ann.mp3, the name below the folder.
                    this.nameParts = Activity_MySongs.listFile[i].getAbsolutePath().split(this.folderName + "/");
                    Activity_MySongs.song[this.fileCount] = this.nameParts[1];
                    ++this.fileCount;
                    Log.e("jjjjj", String.valueOf(this.fileCount));
                    this.hasFiles = true;
                }
            }
            else {
                this.hasFiles = false;
            }
        }
        else {
            this.hasFiles = false;
        }
    }
    
    public void onBackPressed() {
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
        else {
            super.onBackPressed();
            this.finish();
        }
    }
}
