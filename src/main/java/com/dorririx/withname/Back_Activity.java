/*
 * Shows an exit screen with a four-column grid of other apps, a "no" button and a "yes" button.
 * The grid comes from the static list in StartActivity.AppInfo. When that list is empty,
 * AppLoadTask calls fetchApps on a worker thread, which posts this app's package name to a web
 * service, appends the parsed entries to the list and stores it back; setupRecycler then reads the
 * list again on the UI thread. Tapping a grid item or "Rate Us" opens a store page. "No" leaves
 * through the interstitial ad when one is loaded.
 */
package com.dorririx.withname;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorririx.withname.StartActivity.AppInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogButton;
import unnamed.HeaderDialog;
import unnamed.StyledDialog;

public class Back_Activity extends Activity implements View.OnClickListener {

    /**
     * Base64 text that setupViews decodes into serviceUrl; fetchApps uses the decoded text
     * unchanged as the prefix of its endpoint URL.
     */
    public static final String REEVA_TECHNO_HOST_ = "aHR0cDovL2huZGZuZ28ub3JnL2FwaV9zZXJ2aWNlcy8=";

    RecyclerView appList;
    TextView yesButton, noButton;
    String serviceUrl;
    private Context context;
    private InterstitialAd interstitialAd;
    ArrayList<StartActivity.AppInfo> apps = new ArrayList<>();
    /**
     * Holds the last "success" value read by fetchApps; entries are parsed only when it is 1.
     */
    int status = 0;

    private void loadAd() {
        // Each call starts a fresh load; isLoaded in onClick turns true only once a load has
        // completed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_back);

        interstitialAd = new InterstitialAd(this);
        // When live ads are off, the interstitial gets no unit id and is never loaded, so isLoaded
        // stays false and "no" simply finishes the activity.
        if (AppConfig.live_ads) {
            interstitialAd.setAdUnitId(getString(R.string.admob_Intertitital));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Closing the ad is what ends the activity when "no" showed the ad instead of
                    // calling finish directly.
                    finish();
                    loadAd();
                }

                @Override
                public void onAdLoaded() {
                }
            });
            loadAd();
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        setupViews();
    }

    private void setupViews() {
        context = this;
        // Decoded with default flags and turned into text with the platform charset; the result is
        // the base for every request in fetchApps.
        byte[] data = Base64.decode(REEVA_TECHNO_HOST_, Base64.DEFAULT);
        serviceUrl = new String(data);

        noButton = (TextView) findViewById(R.id.reeva_no);
        yesButton = (TextView) findViewById(R.id.reeva_yes);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        // A non-empty shared list skips the network; only an empty one triggers the background
        // fetch.
        apps = StartActivity.AppInfo.getArrAdDataExit();
        if (apps.size() > 0) {
            setupRecycler();
        } else {
            new AppLoadTask().execute();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reeva_no:
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
                else
                    finish();
                break;
            case R.id.reeva_yes:
                // Sends a broadcast with this action string, then leaves the activity open behind
                // the feedback dialog, whose "Later" button finishes it.
                sendBroadcast(new Intent("BACK_SERvices"));
                showFeedbackDialog();
                break;
            default:
                break;
        }
    }

    /**
     * fetchApps runs off the UI thread in doInBackground; onPostExecute runs on the UI thread,
     * which setupRecycler needs because it touches views.
     */
    private class AppLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fetchApps();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onAppsLoaded(aVoid);
        }


        /**
         * Rebuilds the grid from the shared list even when the fetch failed; an empty list then
         * leads to showEmptyState.
         */
        protected void onAppsLoaded(Void aVoid) {
            super.onPostExecute(aVoid);
            setupRecycler();

        }
    }

    private void setupRecycler() {
        // Reads the shared list again because fetchApps stores its results there, not only in the
        // field.
        apps = StartActivity.AppInfo.getArrAdDataExit();
        if (apps.size() > 0) {

            appList = (RecyclerView) findViewById(R.id.reeva_recycle);
            appList.setHasFixedSize(true);
            // A frozen RecyclerView ignores layout requests and scroll events; setAdapter below
            // unfreezes it, so the grid still lays out and scrolls.
            appList.setLayoutFrozen(true);

            // Four items per row, so 9 apps lay out as rows of 4, 4 and 1.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            appList.setLayoutManager(layoutManager);

            AppListAdapter appListAdapter = new AppListAdapter(context, apps);
            appList.setAdapter(appListAdapter);

            ItemClickSupport.addTo(appList)
                    .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            // position indexes the same list the adapter shows. openMarket takes
                            // the app name but only uses the package name.
                            openMarket(apps.get(position).getApp_name(),
                                    apps.get(position).getPackage_name());
                        }
                    });
        } else {
            // showEmptyState has an empty body, so the screen stays without a grid.
            showEmptyState();
        }

    }

    private void fetchApps() {
        String url = serviceUrl + "localserviceforalldata.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            // The form carries a single field, packagename, set to this app's own package.
            nameValuePairs.add(new BasicNameValuePair("packagename", context.getPackageName()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse httpresponse = httpclient.execute(httpPost);
            HttpEntity httpEntity = httpresponse.getEntity();
            String getresponse = EntityUtils.toString(httpEntity);

            Log.i("Local_Service : ", "" + getresponse);

            // Expects {"success":1,"data":[{"app_name":…,"package_name":…,"app_icon":…},…]}. A
            // missing key or bad JSON throws JSONException, which is caught below.
            JSONObject responseJson = new JSONObject(getresponse);
            status = responseJson.getInt("success");
            // Any success value other than 1 leaves the list unchanged.
            if (status == 1) {
                JSONArray jsonArr = responseJson.getJSONArray("data");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    final String app_name = jsonObj.getString("app_name");
                    final String package_name = jsonObj.getString("package_name");
                    final String app_icon = jsonObj.getString("app_icon");

                    AppInfo ai = new AppInfo();
                    ai.setApp_name(app_name);
                    ai.setPackage_name(package_name);
                    ai.setApp_icon(app_icon);
                    apps.add(ai);
                    // The list is stored after each entry, so if entry 3 of 5 lacks a key, entries
                    // 1 and 2 are still kept in the shared list.
                    AppInfo.setArrAdDataExit(apps);
                }
            }

        } catch (ClientProtocolException e) {
            // failures leave the list as it is
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        // Runs after a caught exception too, because the catches swallow the error and fall
        // through to here.
        httpclient.getConnectionManager().shutdown();
    }

    private void openMarket(String app_name, String package_name) {
        try {
            // Tries the store app's market: scheme first; if no activity handles it, the same
            // package id is opened as a web page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));

        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name)));
        }
    }

    private void showFeedbackDialog() {
        new HeaderDialog.Builder(this)
                .image(R.drawable.banner)
                .title("Feedback!")
                .content("What can we improve? Your feedback is always welcome.")
                .positiveText("Rate Us")
                .onPositive(new StyledDialog.ButtonCallback() {
                    // Captures the outer activity so the callback can reach its private
                    // openMarket.
                    Back_Activity activity = Back_Activity.this;

                    @Override
                    public void onClick(StyledDialog dialog, DialogButton which) {

                        String packageName = getPackageName();
                        // Rates this app itself, not an item from the grid, with the same web
                        // fallback.
                        activity.openMarket(getString(R.string.app_name), packageName);

                    }
                })
                .negativeText("Later")
                .onNegative(new StyledDialog.ButtonCallback() {
                    @Override
                    public void onClick(StyledDialog dialog, DialogButton which) {
                        finish();
                    }
                })
                .show();

    }

    /**
     * Empty body; nothing is shown when there are no apps.
     */
    private void showEmptyState() {
    }

    /**
     * Binds AppInfo entries to listitem_back rows. It holds the list it is given by reference, so
     * later additions to that list show up after a notify or a new layout pass.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {

        ArrayList<AppInfo> items = new ArrayList<>();
        Context context;

        public AppListAdapter(Context context, ArrayList<AppInfo> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.listitem_back, viewGroup, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AppViewHolder viewHolder, int i) {
            AppInfo item = items.get(i);
            // Picasso loads the icon URL asynchronously into the row's image view, so a recycled
            // row may show its old icon briefly.
            Picasso.with(context).load(item.getApp_icon()).into(viewHolder.reeva_application_icon);
            viewHolder.reeva_application_application_name.setText(item.getApp_name());
            // The float overload of setTextSize is in sp. Selecting the view lets a
            // marquee-ellipsized TextView scroll a long name.
            viewHolder.reeva_application_application_name.setTextSize(12);
            viewHolder.reeva_application_application_name.setSelected(true);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
