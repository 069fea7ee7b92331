/*
 * Drives MainActivity under Robolectric through the demo, About and registration screens, and
 * checks what each one leaves behind: fragments in the container, started intents, dialogs, toasts
 * and saved preferences. The helpers read the fragment in R.id.fragment_container and the
 * activity's private preferences, which both the register form and the launch counter write.
 * Screens launches activities, picks drawer items and idles the main looper, so each assertion
 * follows an idle step that lets posted work run. Preferences written by one launch are read by
 * later launches in the same test, so the counter and the registered flag build up across
 * launches.
 */
package com.pelvodor.scope_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvodor.scope_app.AdditionalFragments.RegisterDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DemoAboutRegisterTest {

    /**
     * Returns whatever fragment currently fills the main container, or null when none is attached.
     */
    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Checks the whole demo screen: the container fragment must be the one tagged "demo_mode", and
     * the title and counter must read the demo strings. The data must then reach 800 points before
     * the first point is compared to within 1e-12. Waiting on the size covers data that is filled
     * in after the fragment is attached.
     */
    private static void assertDemoShown(MainActivity a) throws Exception {
        final SingleCaptureParentFragment demo = (SingleCaptureParentFragment) shown(a);
        assertEquals(demo, a.getSupportFragmentManager().findFragmentByTag("demo_mode"));
        assertEquals("Demo", a.getTitle().toString());
        assertEquals(a.getString(R.string.demo_count), Screens.counter(a));
        Screens.waitFor(() -> demo.getData().size() == 800);
        // The first sample of the asset: time 0 less the on-time point, count 127 + 0 scaled.
        assertArrayEquals(new double[]{-0.0107421875, 0}, demo.getData().get(0), 1e-12);
    }

    /**
     * Each MainActivity instance reads the same per-class preferences file, so a value written
     * through one activity is seen through another.
     */
    private static SharedPreferences prefs(MainActivity a) {
        return a.getPreferences(Context.MODE_PRIVATE);
    }

    @Test
    public void demoShowsTheDemoCapture() throws Exception {
        // Chosen before the asset has loaded: a spinner, then the demo.
        PausedExecutorService background = new PausedExecutorService();
        // Routing AsyncTask work to a paused executor holds the asset load back, so the spinner
        // can be seen before any background task has run.
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity early = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.drawer(early, R.id.demo_mode);
        // The loading spinner is the latest dialog created. It must be a ProgressDialog that is
        // still showing while the load is held.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
        // Running the held tasks and then idling lets the load finish and hand its result to the
        // main thread, which must close the spinner and show the demo.
        background.runAll();
        Screens.idle();
        assertFalse(spinner.isShowing());
        assertDemoShown(early);

        // The same checks must pass on a second activity whose demo is chosen after the load has
        // already completed.
        MainActivity loaded = Screens.launch().get();
        Screens.drawer(loaded, R.id.demo_mode);
        assertDemoShown(loaded);
    }

    @Test
    public void aboutShowsVersionLinksAndRegister() {
        MainActivity a = Screens.launch().get();
        Screens.drawer(a, R.id.about_page);
        assertTrue(shown(a) instanceof AboutFragment);
        assertEquals("1.0.4.10", ((TextView) a.findViewById(R.id.aboutFrimwareVersion)).getText().toString());

        int[] links = {R.id.aboutSalesLink, R.id.aboutSupportLink, R.id.aboutIRIGLink};
        String[] addresses = {"http://vendor.example/contact-us/", "http://vendor.example/support/",
                "http://vendor.example/power/irigb-analyzer/"};
        for (int i = 0; i < links.length; i++) {
            a.findViewById(links[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each loop pass sees only the
            // intent started by its own click.
            Intent browser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(addresses[i], browser.getDataString());
        }

        // The register button opens the form as a child fragment of the About fragment, tagged
        // "RegisterForm"; it can only be found after idling.
        a.findViewById(R.id.aboutRegisterButton).performClick();
        Screens.idle();
        Fragment form = shown(a).getChildFragmentManager().findFragmentByTag("RegisterForm");
        assertTrue(((RegisterDialogFragment) form).getDialog().isShowing());
    }

    @Test
    public void registerFormMailsTheDetailsAndStopsThePrompt() {
        MainActivity a = Screens.launch().get();
        Screens.drawer(a, R.id.about_page);
        a.findViewById(R.id.aboutRegisterButton).performClick();
        Screens.idle();
        RegisterDialogFragment form = (RegisterDialogFragment) shown(a).getChildFragmentManager().findFragmentByTag("RegisterForm");
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) form.getDialog();
        // Fields and values pair by index. Their order is the order the mail body lists them in,
        // as the endsWith check below shows.
        int[] fields = {R.id.registerNameEdt, R.id.registerSerNumEdt, R.id.registerCompanyEdt, R.id.registerPhoneEdt, R.id.registerCountryEdt};
        String[] values = {"Ann Lee", "SN-42", "Acme", "555 0100", "NZ"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        // Confirming the form must start a SEND intent to one recipient with a fixed subject, and
        // must set preference_registered to true.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();

        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"information@examplecorp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Register me for ScopeApp", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must end with the five values on separate lines, then a blank line, a closing
        // line and the name again.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Ann Lee\nSN-42\nAcme\n555 0100\nNZ\n\nThanks\nAnn Lee"));
        assertTrue(prefs(a).getBoolean("preference_registered", false));

        // The timer is set to 20, past the value 7 that brings the prompt in the last test, yet no
        // alert appears because the registered flag is now set.
        prefs(a).edit().putInt("preference_timer", 20).commit();
        Screens.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no email app a toast says so.
        shadowOf(a.getApplication()).checkActivities(true);
        // After checkActivities(true) the send has no app to resolve to, so the reopened form must
        // show the toast instead of starting anything.
        a.findViewById(R.id.aboutRegisterButton).performClick();
        Screens.idle();
        form = (RegisterDialogFragment) shown(a).getChildFragmentManager().findFragmentByTag("RegisterForm");
        ((android.support.v7.app.AlertDialog) form.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksToRegisterFromTheEighthLaunch() {
        MainActivity a = null;
        // Seven launches only count up: the timer ends at 7 and no alert appears.
        for (int i = 0; i < 7; i++) {
            a = Screens.launch().get();
        }
        assertEquals(7, prefs(a).getInt("preference_timer", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The eighth launch starts with the timer at 7 and shows the register prompt.
        Screens.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to register your product?", shadowOf(prompt).getTitle().toString());
        // Declining resets the timer to 0, so the count starts over.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertEquals(0, prefs(a).getInt("preference_timer", 0));

        // Setting the timer back to 7 makes the next launch ask again. Accepting opens the form on
        // the activity's own fragment manager rather than under the About fragment.
        prefs(a).edit().putInt("preference_timer", 7).commit();
        MainActivity asked = Screens.launch().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(asked.getSupportFragmentManager().findFragmentByTag("RegisterForm") instanceof RegisterDialogFragment);
    }
}
