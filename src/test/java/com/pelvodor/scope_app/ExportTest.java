/*
 * Checks export of the shown capture to external storage through FileBrowserFragment: the CSV with
 * its report, the PNG of the graph, the browser's listing, and the cases where saving is refused.
 * setUp mounts shadow external storage and launches a fresh MainActivity before each test, keeping
 * its fragment manager and the storage root. An export asks for storage permissions, then opens
 * the browser in the container. saveAs taps Save and confirms a name in the "FileName" dialog,
 * after which files appear under the current folder. Written files are read back as UTF-8 and
 * compared with values taken from the shown fragment.
 */
package com.pelvodor.scope_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import FileOperations.FileBrowserFragment;
import FileOperations.Item;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * Both storage permissions, in the order the activity requests them; the CSV test compares the
     * request against this array.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private MainActivity a;
    private FragmentManager fm;
    private File root;

    @Before
    public void setUp() {
        // Storage must be marked mounted before launch. The last test switches it to read-only to
        // see saving refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a = Screens.launch().get();
        fm = a.getSupportFragmentManager();
        root = Environment.getExternalStorageDirectory();
    }

    /** A 64-sample ramp from the stand-in analyzer, shown as Single Capture. */
    private void capture() throws Exception {
        int[] samples = new int[64];
        for (int i = 0; i < samples.length; i++) {
            // Gives a ramp of 64 samples, 60, 62, ..., 186. The report lines include one warning
            // line marked "|!".
            samples[i] = 60 + 2 * i;
        }
        Analyzer.connect(a).capture(a, Analyzer.adcFrame(0, 1, samples, "|Frame\r-One\r|!LOW LEVEL"));
    }

    private static String alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private <T extends View> T view(int id) {
        return a.findViewById(id);
    }

    /**
     * Each row becomes its name plus its data column, such as "logs 2 items" for a folder or
     * "A.png 0 Byte" for a file.
     */
    private List<String> rows(int list) {
        ListView view = view(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Item item = (Item) view.getAdapter().getItem(i);
            rows.add(item.getName() + " " + item.getData());
        }
        return rows;
    }

    /** Taps Save in the browser and OK in the file name dialog. */
    private void saveAs(String name) {
        // Save opens the "FileName" dialog only after idling, so the dialog is looked up after
        // Screens.idle.
        view(R.id.folderSave).performClick();
        Screens.idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog)
                ((DialogFragment) fm.findFragmentByTag("FileName")).getDialog();
        ((EditText) dialog.findViewById(R.id.fileNameEdt)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void exportsCsvAndReportToTheChosenFolder() throws Exception {
        // Without a capture, the CSV export stops at the "No Data Recorded" alert.
        Screens.drawer(a, R.id.exp_csv);
        assertEquals("No Data Recorded", alertTitle());

        capture();
        // The logs folder gives the browser exactly one folder, at list position 0.
        assertTrue(new File(root, "logs").mkdirs());
        Screens.drawer(a, R.id.exp_csv);
        // The permission request must come before the browser opens. The test grants both
        // permissions, then delivers the result itself with request code 2.
        assertArrayEquals(STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Screens.idle();
        // Only after the result arrives does the browser fill the container.
        assertTrue(fm.findFragmentById(R.id.fragment_container) instanceof FileBrowserFragment);

        shadowOf((ListView) view(R.id.folderList)).performItemClick(0);
        saveAs("run1");

        // After saving, the container shows the capture again. The expected CSV is built from its
        // points, one "x,y" line per point, using Java's double formatting.
        SingleCaptureParentFragment shown = (SingleCaptureParentFragment) fm.findFragmentById(R.id.fragment_container);
        StringBuilder expected = new StringBuilder();
        for (double[] p : shown.getData()) {
            expected.append(p[0]).append(',').append(p[1]).append('\n');
        }
        final File csv = new File(root, "logs/run1.csv");
        // The CSV is written in the background, so the wait ends when the file's length matches
        // the expected text.
        Screens.waitFor(() -> csv.exists() && read(csv).length() == expected.length());
        assertEquals(64, shown.getData().size());
        assertEquals(expected.toString(), read(csv));
        // The report file takes the CSV's base name plus "_Report.txt". The "|!LOW LEVEL" line
        // becomes a WARNINGS title with LOW LEVEL as its body.
        assertEquals("Frame\r\n\r\nOne\r\n\r\nWARNINGS\r\n\r\nLOW LEVEL\r\n\r\n", read(new File(root, "logs/run1_Report.txt")));
    }

    @Test
    public void exportsThePngOfTheShownGraph() throws Exception {
        // Permissions are granted up front, so the image export opens the browser without a
        // request step.
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        capture();
        Screens.drawer(a, R.id.exp_image);
        assertTrue(fm.findFragmentById(R.id.fragment_container) instanceof FileBrowserFragment);
        // No folder is tapped, so the file lands at the storage root as shot.png.
        saveAs("shot");

        final File png = new File(root, "shot.png");
        Screens.waitFor(png::exists);
        byte[] bytes = Files.readAllBytes(png.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(image);
        // The scan stops at the first pixel in the graph's line colour; finding one shows a line
        // was drawn rather than a blank image.
        boolean line = false;
        for (int x = 0; x < image.getWidth() && !line; x++) {
            for (int y = 0; y < image.getHeight() && !line; y++) {
                line = image.getPixel(x, y) == Color.rgb(239, 113, 20);
            }
        }
        assertTrue("the graph's line is drawn", line);
        // Once the image is saved, the container returns to the single capture screen.
        assertTrue(fm.findFragmentById(R.id.fragment_container) instanceof SingleCaptureParentFragment);
    }

    @Test
    public void browserListsFoldersAndOnlyCsvAndPngFiles() throws Exception {
        assertTrue(new File(root, "logs").mkdirs());
        assertTrue(new File(root, "empty").mkdirs());
        // The names cover a CSV in a subfolder, other extensions and "c.csv.bak". The listing
        // shows which of them the browser keeps.
        for (String name : new String[]{"logs/x.csv", "logs/y.txt", "b.csv", "A.png", "c.csv.bak", "notes.txt"}) {
            assertTrue(new File(root, name).createNewFile());
        }
        fm.beginTransaction().replace(R.id.fragment_container, FileBrowserFragment.newInstance(FileBrowserFragment.STATES.SAVE)).commit();
        Screens.idle();

        // A folder's count includes every entry: logs shows 2 items for x.csv and y.txt. Among the
        // files, "c.csv.bak" is listed while both .txt files are not.
        assertEquals(List.of("empty 0 items", "logs 2 items"), rows(R.id.folderList));
        assertEquals(List.of("A.png 0 Byte", "b.csv 0 Byte", "c.csv.bak 0 Byte"), rows(R.id.fileList));
        // At the root, the up-navigation view is invisible. Opening logs makes it visible and
        // hides the folder list.
        assertEquals(View.INVISIBLE, view(R.id.folderNavigation).getVisibility());

        shadowOf((ListView) view(R.id.folderList)).performItemClick(1);
        assertEquals(View.VISIBLE, view(R.id.folderNavigation).getVisibility());
        assertEquals(View.GONE, view(R.id.folderList).getVisibility());
        // Inside logs only x.csv is listed, although y.txt counts toward the folder's item total.
        assertEquals(List.of("x.csv 0 Byte"), rows(R.id.fileList));

        // Navigating up restores the root folder list unchanged.
        view(R.id.folderNavigation).performClick();
        assertEquals(List.of("empty 0 items", "logs 2 items"), rows(R.id.folderList));
    }

    @Test
    public void keepsAnExistingFileAndRefusesUnmountedStorage() throws Exception {
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        capture();
        // A run1.csv already present must keep its contents when a save uses the same name, and no
        // report file is written. The sleep gives any background write time to happen first.
        File existing = new File(root, "run1.csv");
        Files.write(existing.toPath(), "keep".getBytes(StandardCharsets.UTF_8));
        Screens.drawer(a, R.id.exp_csv);
        saveAs("run1");
        Thread.sleep(200);
        assertEquals("keep", read(existing));
        assertFalse(new File(root, "run1_Report.txt").exists());

        // With storage read-only, Save shows the "Cannot save to device" alert instead of the name
        // dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        Screens.drawer(a, R.id.exp_csv);
        view(R.id.folderSave).performClick();
        Screens.idle();
        assertEquals("Cannot save to device", alertTitle());
    }
}
