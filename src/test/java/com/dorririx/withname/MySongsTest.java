/*
 * Robolectric tests of the saved-songs screen opened from the start screen. The screen lists the
 * files in /sdcard/BirthdaySongs and starts Activity_SongPlayed with the tapped row's position.
 * setUp points external storage at /sdcard and empties the songs folder, and tearDown empties it
 * again so no test sees another's files. The second test covers opening the screen when the folder
 * does not exist.
 */
package com.dorririx.withname;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySongsTest {
    @Before
    public void setUp() {
        Host.useSdcard();
        Host.deleteSongs();
    }

    @After
    public void tearDown() {
        Host.deleteSongs();
    }

    private Activity_MySongs openFromStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.my_songs).performClick();
        return Robolectric.buildActivity(Activity_MySongs.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listsSavedSongsAndPlaysTheTappedOne() throws Exception {
        assertTrue(Host.SONGS.mkdirs());
        for (String name : new String[] {"Anna.mp3", "Robin.mp3", "Zoe.mp3"}) {
            Files.write(new File(Host.SONGS, name).toPath(), new byte[] {1});
        }
        // File.list gives no fixed order, so the expectations are taken from this array rather
        // than from fixed names.
        String[] listed = Host.SONGS.list();
        Host.registerSongs(listed);
        Activity_MySongs songs = openFromStart();

        ListView list = (ListView) songs.findViewById(R.id.list1);
        assertEquals(listed.length, list.getAdapter().getCount());
        for (int i = 0; i < listed.length; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            // Rows are expected in reverse of the folder listing: row i shows listed[length - 1 -
            // i].
            assertEquals(listed[listed.length - 1 - i], row.getText().toString());
        }

        // Tapping row 1 must pass pos 1. With the reversed order that row is listed[length - 2];
        // for a listing of Anna, Robin, Zoe that is Robin.
        shadowOf(list).performItemClick(1);
        Intent picked = shadowOf(songs).getNextStartedActivity();
        assertEquals(1, picked.getIntExtra("pos", -1));
        ActivityController<Activity_SongPlayed> controller = Robolectric.buildActivity(Activity_SongPlayed.class, picked).setup();
        Activity_SongPlayed player = controller.get();
        // The title uses the bare name after ".mp3" is removed, for example "Happy Birthday
        // Robin", while the path adds the suffix back.
        String name = listed[listed.length - 2].replace(".mp3", "");
        String path = "/sdcard/BirthdaySongs/" + name + ".mp3";
        assertEquals("Happy Birthday " + name, ((TextView) player.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(DataSource.toDataSource(path), shadowOf(player.mediaPlayer).getDataSource());
        assertTrue(player.mediaPlayer.isPlaying());

        player.findViewById(R.id.stop).performClick();
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player.mediaPlayer).getState());
        // Stop leaves the player prepared on the same file rather than clearing its source.
        assertEquals(DataSource.toDataSource(path), shadowOf(player.mediaPlayer).getDataSource());
        player.findViewById(R.id.share).performClick();
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + path), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Starts playback again before leaving, so the check below shows that Back stops a playing
        // song.
        player.findViewById(R.id.playpuase).performClick();
        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
        assertFalse(player.mediaPlayer.isPlaying());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
        // Destroy must release the player and remove its posted seek runnable.
        assertFalse(player.handler.hasCallbacks(player.seekRunnable));
        songs.findViewById(R.id.back).performClick();
        assertTrue(songs.isFinishing());
    }

    @Test
    public void missingFolderSaysNoFileFoundAndOkGoesToStart() {
        Activity_MySongs songs = openFromStart();
        // With no folder, the screen shows this message on open instead of a list.
        assertEquals("No File Found !!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK is expected to start the start screen and finish this one.
        assertEquals(StartActivity.class.getName(), shadowOf(songs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(songs.isFinishing());
    }
}
