/*
 * A daemon writer thread. sendData queues byte arrays from any thread, and run writes them to the
 * stream one at a time, flushing after each so every array goes out at once.
 */
package nordetor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes the queued byte arrays to the socket's output, in order, until interrupted or the socket
 * is closed.
 */
public class SendBytesThread extends Thread {
    private OutputStream output;
    private BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();

    public SendBytesThread(OutputStream output) {
        super("Bluetooth Send");
        this.output = output;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (true) {
                // take() blocks while the queue is empty. An interrupt there ends the loop, and so
                // does a write that fails once the socket is closed.
                output.write(queue.take());
                output.flush();
            }
        } catch (IOException | InterruptedException e) {
            // Disconnected.
        }
    }

    public void sendData(byte[] data) {
        queue.add(data);
    }
}
