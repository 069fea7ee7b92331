/*
 * Plays the device end of the Bluetooth link in tests. bonded and connect set up the shadow
 * adapter so the app's socket streams are wired to an Analyzer. ready sends "DR" and checks the
 * app's reply, and send then writes one frame. capture also waits until MainActivity's data
 * fragment holds one more entry. adcFrame and fibreFrame build frames with the same header, text,
 * binary block and trailing CRC.
 */
package com.pelvodor.scope_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

/**
 * Test helper: the stand-in analyzer. It speaks the protocol that BluetoothMonitorThread expects
 * through the streams of a socket: "DR", the app's start commands back, then one frame.
 */
final class Analyzer {
    static final String[] BT = {Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The exact bytes expected from the app after "DR": fifteen zero bytes, then "SD\r\n" twice.
     */
    static final byte[] START_COMMANDS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            'S', 'D', '\r', '\n', 'S', 'D', '\r', '\n'};

    private final OutputStream toApp;
    private final InputStream fromApp;

    Analyzer(OutputStream toApp, InputStream fromApp) {
        this.toApp = toApp;
        this.fromApp = fromApp;
    }

    /**
     * Bonds one device to the enabled default adapter; the socket the app will open to it is the
     * returned analyzer's.
     */
    static Analyzer bonded() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The input feeder supplies what the app reads and the output sink collects what the app
        // writes, hence toApp and fromApp.
        return new Analyzer(shadowOf(socket).getInputStreamFeeder(), shadowOf(socket).getOutputStreamSink());
    }

    /**
     * Grants the Bluetooth permissions and connects MainActivity, from its drawer, to a bonded
     * analyzer.
     */
    static Analyzer connect(final MainActivity a) throws Exception {
        shadowOf(a.getApplication()).grantPermissions(BT);
        Analyzer analyzer = bonded();
        Screens.drawer(a, R.id.bluetooth_menu);
        // The drawer item switches to the disconnect title only once the app reports the link as
        // up, so this waits for the connection.
        Screens.waitFor(() -> Screens.drawerTitle(a, R.id.bluetooth_menu).equals(a.getString(R.string.bt_disconnect_menu)));
        return analyzer;
    }

    /**
     * Sends the frame and waits until MainActivity has stored it.
     */
    void capture(MainActivity a, byte[] frame) throws Exception {
        final RetainedFragment data = (RetainedFragment) a.getSupportFragmentManager().findFragmentByTag("data_fragment");
        // The size is read before sending, so the wait below detects exactly one new capture.
        final int size = data.getSize();
        send(frame);
        Screens.waitFor(() -> data.getSize() == size + 1);
    }

    /** Writes raw bytes to the app. */
    void write(byte[] bytes) throws Exception {
        toApp.write(bytes);
        toApp.flush();
    }

    /**
     * Sends "DR" after the given bytes and checks that the app answers with the start commands.
     */
    void ready(String before) throws Exception {
        write((before + "DR").getBytes("US-ASCII"));
        assertArrayEquals(START_COMMANDS, read(START_COMMANDS.length));
        // The app drops what it had queued right after answering.
        Thread.sleep(100);
    }

    byte[] read(int count) throws Exception {
        byte[] bytes = new byte[count];
        // Polls available() every 5 ms and fails the test if all bytes have not arrived within 10
        // seconds, instead of blocking on read() indefinitely.
        long end = System.currentTimeMillis() + 10000;
        for (int i = 0; i < count; i++) {
            while (fromApp.available() == 0) {
                assertTrue("no answer from the app", System.currentTimeMillis() < end);
                Thread.sleep(5);
            }
            bytes[i] = (byte) fromApp.read();
        }
        return bytes;
    }

    /** Sends "DR", waits for the start commands and sends the frame. */
    void send(byte[] frame) throws Exception {
        ready("");
        write(frame);
    }

    /**
     * A 'C' frame: 8-bit samples, the on-time sample index and the gain.
     */
    static byte[] adcFrame(int onTime, int gain, int[] samples, String text) {
        // The on-time and the gain each fill one byte of the two-byte slot, so values above 255
        // are cut to their low byte.
        return frame('C', new byte[]{(byte) onTime, (byte) gain}, samples, text);
    }

    /**
     * An 'F' frame: the start-level word then the pulse widths, each 16 bits, low byte first.
     */
    static byte[] fibreFrame(int onTime, int[] words, String text) {
        // Words are split into bytes so frame can write them as samples. E.g. 1000 (0x03E8)
        // becomes 0xE8 then 0x03, and the data-size field then counts bytes, not words.
        int[] bytes = new int[words.length * 2];
        for (int i = 0; i < words.length; i++) {
            bytes[2 * i] = words[i] & 0xFF;
            bytes[2 * i + 1] = words[i] >> 8;
        }
        // Here the on-time fills both bytes of the slot, low first, so 0x0102 goes out as 0x02
        // then 0x01.
        return frame('F', new byte[]{(byte) onTime, (byte) (onTime >> 8)}, bytes, text);
    }

    private static byte[] frame(char type, byte[] onTimeField, int[] samples, String text) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Counts every byte of the frame: the type, four 16-bit fields, the samples, the text, 20
        // binary bytes and the CRC. E.g. 4 samples and an 11-character text give 1 + 8 + 4 + 11 +
        // 20 + 2 = 46.
        int total = 1 + 2 + 2 + 2 + 2 + samples.length + text.length() + 20 + 2;
        b.write(type);
        word(b, total);
        b.write(onTimeField, 0, 2);
        word(b, samples.length);
        word(b, text.length());
        for (int s : samples) {
            b.write(s);
        }
        for (char c : text.toCharArray()) {
            b.write(c);
        }
        // The binary block is always the bytes 1 to 20, which the parser reads as ten words, low
        // byte first.
        for (int i = 1; i <= 20; i++) {
            b.write(i);
        }
        // The CRC covers every byte written so far, from the type through the binary block, and is
        // appended low byte first.
        word(b, crc(b.toByteArray()));
        return b.toByteArray();
    }

    /** CRC-16/CCITT, reflected (0x8408), from 0xFFFF, computed bit by bit. */
    static int crc(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte x : bytes) {
            // Masking turns a negative byte such as -1 into 255, so the upper bits of crc are not
            // disturbed.
            crc ^= x & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
            }
        }
        return crc;
    }

    private static void word(ByteArrayOutputStream b, int value) {
        b.write(value & 0xFF);
        b.write(value >> 8);
    }
}
