/*
 * Robolectric tests of the Bluetooth path. The first two drive MainActivity through its drawer.
 * They cover the permission request, connecting and disconnecting, captures arriving and being
 * converted into time and voltage data, and paging through the captures. The third wires
 * ReceiveBytesThread, SendBytesThread and BluetoothMonitorThread together over piped streams. It
 * feeds them noise, prompted and unprompted frames and damaged frames, and checks which frames
 * come out and what they hold.
 */
package com.pelvodor.scope_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nordetor.BluetoothMonitorThread;
import nordetor.IRIGFrameItem;
import nordetor.ReceiveBytesThread;
import nordetor.SendBytesThread;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * Reads the opening screen's title, whose text follows the connection state.
     */
    private static String opening(MainActivity a) {
        return ((TextView) a.findViewById(R.id.singleDispDefaultTitle)).getText().toString();
    }

    @Test
    public void asksForPermissionThenConnectsAndDisconnects() throws Exception {
        final MainActivity a = Screens.launch().get();
        // The device is bonded before the drawer is used, so the connection made after the
        // permission grant can find it.
        Analyzer.bonded();

        Screens.drawer(a, R.id.bluetooth_menu);
        // Choosing the Bluetooth item without the permissions only asks for them; nothing connects
        // until the result below.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(Analyzer.BT, request.requestedPermissions);

        shadowOf(a.getApplication()).grantPermissions(Analyzer.BT);
        // No permission dialog is answered here, so the result callback is called directly with
        // both permissions granted.
        a.onRequestPermissionsResult(request.requestCode, Analyzer.BT,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Screens.waitFor(() -> Screens.drawerTitle(a, R.id.bluetooth_menu).equals(a.getString(R.string.bt_disconnect_menu)));
        assertEquals(a.getString(R.string.single_capture_default_title), opening(a));

        // Single Capture with nothing received keeps the opening screen.
        Screens.drawer(a, R.id.single_cap);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SingleCaptureDefault);

        // Choosing the item again while connected disconnects: the drawer title goes back to
        // connect and the opening title changes.
        Screens.drawer(a, R.id.bluetooth_menu);
        assertEquals(a.getString(R.string.bt_connect_menu), Screens.drawerTitle(a, R.id.bluetooth_menu));
        assertEquals(a.getString(R.string.single_capture_default_btconnect), opening(a));
    }

    @Test
    public void receivesCapturesAndPagesThroughThem() throws Exception {
        final MainActivity a = Screens.launch().get();
        final FragmentManager fm = a.getSupportFragmentManager();
        Analyzer analyzer = Analyzer.connect(a);

        final RetainedFragment data = (RetainedFragment) fm.findFragmentByTag("data_fragment");
        analyzer.send(Analyzer.adcFrame(1, 2, new int[]{100, 150, 200, 120}, "|Frame\r-One"));
        // Captures are stored after the frame is parsed on other threads, so the test polls until
        // the data fragment holds one.
        Screens.waitFor(() -> data.getSize() == 1);
        assertEquals("1/1", Screens.counter(a));
        // The capture is pushed once over the opening screen.
        assertEquals(2, fm.getBackStackEntryCount());
        // (sample - on-time) / 8192 s; count * 3.0 / (255 * gain * 0.00319), lowest shifted to 0.
        double volt = 3.0 / (255 * 2 * 0.00319);
        IRIGCaptureDataClass adc = data.getData(0);
        // On-time index 1 puts sample 1 at time 0, so indices 0 to 3 give (i - 1) / 8192.
        assertArrayEquals(new double[]{-1 / 8192.0, 0, 1 / 8192.0, 2 / 8192.0}, adc.getXData(), 1e-12);
        // The lowest sample, 100, becomes 0, so 150, 200 and 120 give 50, 100 and 20 counts times
        // volt.
        assertArrayEquals(new double[]{0, 50 * volt, 100 * volt, 20 * volt}, adc.getYData(), 1e-9);
        // The text is split at the carriage return, and each part keeps its leading character.
        assertEquals(Arrays.asList("|Frame", "-One"), adc.getInfoIRIG());
        final SingleCaptureParentFragment first = (SingleCaptureParentFragment) fm.findFragmentById(R.id.fragment_container);
        // The displayed fragment's point list can lag the stored capture, hence a second wait.
        Screens.waitFor(() -> first.getData().size() == 4);
        // Point 2 comes from sample 200, which is 100 counts above the lowest sample.
        assertEquals(100 * volt, first.getData().get(2)[1], 1e-9);

        // Start word 0 with an odd on-time: the width that starts at time 0 is high.
        analyzer.send(Analyzer.fibreFrame(3, new int[]{0, 1000, 2000, 3000}, "|Frame\r-Two"));
        Screens.waitFor(() -> data.getSize() == 2);
        assertEquals("2/2", Screens.counter(a));
        IRIGCaptureDataClass fibre = data.getData(1);
        // Widths 1000, 2000 and 3000 span 0.01, 0.02 and 0.03 s. The width at index 3 starts at
        // time 0, so the earlier ones begin at -0.03 s. Each segment starts 0.0000001 s after the
        // previous one ends, and the levels go high, low, high with two points per width.
        assertArrayEquals(new double[]{-0.0299999, -0.02, -0.0199999, 0, 0.0000001, 0.03}, fibre.getXData(), 1e-12);
        assertArrayEquals(new double[]{1, 1, 0, 0, 1, 1}, fibre.getYData(), 0);
        // The on-time point is the first x of the width that starts at time 0.
        assertEquals(0.0000001, fibre.getOnTimePoint(), 1e-12);
        assertEquals(2, ((SingleCaptureParentFragment) fm.findFragmentById(R.id.fragment_container)).getID());

        // Left steps back one capture and stops at the first; right stops at the last.
        Screens.toolbar(a, R.id.menu_left_button);
        assertEquals("1/2", Screens.counter(a));
        Screens.toolbar(a, R.id.menu_left_button);
        assertEquals("1/2", Screens.counter(a));
        Screens.toolbar(a, R.id.menu_right_button);
        Screens.toolbar(a, R.id.menu_right_button);
        assertEquals("2/2", Screens.counter(a));
        assertEquals(2, ((SingleCaptureParentFragment) fm.findFragmentById(R.id.fragment_container)).getID());

        // Back undoes the last capture change, returning to capture 1 and its counter.
        a.onBackPressed();
        Screens.idle();
        assertEquals("1/2", Screens.counter(a));
        assertEquals(1, ((SingleCaptureParentFragment) fm.findFragmentById(R.id.fragment_container)).getID());

        // Choosing Single Capture from the drawer keeps the capture already shown instead of
        // jumping to the newest.
        Screens.drawer(a, R.id.single_cap);
        assertEquals("1/2", Screens.counter(a));
        assertEquals(1, ((SingleCaptureParentFragment) fm.findFragmentById(R.id.fragment_container)).getID());

        // Back to the opening screen: a new capture shows the newest.
        while (!(fm.findFragmentById(R.id.fragment_container) instanceof SingleCaptureDefault)) {
            a.onBackPressed();
            Screens.idle();
        }
        // From the opening screen, an arriving capture is shown directly, as number 3 of 3.
        analyzer.capture(a, Analyzer.adcFrame(0, 1, new int[]{1, 2}, "|Three"));
        assertEquals("3/3", Screens.counter(a));
        assertEquals(3, ((SingleCaptureParentFragment) fm.findFragmentById(R.id.fragment_container)).getID());
    }

    @Test
    public void monitorParsesOneFramePerReadySignal() throws Exception {
        PipedOutputStream toApp = new PipedOutputStream();
        PipedInputStream fromApp = new PipedInputStream();
        // Piped streams link the helper to the threads without Bluetooth. Bytes written to toApp
        // are read by the receiver, and what the sender writes appears on fromApp.
        ReceiveBytesThread receive = new ReceiveBytesThread(new PipedInputStream(toApp));
        SendBytesThread send = new SendBytesThread(new PipedOutputStream(fromApp));
        final List<IRIGFrameItem> frames = new ArrayList<>();
        // Collects frames on the main looper the way BluetoothFragment does, without the fragment.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == BluetoothMonitorThread.SINGLE_RECEIVED) {
                    frames.add((IRIGFrameItem) msg.obj);
                }
            }
        };
        receive.start();
        send.start();
        BluetoothMonitorThread parser = new BluetoothMonitorThread(receive, send, handler);
        Thread monitor = new Thread(parser);
        monitor.setDaemon(true);
        monitor.start();
        Analyzer analyzer = new Analyzer(toApp, fromApp);

        // 258 samples: the 16-bit fields need both bytes, low first.
        int[] samples = new int[258];
        for (int i = 0; i < samples.length; i++) {
            // Values wrap at 256, so index 255 holds 255 and index 257 holds 1, as checked below.
            samples[i] = i & 0xFF;
        }
        analyzer.ready("noise");
        // The first frame still parses after the bytes 0 and 'A', which shows that stray bytes
        // before a frame type are skipped.
        analyzer.write(new byte[]{0, 'A'});
        analyzer.write(Analyzer.adcFrame(5, 3, samples, "|T\r-a"));
        // Without its own "DR" the next frame is not parsed.
        analyzer.write(Analyzer.adcFrame(7, 1, new int[]{9}, "x"));
        analyzer.ready("");
        analyzer.write(Analyzer.fibreFrame(0x0102, new int[]{0, 10, 20}, "|F"));
        // A frame whose checksum fails is dropped; one whose length field is below its size
        // still ends, so the next "DR" is heard.
        byte[] corrupt = Analyzer.adcFrame(8, 1, new int[]{1, 2, 3}, "x");
        // Index 10 is the second sample byte, after the 9 header bytes; flipping one of its bits
        // breaks the checksum.
        corrupt[10] ^= 1;
        analyzer.ready("");
        analyzer.write(corrupt);
        byte[] shortLength = Analyzer.adcFrame(8, 1, new int[]{1, 2, 3}, "x");
        // Byte 1 is the low byte of the total-length field, so this drops the stated length from
        // 35 to 5.
        shortLength[1] = 5;
        analyzer.ready("");
        analyzer.write(shortLength);
        analyzer.ready("");
        analyzer.write(Analyzer.adcFrame(9, 1, new int[]{4}, "y"));
        // Only three frames come out: the first ADC frame, the fibre frame and the last frame. The
        // unprompted, corrupt and short-length frames yield nothing.
        Screens.waitFor(() -> frames.size() == 3);
        assertEquals(9, frames.get(2).getOnTimePoint());

        // cancel() from this thread ends the monitor's thread and leaves this one alone.
        parser.cancel();
        // The timeout keeps a hung monitor from blocking the test; the assertion then fails
        // instead.
        monitor.join(2000);
        assertFalse(monitor.isAlive());
        assertFalse(Thread.currentThread().isInterrupted());

        IRIGFrameItem adc = frames.get(0);
        assertEquals('C', adc.getConnectType());
        assertEquals(5, adc.getOnTimePoint());
        assertEquals(3, adc.getGain());
        assertEquals(258, adc.getDataSize());
        assertEquals(258, adc.getData().size());
        assertEquals(Integer.valueOf(255), adc.getData().get(255));
        assertEquals(Integer.valueOf(1), adc.getData().get(257));
        assertEquals(Arrays.asList("|T", "-a"), adc.getText());
        // The 20 binary bytes 1 to 20 make ten words, low byte first.
        assertEquals(Arrays.asList(0x0201, 0x0403, 0x0605, 0x0807, 0x0A09, 0x0C0B, 0x0E0D, 0x100F, 0x1211, 0x1413),
                adc.getBinary());

        IRIGFrameItem fibre = frames.get(1);
        assertEquals('F', fibre.getConnectType());
        // In an 'F' frame both on-time bytes form one 16-bit value.
        assertEquals(0x0102, fibre.getOnTimePoint());
        assertEquals(Arrays.asList(0, 0, 10, 0, 20, 0), fibre.getData());
        assertEquals(Arrays.asList("|F"), fibre.getText());
    }
}
