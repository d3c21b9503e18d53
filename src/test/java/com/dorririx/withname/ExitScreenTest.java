/*
 * Robolectric tests of the exit screen reached by Back on the start screen. The screen fetches an
 * app list from a JSON service and shows it in a four-column grid. Tapping an app opens its store
 * page, and Yes ends the start screen and shows a feedback dialog. The fetch runs as a held
 * AsyncTask, and each test sets its URL through serviceUrl. The fetched list is cached in
 * StartActivity.AppInfo's static list, which setUp empties.
 */
package com.dorririx.withname;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {
    private static final String SERVICE = "http://localhost:8642/";
    private PausedExecutorService tasks;
    private StartActivity start;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        tasks = Host.holdAsyncTasks();
        // Cleared because the static list survives between tests, and a filled list would be shown
        // whatever the service returns.
        StartActivity.AppInfo.getArrAdDataExit().clear();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Back on the start screen, then the exit screen's fetch from the given service. */
    private Back_Activity openWithService(String serviceUrl) {
        start.onBackPressed();
        Back_Activity exit = Robolectric.buildActivity(Back_Activity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // The fetch cannot have run yet because tasks are held, so the URL set here is the one it
        // uses.
        exit.serviceUrl = serviceUrl;
        // Idle, run the held fetch, then idle again: the first idle lets the screen queue its
        // task, and the second lets the result reach the grid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return exit;
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Reads only the children the grid has laid out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.reeva_application_application_name)).getText().toString());
        }
        return names;
    }

    private static void click(ViewGroup dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains the given text, as FIND_VIEWS_WITH_TEXT
        // matches.
        found.get(0).performClick();
    }

    @Test
    public void fetchedAppsFillTheGridAndATapOpensTheMarket() {
        Back_Activity exit = openWithService(SERVICE);
        RecyclerView grid = (RecyclerView) exit.findViewById(R.id.reeva_recycle);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(List.of("Cake Maker", "Balloon Pop", "Party Planner"), names(grid));

        // Child 1 is Balloon Pop, so the market URI must carry that app's package.
        grid.getChildAt(1).performClick();
        Intent market = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.balloonpop"), market.getData());

        // Nothing answers on port 1, so this second screen can only show the list cached by the
        // first fetch.
        RecyclerView cached = (RecyclerView) openWithService("http://localhost:1/").findViewById(R.id.reeva_recycle);
        assertEquals(List.of("Cake Maker", "Balloon Pop", "Party Planner"), names(cached));
    }

    @Test
    public void marketlessDeviceOpensTheWebPage() {
        Back_Activity exit = openWithService(SERVICE);
        String page = "http://play.google.com/store/apps/details?id=";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only web pages resolve, for both the tapped app and this app's own package, so a market
        // intent has no handler.
        for (String app : new String[] {"com.example.cakemaker", "com.dorririx.withname"}) {
            shadowOf(exit.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page + app)), browser);
        }
        // With checkActivities on, starting an intent that nothing resolves throws, which pushes
        // the screen onto its web-page fallback.
        shadowOf(exit.getApplication()).checkActivities(true);

        ((RecyclerView) exit.findViewById(R.id.reeva_recycle)).getChildAt(0).performClick();
        assertEquals(Uri.parse(page + "com.example.cakemaker"), shadowOf(exit).getNextStartedActivity().getData());

        exit.findViewById(R.id.reeva_yes).performClick();
        click((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "Rate Us");
        assertEquals(Uri.parse(page + "com.dorririx.withname"), shadowOf(exit).getNextStartedActivity().getData());
    }

    @Test
    public void serviceAnswerOtherThanSuccessLeavesTheGridEmpty() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // The data is well formed but success is 0, so the screen must ignore it and cache
            // nothing.
            byte[] body = "{\"success\":0,\"data\":[{\"app_name\":\"A\",\"package_name\":\"a\",\"app_icon\":\"\"}]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            Back_Activity exit = openWithService("http://localhost:" + failing.getAddress().getPort() + "/");
            assertEquals(0, ((RecyclerView) exit.findViewById(R.id.reeva_recycle)).getChildCount());
            assertTrue(StartActivity.AppInfo.getArrAdDataExit().isEmpty());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void yesEndsTheAppAndAsksForFeedback() {
        Back_Activity exit = openWithService(SERVICE);
        exit.findViewById(R.id.reeva_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes finishes the start screen through the broadcast, once the looper has delivered it.
        assertTrue(start.isFinishing());

        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The banner is expected as the first child of the dialog layout's root.
        ImageView banner = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.banner, shadowOf(banner.getDrawable()).getCreatedFromResId());
        List<String> texts = new ArrayList<>();
        Host.texts(content, texts);
        assertEquals(List.of("Feedback!", "What can we improve? Your feedback is always welcome.", "Later", "Rate Us"), texts);

        click(content, "Rate Us");
        assertEquals(Uri.parse("market://details?id=com.dorririx.withname"), shadowOf(exit).getNextStartedActivity().getData());
        // Rate Us opens the store but keeps the exit screen open. Only Later finishes it.
        assertFalse(exit.isFinishing());
        click(content, "Later");
        assertTrue(exit.isFinishing());
    }

    @Test
    public void noLeavesTheExitScreen() {
        Back_Activity exit = openWithService(SERVICE);
        exit.findViewById(R.id.reeva_no).performClick();
        assertTrue(exit.isFinishing());
        // No closes only the exit screen and leaves the start screen running.
        assertFalse(start.isFinishing());
    }
}
