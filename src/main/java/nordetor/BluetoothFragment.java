/*
 * A retained fragment with no view that owns the Bluetooth link. connectBT opens an RFCOMM socket
 * on a background thread. It then starts three daemon threads: one receiving and one sending on
 * the socket's streams, and a monitor that turns received bytes into frames. The monitor sends
 * each frame to a main-looper handler, which queues it and notifies the listener, and the host
 * drains that queue with getReceivedFrame. disconnectBT closes the socket and stops the threads.
 */
package nordetor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.io.IOException;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Retained fragment without a view that holds the Bluetooth link to the analyzer. Frames parsed by
 * BluetoothMonitorThread are queued here and the listener is told of each one.
 */
public class BluetoothFragment extends Fragment {
    /**
     * Serial Port Profile.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Set by newInstance and replaced with the host activity on every attach.
     */
    private BluetoothListener mListener;
    private BluetoothSocket socket;
    private SendBytesThread sendThread;
    private BluetoothMonitorThread monitor;
    private boolean connected = false;
    /**
     * Filled on the main thread by the handler below and emptied one frame at a time by
     * getReceivedFrame.
     */
    private LinkedList<IRIGFrameItem> frames = new LinkedList<>();

    /**
     * Bound to the main looper, so queue updates and listener calls run on the UI thread whichever
     * thread sent the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BluetoothMonitorThread.SINGLE_RECEIVED) {
                frames.add((IRIGFrameItem) msg.obj);
                if (mListener != null) {
                    mListener.receivedFrame();
                }
            }
        }
    };

    public interface BluetoothListener {
        void connected(boolean connect);

        void receivedFrame();
    }

    public static BluetoothFragment newInstance(BluetoothListener listener) {
        BluetoothFragment f = new BluetoothFragment();
        f.mListener = listener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The link outlives the activity's recreation.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement BluetoothListener.
        mListener = (BluetoothListener) context;
    }

    /**
     * Connects to the analyzer, the adapter's first bonded device, off the main thread. The
     * listener hears connected(true) once the threads run, or connected(false) when it fails.
     */
    public void connectBT() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no bonded device, next() throws NoSuchElementException, and on a device
                    // without Bluetooth getDefaultAdapter gives null. Both end up as
                    // RuntimeExceptions caught below and reported as a failed connection.
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next();
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                    // Stored only after connect returns, so a failed attempt leaves socket null.
                    socket = s;
                    ReceiveBytesThread receiveThread = new ReceiveBytesThread(s.getInputStream());
                    sendThread = new SendBytesThread(s.getOutputStream());
                    monitor = new BluetoothMonitorThread(receiveThread, sendThread, mHandler);
                    Thread monitorThread = new Thread(monitor, "Bluetooth Monitor");
                    monitorThread.setDaemon(true);
                    // All three threads start before the report, so the listener hears true only
                    // once bytes can flow.
                    receiveThread.start();
                    sendThread.start();
                    monitorThread.start();
                    report(true);
                } catch (IOException | RuntimeException e) {
                    report(false);
                }
            }
        }, "Bluetooth Connect").start();
    }

    private void report(final boolean connect) {
        // Posted so that connected and the listener are updated on the main thread, not on the
        // connect thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                connected = connect;
                if (mListener != null) {
                    mListener.connected(connect);
                }
            }
        });
    }

    /**
     * Closes the link, which ends the receive thread, and stops the send and monitor threads; the
     * listener hears connected(false).
     */
    public void disconnectBT() {
        // Without a socket, only the state and the listener are updated.
        if (socket != null) {
            try {
                // Closing the socket makes the blocked read in ReceiveBytesThread throw, which
                // ends that thread.
                socket.close();
            } catch (IOException e) {
                // Closed already.
            }
            socket = null;
            sendThread.interrupt();
            monitor.cancel();
        }
        connected = false;
        if (mListener != null) {
            mListener.connected(false);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public int getNumFrames() {
        return frames.size();
    }

    /**
     * @return the oldest frame not yet taken, or null
     */
    public IRIGFrameItem getReceivedFrame() {
        // On an empty queue poll returns null rather than throwing.
        return frames.poll();
    }
}
