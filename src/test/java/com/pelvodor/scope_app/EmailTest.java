/*
 * Checks the email path from the drawer. With no captures, an alert says no data is recorded.
 * Otherwise an attachment dialog lets the user tick report, CSV and PNG options, and the choice
 * goes out as an ACTION_SEND_MULTIPLE intent wrapped in a chooser. attach opens the dialog tagged
 * "Attachments" and taps list items in the given order; twoCaptures feeds two frames through
 * Analyzer and steps back so the first one is shown. Files are written to the activity's files
 * directory and offered as content URIs under R.string.content_location, so the test checks both
 * the files and the URIs.
 */
package com.pelvodor.scope_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.pelvodor.scope_app.AdditionalFragments.AttachmentDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailTest {

    /** Opens the attachment dialog from the drawer and taps the options in the given order. */
    private static android.support.v7.app.AlertDialog attach(MainActivity a, int... taps) {
        Screens.drawer(a, R.id.email_cap);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog)
                ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Attachments")).getDialog();
        // Taps go through the ListView's item click, so tapping an option a second time unticks
        // it, as keepsTheCheckedOrderAndDropsUnchecked relies on.
        ListView options = dialog.getListView();
        for (int tap : taps) {
            shadowOf(options).performItemClick(tap);
        }
        return dialog;
    }

    /** Two captures received, the second shown, then the first. */
    private static MainActivity twoCaptures() throws Exception {
        MainActivity a = Screens.launch().get();
        Analyzer analyzer = Analyzer.connect(a);
        // Each frame carries samples and report lines. This frame's "|First\r-one" is what
        // Report.txt later holds for the first capture.
        analyzer.capture(a, Analyzer.adcFrame(0, 1, new int[]{10, 20, 30}, "|First\r-one"));
        analyzer.capture(a, Analyzer.adcFrame(0, 1, new int[]{40, 50, 60, 70}, "|Second\r-two"));
        // The left toolbar button steps back from the newest capture, leaving the first one shown.
        Screens.toolbar(a, R.id.menu_left_button);
        return a;
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void emailsTheChosenFilesOfTheShownCapture() throws Exception {
        MainActivity none = Screens.launch().get();
        // With no capture yet, choosing email shows the "No Data Recorded" alert instead of the
        // attachment dialog.
        Screens.drawer(none, R.id.email_cap);
        assertEquals("No Data Recorded", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        MainActivity a = twoCaptures();
        // Taps 2, 0, 1 tick the options in that order. The stream list keeps that order, giving
        // Report.txt, Graph.csv, then Waveform.png.
        attach(a, 2, 0, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        String base = "content://" + a.getString(R.string.content_location) + "/";
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(List.of(Uri.parse(base + "Report.txt"), Uri.parse(base + "Graph.csv"), Uri.parse(base + "Waveform.png")), streams);

        File dir = a.getFilesDir();
        // Markers are stripped and each line ends with CRLF plus a blank line: "|First\r-one"
        // becomes "First\r\n\r\none\r\n\r\n".
        assertEquals("First\r\n\r\none\r\n\r\n", new String(bytes(new File(dir, "Report.txt")), StandardCharsets.UTF_8));
        final File csv = new File(dir, "Graph.csv");
        // Graph.csv fills in after the send, so the wait lasts until it has one line per sample,
        // three here.
        Screens.waitFor(() -> csv.exists() && new String(bytes(csv), StandardCharsets.UTF_8).split("\n").length == 3);
        assertEquals("0.0,0.0", new String(bytes(csv), StandardCharsets.UTF_8).split("\n")[0]);
        byte[] png = bytes(new File(dir, "Waveform.png"));
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));

        // Reading the third URI through the content resolver must give the same bytes as the file,
        // which ties the URI to that file.
        try (InputStream in = a.getContentResolver().openInputStream(streams.get(2))) {
            assertArrayEquals(png, in.readAllBytes());
        }

        // The second capture shown again: its own report goes out.
        Screens.toolbar(a, R.id.menu_right_button);
        // Once the right button shows the second capture again, Report.txt is rewritten with that
        // capture's text.
        attach(a, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("Second\r\n\r\ntwo\r\n\r\n", new String(bytes(new File(dir, "Report.txt")), StandardCharsets.UTF_8));
    }

    @Test
    public void keepsTheCheckedOrderAndDropsUnchecked() throws Exception {
        MainActivity a = twoCaptures();
        // Taps 0, 1, 2, 1 tick three options and then untick option 1. This leaves [0, 2] in the
        // order they were first ticked.
        attach(a, 0, 1, 2, 1);
        AttachmentDialogFragment f = (AttachmentDialogFragment) a.getSupportFragmentManager().findFragmentByTag("Attachments");
        assertEquals(List.of(0, 2), f.getSelectedOptions());

        // After a cancel and then a press of the negative button, nothing is started and no PNG is
        // written, even though option 1 was ticked.
        f.getDialog().cancel();
        attach(a, 1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new File(a.getFilesDir(), "Waveform.png").exists());

        // With checkActivities on, the chooser cannot start, so a toast must report that no email
        // client is installed.
        shadowOf(a.getApplication()).checkActivities(true);
        attach(a, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }
}
