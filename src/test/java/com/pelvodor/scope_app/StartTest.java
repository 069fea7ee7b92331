/*
 * Checks MainActivity's first screen: the opening text, the seven drawer items with the connect
 * entry, and the demo fragment, which fills only after its background task runs.
 */
package com.pelvodor.scope_app;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start job: MainActivity opens with its drawer and opening text, and loads the demo.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensWithDrawerOpeningTextAndLoadsTheDemo() {
        // Installing this before setup keeps the demo load queued, so the fragment can be seen
        // empty first.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView opening = activity.findViewById(R.id.singleDispDefaultTitle);
        assertEquals(activity.getString(R.string.single_capture_default_btconnect), opening.getText().toString());

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(7, drawer.size());
        assertEquals(activity.getString(R.string.bt_connect_menu),
                drawer.findItem(R.id.bluetooth_menu).getTitle().toString());

        RetainedFragment demo = (RetainedFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("demo_data_fragment");
        // A size of zero shows the load is still queued and was not done during setup.
        assertEquals(0, demo.getSize());
        background.runAll();
        // Idling delivers the task's result on the main thread. The demo capture holds 800 values
        // for x and for y.
        Screens.idle();
        assertEquals(800, demo.getData(0).getXData().length);
        assertEquals(800, demo.getData(0).getYData().length);
    }
}
