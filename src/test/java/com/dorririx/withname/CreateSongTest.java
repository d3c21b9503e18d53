/*
 * Robolectric tests of song creation, entered from the start screen: typing a name, downloading it
 * from the local server into /sdcard/BirthdaySongs, and playing it in Activity_CreatedSong.
 * AsyncTask work is held in a paused executor, so each test decides when the download runs and
 * then idles the main looper to deliver the result dialog. The cases covered are a good name, an
 * empty name, no network, an existing file, and names the server cannot serve.
 */
package com.dorririx.withname;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateSongTest {
    private PausedExecutorService tasks;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.deleteSongs();
        // Each download tap must be followed by tasks.runAll(). Otherwise the background work
        // never runs and no result dialog appears.
        tasks = Host.holdAsyncTasks();
    }

    @After
    public void tearDown() {
        Host.deleteSongs();
        // Deletes the file the "../x" case could create outside the songs folder, in case it was
        // written.
        new File("/sdcard/x.mp3").delete();
    }

    private CreatSong_Activity openFromStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.create_song).performClick();
        CreatSong_Activity screen = Robolectric.buildActivity(CreatSong_Activity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Opening the creation screen is expected to request write and read storage permission, in
        // that order.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Discards whatever activity the screen started on open, so later getNextStartedActivity
        // calls return only activities the test itself caused.
        shadowOf(screen).getNextStartedActivity();
        return screen;
    }

    private void typeAndDownload(CreatSong_Activity screen, String name) {
        ((EditText) screen.findViewById(R.id.entername)).setText(name);
        screen.findViewById(R.id.download).performClick();
        // Runs the held download. The looper idle then delivers its result to the main thread,
        // along with the dialog.
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        // Reads the newest alert dialog, so each check sees only the result of the last action.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<Activity_CreatedSong> downloadAndPlay(String typed) {
        CreatSong_Activity screen = openFromStart();
        ((EditText) screen.findViewById(R.id.entername)).setText(typed);
        screen.findViewById(R.id.download).performClick();
        // The progress dialog must be showing while the held task has not run, and gone once it
        // has.
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner.isShowing());
        assertEquals("Download Complete.", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_CreatedSong.class.getName(), player.getComponent().getClassName());
        // Registers media info for the file under the name the screen stored in getname, so the
        // player can prepare that file.
        Host.registerSongs(CreatSong_Activity.getname + ".mp3");
        return Robolectric.buildActivity(Activity_CreatedSong.class, player).setup();
    }

    @Test
    public void typedNameIsDownloadedAndPlayed() throws Exception {
        ActivityController<Activity_CreatedSong> controller = downloadAndPlay("aNNA");
        Activity_CreatedSong player = controller.get();

        // The typed "aNNA" is expected to be saved as Anna.mp3: first letter upper case, the rest
        // lower case.
        File song = new File(Host.SONGS, "Anna.mp3");
        // A byte-for-byte comparison with the server's source file shows the whole body was
        // written.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/songs/Anna.mp3")), Files.readAllBytes(song.toPath()));
        assertEquals("Happy Birthday Anna", ((TextView) player.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(player.mediaPlayer).getDataSource());
        assertTrue(player.mediaPlayer.isPlaying());

        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
        assertFalse(player.mediaPlayer.isPlaying());
        controller.destroy();
        // After destroy the player must be released (END state) and its seek runnable no longer
        // posted, so nothing runs against the finished activity.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
        assertFalse(player.handler.hasCallbacks(player.seekRunnable));
    }

    @Test
    public void playerControlsPlaybackAndShares() {
        Activity_CreatedSong player = downloadAndPlay("Anna").get();
        ImageButton playPause = (ImageButton) player.findViewById(R.id.playpuase);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seek_bar);

        // Three seconds of looper time let playback advance and the seek bar follow. The 1000 ms
        // tolerance allows the bar to lag behind the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(player.mediaPlayer.getCurrentPosition(), seekBar.getProgress(), 1000);
        // A bar of at least 2000 ms after three seconds confirms that playback actually advanced.
        assertTrue(seekBar.getProgress() >= 2000);

        playPause.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_song, shadowOf(playPause.getBackground()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(playPause.getBackground()).getCreatedFromResId());

        // Calls the listener directly with fromUser set to true, as a drag would, and expects the
        // player to seek to 30000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player.mediaPlayer.getCurrentPosition());

        player.findViewById(R.id.stop).performClick();
        // Stop is expected to leave the player PREPARED at position 0, with the button showing the
        // play image again.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player.mediaPlayer).getState());
        assertEquals(0, player.mediaPlayer.getCurrentPosition());
        assertEquals(R.drawable.play_song, shadowOf(playPause.getBackground()).getCreatedFromResId());

        player.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The shared stream must be a file URI built from the saved song's absolute path.
        assertEquals(Uri.parse("file:///sdcard/BirthdaySongs/Anna.mp3"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void emptyNameAsksForOneAndBackLeaves() {
        CreatSong_Activity screen = openFromStart();
        typeAndDownload(screen, "");
        assertEquals("Enter Name !!", message());
        // An empty name must not start any activity.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noNetworkOffersTryAgain() {
        CreatSong_Activity screen = openFromStart();
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected, so whichever one the screen checks reports no
        // connection.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        typeAndDownload(screen, "Anna");
        assertEquals("No Internet Connection !!", message());

        // The negative button retries the download. While still offline the same message comes
        // back and no file appears; after Wi-Fi reconnects, the retry completes.
        press(DialogInterface.BUTTON_NEGATIVE);
        tasks.runAll();
        assertEquals("No Internet Connection !!", message());
        assertFalse(new File(Host.SONGS, "Anna.mp3").exists());

        shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
        press(DialogInterface.BUTTON_NEGATIVE);
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download Complete.", message());
        assertTrue(new File(Host.SONGS, "Anna.mp3").exists());
    }

    @Test
    public void existingSongIsNotDownloadedAgain() throws Exception {
        assertTrue(Host.SONGS.mkdirs());
        File song = new File(Host.SONGS, "Anna.mp3");
        // These three bytes differ from the server's file, so any overwrite would show.
        Files.write(song.toPath(), new byte[] {1, 2, 3});
        CreatSong_Activity screen = openFromStart();
        // Lower-case "anna" still maps to Anna.mp3, so the existence check follows the same casing
        // rule as the download.
        typeAndDownload(screen, "anna");
        assertEquals("File Already Exists !!", message());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(song.toPath()));
    }

    @Test
    public void nameTheServerLacksOrOutsideTheFolderOrADroppedDownloadIsNotFound() {
        CreatSong_Activity screen = openFromStart();
        typeAndDownload(screen, "Zed");
        assertEquals("Name Not Found !!!", message());
        assertFalse(new File(Host.SONGS, "Zed.mp3").exists());

        // Sends a 200 with a streamed body, then throws after 1000 bytes so the connection ends
        // mid-download. The screen must report "not found" and leave no partial file.
        Host.server.createContext("/Drop.mp3", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        typeAndDownload(screen, "drop");
        // Removed right after use, because Host.server is shared by every test.
        Host.server.removeContext("/Drop.mp3");
        assertEquals("Name Not Found !!!", message());
        assertFalse(new File(Host.SONGS, "Drop.mp3").exists());

        // A name containing a path part must neither write outside the songs folder nor open the
        // player.
        typeAndDownload(screen, "../x");
        assertEquals("Name Not Found !!!", message());
        assertFalse(new File("/sdcard/x.mp3").exists());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
