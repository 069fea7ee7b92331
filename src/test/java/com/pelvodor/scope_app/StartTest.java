package com.pelvodor.scope_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start job: MainActivity opens with its drawer and opening text, and loads the demo.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensWithDrawerOpeningTextAndDemoLoaded() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Screens.idle();

        TextView opening = activity.findViewById(R.id.singleDispDefaultTitle);
        assertEquals(activity.getString(R.string.single_capture_default_btconnect), opening.getText().toString());

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(7, drawer.size());
        assertEquals(activity.getString(R.string.bt_connect_menu),
                drawer.findItem(R.id.bluetooth_menu).getTitle().toString());

        RetainedFragment demo = (RetainedFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("demo_data_fragment");
        assertEquals(1, demo.getSize());
        assertTrue(demo.getData(0).getXData().length > 100);
    }
}
