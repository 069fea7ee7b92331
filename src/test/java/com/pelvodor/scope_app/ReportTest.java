/*
 * Checks how a capture's report lines become rows. A line's leading marker makes it a title, a
 * body or a warning, and SingleCaptureParentFragment.getReport exposes the split as
 * CRLF-terminated strings. The floating button shows the report in a ReportPopUp child fragment
 * tagged "list_fragment1". After recreation that fragment must be rebuilt with the new activity's
 * context, and closing it must leave the back stack as it was.
 */
package com.pelvodor.scope_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.pelvodor.scope_app.PopUpReport.ReportItem;
import com.pelvodor.scope_app.PopUpReport.ReportPopUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void reportButtonShowsTitlesTextsAndWarnings() throws Exception {
        ActivityController<MainActivity> c = Screens.launch();
        MainActivity a = c.get();
        Analyzer.connect(a).capture(a, Analyzer.adcFrame(0, 1, new int[]{1, 2, 3},
                "|Frame Time\r-12:00:00\r|Level\r-5 V\r|!POLARITY INVERTED\r(swap the wires"));
        SingleCaptureParentFragment shown = (SingleCaptureParentFragment)
                a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // The back stack depth before opening the report is kept, so the close can be shown to add
        // no entry.
        int entries = a.getSupportFragmentManager().getBackStackEntryCount();
        shown.getView().findViewById(R.id.fab_single_capture).performClick();
        Screens.idle();
        ReportPopUp popUp = (ReportPopUp) shown.getChildFragmentManager().findFragmentByTag("list_fragment1");
        AlertDialog dialog = (AlertDialog) popUp.getDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        List<String> shownRows = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            ReportItem item = (ReportItem) rows.getItem(i);
            // Each row pairs a ReportItem's title with its description.
            shownRows.add(item.title + "=" + item.description);
        }
        assertEquals(List.of("Frame Time=12:00:00", "Level=5 V", "WARNINGS=POLARITY INVERTED\r\n(swap the wires"), shownRows);

        // Recreated, the report is shown again with rows made in the new activity.
        c.recreate();
        Screens.idle();
        shown = (SingleCaptureParentFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        popUp = (ReportPopUp) shown.getChildFragmentManager().findFragmentByTag("list_fragment1");
        dialog = (AlertDialog) popUp.getDialog();
        // The adapter's context is the new activity, which shows the rows were made again rather
        // than carried over from the destroyed activity.
        assertSame(c.get(), ((ArrayAdapter<?>) dialog.getListView().getAdapter()).getContext());

        // Closed, Back is left to the activity's screens.
        dialog.findViewById(R.id.closeReportButton).performClick();
        Screens.idle();
        assertFalse(dialog.isShowing());
        assertEquals(entries, c.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void splitsTheReportIntoTitlesBodiesAndWarnings() {
        MainActivity a = Screens.launch().get();
        // "orphan" comes before any title and is dropped. "(a2" and "edge kept" follow "-a1" and
        // are joined to it keeping their text. The empty line after "-c" adds nothing.
        ArrayList<String> lines = new ArrayList<>(List.of("orphan", "|A", "-a1", "(a2", "edge kept", "|B", "|C", "-c", "",
                "|!W1", "|!POLARITY INVERTED", "(joined", "|!W3"));
        // The report alternates title and body strings, each ending in a blank CRLF pair, so a
        // title with no body gets an entry of just "\r\n\r\n".
        SingleCaptureParentFragment f = SingleCaptureParentFragment.newInstance(
                new double[]{0, 1}, new double[]{0, 1}, 0, lines, 1);
        FragmentManager fm = a.getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fragment_container, f).commitNow();

        // B has an empty body; all the warnings are the body of WARNINGS.
        assertEquals(List.of("A\r\n\r\n", "a1\r\n(a2\r\nedge kept\r\n\r\n", "B\r\n\r\n", "\r\n\r\n",
                "C\r\n\r\n", "c\r\n\r\n", "WARNINGS\r\n\r\n", "W1\r\nPOLARITY INVERTED\r\n(joined\r\nW3\r\n\r\n"), f.getReport());
    }
}
