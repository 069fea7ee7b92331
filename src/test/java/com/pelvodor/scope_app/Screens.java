/*
 * Drives MainActivity under Robolectric as a user would and steps the main looper so each action's
 * effects are visible before a test checks them. launch replaces the AsyncTask executor with a
 * paused one before setup, so background work started during creation waits for runAll. The tap
 * helpers idle the main looper afterwards so posted results land. waitFor covers work on real
 * threads by polling a condition between idles.
 */
package com.pelvodor.scope_app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;

/**
 * Test helper: drives MainActivity as a user would and waits for its background threads.
 */
final class Screens {
    private Screens() {
    }

    /**
     * Launches MainActivity and lets the demo capture load.
     */
    static ActivityController<MainActivity> launch() {
        PausedExecutorService demo = new PausedExecutorService();
        // This must precede setup so that tasks started while the activity is created queue here
        // instead of running.
        ShadowPausedAsyncTask.overrideExecutor(demo);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // runAll runs the queued tasks on the executor's background thread.
        demo.runAll();
        // AsyncTask posts its result to the main looper, so it is delivered only when the looper
        // is idled.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        idle();
        // Each pass idles the looper so results posted from other threads are delivered before the
        // condition is checked again. The assert fails the test once 10000 ms have passed.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** Taps a drawer item. */
    static void drawer(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps a toolbar item. */
    static void toolbar(MainActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static String counter(MainActivity activity) {
        // This reads the count item's title, the text the user sees in the toolbar.
        MenuItem count = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_count);
        return count.getTitle().toString();
    }

    static String drawerTitle(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        return nav.getMenu().findItem(id).getTitle().toString();
    }
}
