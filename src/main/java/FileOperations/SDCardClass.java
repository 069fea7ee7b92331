/*
 * A subclass of InternalStorageClass that keeps the parent's writing but builds the target file
 * from a folder the caller chooses. It also has static checks for whether external storage is
 * mounted and whether a path exists.
 */
package FileOperations;

import android.os.Environment;

import java.io.File;

/**
 * Writes to a named file in a folder of external storage, the same way InternalStorageClass writes
 * to internal storage.
 */
public class SDCardClass extends InternalStorageClass {

    private String path;
    private String fileName;

    public SDCardClass(String path, String fileName) {
        super(null, fileName);
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    protected File createFile() {
        return new File(path, fileName);
    }

    /**
     * @return {available, writable}: mounted gives both, mounted read-only only the first
     */
    public static boolean[] checkExternalStorage() {
        String state = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
        // E.g. a read-only mount gives {true, false}, and an unmounted card gives {false, false}.
        return new boolean[]{mounted || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state), mounted};
    }

    public static boolean checkFileExists(String path) {
        return new File(path).exists();
    }
}
