package FileOperations;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

public class FileMasterClass {
    TYPE fileType;
    private SDCardClass sdFile;
    private InternalStorageClass inStor;
    /**
     * Constructor for storage on the SDCard
     * @param path path to where we want to save the folder.
     * @param fileName filename and extension for saving the file.
     */
    public FileMasterClass(String path, String fileName){
        // Each constructor fills only one backend field and leaves the other null. Every method
        // switches on fileType so it only calls the backend that exists.
        fileType = TYPE.SDCARD;
        sdFile = new SDCardClass(path, fileName);
    }
    /**
     * Constructor for storage on internal storage
     * @param c context needed for accessing storage
     * @param fileName file name and extension for saving the file.
     */
    public FileMasterClass(Context c, String fileName){
        fileType = TYPE.INTERNAL;
        inStor = new InternalStorageClass(c, fileName);
    }
    /**
     * Adds data to the current file.
     * @param timeCh1 time array
     * @param ampCh1 amplitude array
     * @return returns true if successful
     */
    public boolean addSession(double[] timeCh1, double[] ampCh1){
        boolean result = false;
        switch (fileType){
            case SDCARD:
                result = sdFile.addSessionDataRowFormat(timeCh1,ampCh1);
                break;
            case INTERNAL:
                result = inStor.addSessionDataRowFormat(timeCh1, ampCh1);
                break;
            // No constructor sets DROPBOX. If it were set, every operation would do nothing and
            // return false or null.
            case DROPBOX:
                break;
        }
        return result;
    }
    /**
     * File type set in constructor
     * @return [TYPE] SDCARD/INTERNAL/DROPBOX
     */
    public TYPE getFileType() {
        return fileType;
    }

    /**
     * Function for saving a bitmap according to the file type.
     * @param image bitmap to save
     * @return true if successful.
     */
    public boolean saveBitmap(android.graphics.Bitmap image){
        boolean result = false;
        switch (fileType){
            case SDCARD:
                result = sdFile.saveBitmap(image);
                break;
            case INTERNAL:
                result = inStor.saveBitmap(image);
                break;
            case DROPBOX:
                break;
        }
        return result;
    }

    /**
     * Writes the report lines through the backend chosen at construction. Returns false for
     * DROPBOX.
     */
    public boolean saveReport(ArrayList<String> content){
        boolean result = false;
        switch (fileType){
            case SDCARD:
                result = sdFile.saveReport(content);
                break;
            case INTERNAL:
                result = inStor.saveReport(content);
                break;
            case DROPBOX:
                break;
        }
        return result;
    }

    public Uri getUri(){
        Uri uri = null;
        switch (fileType){
            case SDCARD:
                // SD card storage gives no Uri, so this returns null.
                break;
            case INTERNAL:
                uri = inStor.getUri();
                break;
            case DROPBOX:
                break;
        }
        return uri;
    }

    public enum TYPE {
        SDCARD,
        INTERNAL,
        DROPBOX
    }
}
