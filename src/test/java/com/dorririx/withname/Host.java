package com.dorririx.withname;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

import standin.StandInServer;

/**
 * The host's part, as a device and this machine give it: the stand-in server, external storage
 * at /sdcard, media info for the songs, and AsyncTask work held until a test runs it.
 */
final class Host {
    static final File SONGS = new File("/sdcard/BirthdaySongs");
    static HttpServer server;

    static synchronized void startServer() throws IOException {
        if (server == null) {
            server = StandInServer.start(StandInServer.PORT);
        }
    }

    static void useSdcard() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
    }

    /** Registers media info, as a device's decoder would give it, for each name in SONGS. */
    static void registerSongs(String... names) {
        for (String name : names) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(SONGS, name).getPath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    static PausedExecutorService holdAsyncTasks() {
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        return executor;
    }

    static void deleteSongs() {
        File[] files = SONGS.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        SONGS.delete();
    }

    /** Collects the texts a screen shows, depth first. */
    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
