/*
 * Checks that recreating MainActivity, as on rotation, keeps what the user sees: the shown screen,
 * the back stack depth, the capture counter, and the captures held in the "data_fragment"
 * RetainedFragment. rotate recreates through the controller and idles, so the restored fragments
 * are in place before they are read. The second test holds AsyncTask work on a paused executor so
 * it can recreate while the demo is still loading.
 */
package com.pelvodor.scope_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RotationTest {

    private static Fragment shown(ActivityController<MainActivity> c) {
        return c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns the same controller, whose get() now gives the new activity instance. Callers must
     * read c.get() again after rotating.
     */
    private static ActivityController<MainActivity> rotate(ActivityController<MainActivity> c) {
        c.recreate();
        Screens.idle();
        return c;
    }

    @Test
    public void recreationKeepsTheShownScreenAndTheCaptures() throws Exception {
        ActivityController<MainActivity> c = Screens.launch();
        // With nothing captured, the opening SingleCaptureDefault screen survives recreation.
        assertTrue(shown(rotate(c)) instanceof SingleCaptureDefault);

        Analyzer analyzer = Analyzer.connect(c.get());
        analyzer.capture(c.get(), Analyzer.adcFrame(0, 1, new int[]{10, 20, 30}, "|One"));
        analyzer.capture(c.get(), Analyzer.adcFrame(0, 1, new int[]{40, 50, 60, 70}, "|Two"));
        // Stepping back from the second capture shows the first one, ID 1, which the counter shows
        // as "1/2".
        Screens.toolbar(c.get(), R.id.menu_left_button);
        int entries = c.get().getSupportFragmentManager().getBackStackEntryCount();

        rotate(c);
        assertEquals(entries, c.get().getSupportFragmentManager().getBackStackEntryCount());
        final SingleCaptureParentFragment capture = (SingleCaptureParentFragment) shown(c);
        assertEquals(1, capture.getID());
        assertEquals("1/2", Screens.counter(c.get()));
        // The three-point first capture must come back in full, and the retained fragment must
        // still hold both captures. The Bluetooth item must still offer to disconnect.
        Screens.waitFor(() -> capture.getData().size() == 3);
        RetainedFragment data = (RetainedFragment) c.get().getSupportFragmentManager().findFragmentByTag("data_fragment");
        assertEquals(2, data.getSize());
        assertEquals(c.get().getString(R.string.bt_disconnect_menu), Screens.drawerTitle(c.get(), R.id.bluetooth_menu));

        // Demo mode survives recreation under its "demo_mode" tag and keeps the demo counter.
        Screens.drawer(c.get(), R.id.demo_mode);
        rotate(c);
        assertEquals(c.get().getSupportFragmentManager().findFragmentByTag("demo_mode"), shown(c));
        assertEquals(c.get().getString(R.string.demo_count), Screens.counter(c.get()));

        Screens.drawer(c.get(), R.id.about_page);
        assertTrue(shown(rotate(c)) instanceof AboutFragment);

        // Disconnected away from the opening screen, which then says so when Back reaches it.
        Screens.drawer(c.get(), R.id.bluetooth_menu);
        // Picking the Bluetooth item now disconnects. Back is pressed until the opening screen
        // returns, which must then show the connect prompt.
        while (!(shown(c) instanceof SingleCaptureDefault)) {
            c.get().onBackPressed();
            Screens.idle();
        }
        assertEquals(c.get().getString(R.string.single_capture_default_btconnect),
                ((TextView) c.get().findViewById(R.id.singleDispDefaultTitle)).getText().toString());
    }

    @Test
    public void recreationWhileTheDemoLoadsShowsTheDemoOnceLoaded() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.drawer(c.get(), R.id.demo_mode);
        // Recreated while the load is held, the new activity still shows the opening screen. Once
        // the held task runs, the demo appears and the back stack has two entries.
        assertTrue(shown(rotate(c)) instanceof SingleCaptureDefault);

        background.runAll();
        Screens.idle();
        assertEquals(c.get().getSupportFragmentManager().findFragmentByTag("demo_mode"), shown(c));
        assertEquals(2, c.get().getSupportFragmentManager().getBackStackEntryCount());
    }
}
