/*
 * A content provider that answers only openFile. It takes the last path segment of the URI, keeps
 * just its file name, and opens the file of that name in the app's files directory read-only,
 * whatever mode was asked for. Every other operation does nothing and returns null or 0.
 */
package FileOperations;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves, read-only, the files that InternalStorageClass writes to the app's files folder, as
 * content://(content_location)/(file name), so that an email app can attach them.
 */
public class InternalStorageProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the name is kept, so the URI cannot reach outside the files folder.
        String name = new File(uri.getLastPathSegment()).getName();
        File file = new File(getContext().getFilesDir(), name);
        // A missing file makes open throw FileNotFoundException, which passes straight to the
        // caller.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported, so the receiving app gets null for every URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
