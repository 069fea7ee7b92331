/*
 * A daemon thread that moves each byte read from a blocking input stream into an unbounded queue.
 * The monitor takes bytes out with queueRead, which waits briefly and throws when nothing arrives.
 * queueClear discards whatever is still pending.
 */
package nordetor;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the socket's input into a queue until the stream ends or the socket is closed.
 */
public class ReceiveBytesThread extends Thread {
    private static final int WAIT_MS = 20;
    private InputStream input;
    private BlockingQueue<Integer> queue = new LinkedBlockingQueue<>();

    public ReceiveBytesThread(InputStream input) {
        super("Bluetooth Receive");
        this.input = input;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            int value;
            // read() blocks until a byte arrives and returns -1 at end of stream, which ends the
            // loop and the thread.
            while ((value = input.read()) != -1) {
                queue.add(value);
            }
        } catch (IOException e) {
            // The socket was closed: nothing more arrives.
        }
    }

    /**
     * Waits a moment for the next byte.
     * @return the byte, 0 to 255
     * @throws NoSuchElementException when none is waiting
     */
    public int queueRead() throws InterruptedException {
        Integer value = queue.poll(WAIT_MS, TimeUnit.MILLISECONDS);
        // An empty queue after WAIT_MS is reported by throwing rather than by a sentinel value, so
        // callers must catch NoSuchElementException.
        if (value == null) {
            throw new NoSuchElementException("No byte waiting");
        }
        return value;
    }

    public void queueClear() {
        queue.clear();
    }
}
