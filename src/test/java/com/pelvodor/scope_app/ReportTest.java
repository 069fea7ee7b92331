package com.pelvodor.scope_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;

import com.pelvodor.scope_app.PopUpReport.ReportItem;
import com.pelvodor.scope_app.PopUpReport.ReportPopUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void reportButtonShowsTitlesTextsAndWarnings() throws Exception {
        MainActivity a = Screens.launch().get();
        Analyzer.connect(a).capture(a, Analyzer.adcFrame(0, 1, new int[]{1, 2, 3},
                "|Frame Time\r-12:00:00\r|Level\r-5 V\r|!POLARITY INVERTED\r(swap the wires"));
        SingleCaptureParentFragment shown = (SingleCaptureParentFragment)
                a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        shown.getView().findViewById(R.id.fab_single_capture).performClick();
        Screens.idle();
        ReportPopUp popUp = (ReportPopUp) shown.getChildFragmentManager().findFragmentByTag("list_fragment1");
        AlertDialog dialog = (AlertDialog) popUp.getDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        List<String> shownRows = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            ReportItem item = (ReportItem) rows.getItem(i);
            shownRows.add(item.title + "=" + item.description);
        }
        assertEquals(List.of("Frame Time=12:00:00", "Level=5 V", "WARNINGS=POLARITY INVERTED\r\n(swap the wires"), shownRows);

        dialog.findViewById(R.id.closeReportButton).performClick();
        Screens.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void splitsTheReportIntoTitlesBodiesAndWarnings() {
        MainActivity a = Screens.launch().get();
        ArrayList<String> lines = new ArrayList<>(List.of("orphan", "|A", "-a1", "(a2", "edge kept", "|B", "|C", "-c", "",
                "|!W1", "|!POLARITY INVERTED", "(joined", "|!W3"));
        SingleCaptureParentFragment f = SingleCaptureParentFragment.newInstance(
                new double[]{0, 1}, new double[]{0, 1}, 0, lines, 1);
        FragmentManager fm = a.getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fragment_container, f).commitNow();

        // B has no body, so later titles pair with the next body and then the warnings; the
        // third warning has no title left to pair with.
        assertEquals(List.of("A\r\n\r\n", "a1\r\n(a2\r\nedge kept\r\n\r\n", "B\r\n\r\n", "c\r\n\r\n",
                "C\r\n\r\n", "W1\r\n\r\n", "WARNINGS\r\n\r\n", "POLARITY INVERTED\r\n(joined\r\n\r\n"), f.getReport());
    }
}
