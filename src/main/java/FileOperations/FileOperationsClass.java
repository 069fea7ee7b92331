/*
 * Static helpers that put data onto streams opened elsewhere. Paired time and amplitude arrays
 * become comma-separated text rows, a list of strings becomes UTF-8 bytes, and a bitmap becomes a
 * PNG. The two text writers close their stream in a finally block, even when a write throws.
 */
package FileOperations;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes captures, reports and images to streams that the storage classes open. Each method closes
 * or leaves the stream as its caller expects.
 */
public class FileOperationsClass {

    /**
     * Writes one "time,amplitude" row per point and closes the writer.
     */
    public static void addSessionDataRowFormat(double[] time, double[] amp, FileWriter writer) throws IOException {
        try {
            // Stops at the shorter array, so surplus entries are dropped; e.g. time {0.0, 0.5}
            // with amp {1.2} gives the single row "0.0,1.2".
            for (int i = 0; i < time.length && i < amp.length; i++) {
                writer.write(time[i] + "," + amp[i] + "\n");
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Writes the lines as they are, one after another, and closes the stream.
     */
    public static void writeReport(ArrayList<String> lines, FileOutputStream op) throws IOException {
        try {
            for (String line : lines) {
                // No separator is added between entries, so each string must carry its own line
                // break.
                op.write(line.getBytes("UTF-8"));
            }
        } finally {
            op.close();
        }
    }

    /**
     * Writes the image as PNG; the caller closes the stream.
     */
    public static boolean saveBitmap(Bitmap image, FileOutputStream fos) {
        return image.compress(Bitmap.CompressFormat.PNG, 100, fos);
    }
}
