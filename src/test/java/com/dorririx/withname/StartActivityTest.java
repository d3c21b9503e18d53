/*
 * Drives StartActivity under Robolectric: it taps both menu buttons and presses back, checking
 * which screen each step starts, then expects the activity to finish only once the BACK_SERvices
 * broadcast arrives.
 */
package com.dorririx.withname;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void startScreenOpensEachScreenAndFinishesOnBackServices() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        activity.findViewById(R.id.create_song).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the screen
        // started by the step just before it.
        assertEquals(CreatSong_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.my_songs).performClick();
        assertEquals(Activity_MySongs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(Back_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        activity.sendBroadcast(new Intent("BACK_SERvices"));
        // The broadcast waits on the main looper; idling it delivers it before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
