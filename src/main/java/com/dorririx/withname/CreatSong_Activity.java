/*
 * Lets the user type a name, turns it into "Capitalised" form and downloads the matching mp3 from
 * a fixed base URL into a folder on external storage. A download happens only after three checks:
 * the name is not empty, a network is connected and the target file does not already exist.
 * DownloadTask writes the file on a worker thread while a non-cancelable spinner is shown. It
 * reports either success, which leads on to Activity_CreatedSong, or a single "Name Not Found"
 * error. getname and folder_name are static and shared between the click handler, download and the
 * task. The back button, the back key and the ad listener share the same exit path through the
 * interstitial.
 */
package com.dorririx.withname;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;


public class CreatSong_Activity extends AppCompatActivity {
    AlertDialog.Builder messageDialogBuilder;
    /**
     * Normalised name of the song being fetched. It is rewritten on every download tap and read by
     * DownloadTask while it runs.
     */
    public static String getname;
    EditText nameInput;
    Button downloadButton;
    ImageView backButton;
    public static String folder_name;
    File songFolder;
    String downloadUrl;
    /**
     * Request code passed with the storage permission request.
     */
    private int requestCode = 1;
    private int attempts = 0;
    /**
     * Refreshed by checknet before each download decision; the value from onCreate can be stale.
     */
    boolean networkAvailable = true;
    AlertDialog.Builder noNetworkDialogBuilder;
    private AdView adView;
    private NativeAdsManager nativeAdsManager;
    private NativeAdScrollView nativeAdView;
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createsong_activity);

        nameInput = (EditText) findViewById(R.id.entername);
        downloadButton = (Button) findViewById(R.id.download);
        backButton = (ImageView) findViewById(R.id.back);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading Song");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot dismiss the spinner while the download runs;
        // showResult dismisses it.
        progressDialog.setCancelable(false);

        folder_name = getResources().getString(R.string.folder_name);

        noNetworkDialogBuilder = new AlertDialog.Builder(this);
        messageDialogBuilder = new AlertDialog.Builder(this);
        networkAvailable = isNetworkAvailable(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
                else
                    finish();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                checknet();
                // Only an exactly empty string is rejected, so this check also guards the
                // substring(0,1) calls below.
                if (nameInput.getText().toString().equals("")) {
                    messageDialogBuilder
                            .setMessage("Enter Name !!")
                            .setCancelable(false)
                            .setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    messageDialogBuilder.create().show();
                } else if (networkAvailable) {
                    getname = nameInput.getText().toString();
                    // Upper-cases the first character and lower-cases the rest: "aNNA" becomes
                    // "Anna" and "b" becomes "B".
                    getname = getname.substring(0,1).toUpperCase() + getname.substring(1).toLowerCase();

                    // This is the same path DownloadTask writes, so an earlier download of the
                    // same name is refused here.
                    File songFile = new File("/sdcard/" + folder_name + "/" + getname + ".mp3");
                    if (songFile.exists()) {
                        messageDialogBuilder
                                .setMessage("File Already Exists !!")
                                .setCancelable(false)
                                .setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        messageDialogBuilder.create().show();
                    } else {
                        download();
                    }
                } else {
                    dialog();
                }

            }
        });

        requestStoragePermission();
        hasStoragePermission();
        interstitialAd = new InterstitialAd(this);
        if (AppConfig.live_ads) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Requests up to 5 Facebook native ads. On success they are shown in a horizontal
            // scroll view of 300-height items inside hscrollContainer.
            nativeAdsManager = new NativeAdsManager(this, AppConfig.ADS_FB_NATIVE_ID, 5);
            nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    nativeAdView = new NativeAdScrollView(CreatSong_Activity.this, nativeAdsManager, NativeAdView.Type.HEIGHT_300);
                    LinearLayout adView = (LinearLayout) findViewById(R.id.hscrollContainer);
                    adView.addView(nativeAdView);
                }

                @Override
                public void onAdError(AdError adError) {

                }
            });
            nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);

            // Closing this ad finishes the activity, which is how the back button and the back key
            // leave once an ad has loaded.
            interstitialAd.setAdUnitId(getString(R.string.admob_Intertitital));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                    loadInterstitialAd();
                }

                @Override
                public void onAdLoaded() {
                }
            });
            loadInterstitialAd();
        }
    }

    /**
     * Returns true if any network reports itself as connected. A null context returns false
     * without touching the service.
     */
    public static boolean isNetworkAvailable(final Context context) {
        if (context == null) {
            return false;
        }

        final ConnectivityManager connectivityManager = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        for (final NetworkInfo ni : connectivityManager.getAllNetworkInfo()) {
            if (ni.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public void checknet() {
        networkAvailable = isNetworkAvailable(this);
    }

    /**
     * Canonical paths resolve "." and "..". The trailing separator keeps a sibling such as F2 from
     * matching folder F. For example, a name of "../x" resolves outside the folder and returns
     * false.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Recomputes the name from the input rather than reusing getname, so both stay in step with
     * the current text.
     */
    public void download() {
        songFolder = new File("/sdcard/" + folder_name);
        // The mkdirs result is ignored; when the folder already exists it returns false and the
        // download still proceeds.
        songFolder.mkdirs();
        Log.e("mydir==>", songFolder.toString());
        getname = nameInput.getText().toString();
        getname = getname.substring(0,1).toUpperCase() + getname.substring(1).toLowerCase();
        // The file is fetched from the base URL resource with the name and ".mp3" appended.
        downloadUrl = getResources().getString(R.string.download_url) + getname + ".mp3";
        Log.e("song url==>", downloadUrl);
        new DownloadTask().execute(downloadUrl);
    }

    public class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();

        }

        /**
         * Runs on the worker thread and reads the downloadUrl field; the varargs argument is not
         * read. It returns null on success and "Name Not Found" for every failure, including a
         * path outside the folder.
         */
        protected String downloadSong(String... stringUrl) {
            File songFile = new File("/sdcard/" + folder_name + "/" + getname + ".mp3");
            OutputStream output = null;
            try {
                if (!isInsideFolder(new File("/sdcard/" + folder_name), songFile)) {
                    return "Name Not Found";
                }
                URL url = new URL(downloadUrl);
                // This first connection is used only to read the content length; openStream below
                // opens a second one for the data.
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();


                InputStream input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(songFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Integer percent of the known length: 512000 of 1024000 bytes gives 50.
                    // Without a length it is -1 and the value turns negative, but updateProgress
                    // only forwards to the base class and the spinner shows no number.
                    publishProgress((int) ((float) total / fileLength * 100.0F));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // A download that fails once the file is open leaves no partial song behind.
                if (output != null) {
                    songFile.delete();
                }
                // Network errors, a missing remote file and write errors all end up as this same
                // message.
                return "Name Not Found";
            }
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadSong(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }


        protected void showResult(String result) {
            progressDialog.dismiss();
            // A null result means success and takes the "Download Complete." branch.
            if (result != null && result.equals("Name Not Found")) {

                messageDialogBuilder
                        .setMessage("Name Not Found !!!")
                        .setCancelable(false)
                        .setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                messageDialogBuilder.create().show();
            } else {
                noNetworkDialogBuilder
                        .setMessage("Download Complete.")
                        .setCancelable(false)
                        .setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Opens Activity_CreatedSong and ends this screen only
                                        // after the user confirms the completion dialog.
                                        startActivity(new Intent(CreatSong_Activity.this, Activity_CreatedSong.class));
                                        finish();
                                    }
                                });
                noNetworkDialogBuilder.create().show();
            }
            super.onPostExecute(result);
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * "Try Again" re-checks connectivity and either goes through Download again, with its checks,
     * or shows this dialog again. Each retry needs a user tap.
     */
    public void dialog() {
        noNetworkDialogBuilder
                .setMessage("No Internet Connection !!")
                .setCancelable(false)
                .setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        })

                .setNegativeButton("Try Again",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                checknet();
                                if (networkAvailable) {
                                    downloadButton.performClick();
                                } else {
                                    dialog();
                                }
                            }
                        });
        noNetworkDialogBuilder.create().show();
    }


    /**
     * True when either the write or the read storage permission is granted.
     */
    private boolean hasStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED || readPermissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // Asks for both storage permissions each time the activity is created; the system skips
        // the prompt for permissions that are already granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);

    }

    @Override
    public void onBackPressed() {
        // With a loaded ad, back shows the ad and the activity ends in onAdClosed; otherwise it
        // leaves at once.
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        else {
            super.onBackPressed();
            finish();
        }
    }
}
