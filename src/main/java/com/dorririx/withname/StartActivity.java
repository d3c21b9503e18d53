/*
 * Runs the launcher screen. Its two buttons start the song-creation screen and the saved-songs
 * screen, and Back starts the exit screen instead of closing this one. A receiver registered in
 * onCreate and unregistered in onDestroy finishes this activity when a BACK_SERvices broadcast
 * arrives. AppInfo describes one app in the exit screen's grid and keeps a static list of them
 * that is shared between screens.
 */
package com.dorririx.withname;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;

/**
 * Launcher: opens the create and list screens; Back opens the exit screen, whose "Yes" sends
 * BACK_SERvices to finish this one.
 */
public class StartActivity extends AppCompatActivity {
    /**
     * Held in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.create_song).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, CreatSong_Activity.class));
            }
        });
        findViewById(R.id.my_songs).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, Activity_MySongs.class));
            }
        });
        // Action matching is exact and case-sensitive, so the sender must spell BACK_SERvices with
        // the same mixed case.
        registerReceiver(backReceiver, new IntentFilter("BACK_SERvices"));
    }

    @Override
    public void onBackPressed() {
        // This replaces the default finish, so the activity stays open until the broadcast
        // arrives.
        startActivity(new Intent(this, Back_Activity.class));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(backReceiver);
        super.onDestroy();
    }

    /**
     * One app of the exit screen's grid; the fetched list is kept here for later opens.
     */
    public static class AppInfo {
        /**
         * Static, so the list outlives any one exit screen and a later open can reuse it.
         * setArrAdDataExit replaces the list object itself, not its contents.
         */
        private static ArrayList<AppInfo> arrAdDataExit = new ArrayList<>();
        private String app_name;
        private String package_name;
        private String app_icon;

        public static ArrayList<AppInfo> getArrAdDataExit() {
            return arrAdDataExit;
        }

        public static void setArrAdDataExit(ArrayList<AppInfo> arrAdDataExit) {
            AppInfo.arrAdDataExit = arrAdDataExit;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }
    }
}
