/*
 * Writes session data, reports and bitmaps to one named file in the app's private files directory.
 * Each save method gets a File from createFile and passes a stream or writer to
 * FileOperationsClass, which does the formatting. Session data is written on a new thread; reports
 * and bitmaps are written on the calling thread.
 */
package FileOperations;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class InternalStorageClass {

    private String fileName;
    private Context mContext;

    /**
     * Initializes the class for internal storage
     * @param fileName name of the file to be created
     */
    public InternalStorageClass(Context context, String fileName){
        mContext = context;
        this.fileName = fileName;
    }
    /**
     * Only builds the File object for fileName under getFilesDir; nothing exists on disk until a
     * stream opens it, and every save targets this same path.
     */
    protected File createFile() throws IOException{
        //File in the files directory in device memory.
        return new File(mContext.getFilesDir(), fileName);
    }
    /**
     * Returns true as soon as the writer thread starts, before any data is written; write errors
     * show up only as stack traces inside the thread.
     */
    public boolean addSessionDataRowFormat(double[] timeCh1,double[] ampCh1){
        boolean success = true;
        try {
            createFile();
            new Thread(new saveThread(timeCh1,ampCh1),"SDCard Save").start();

        } catch (IOException e) {
            success = false;
        }
        return success;
    }
    private class saveThread implements Runnable{
        double[] timeCh1;
        double[] ampCh1;
        private saveThread(double[] t1, double[] a1){
            this.timeCh1 = t1;
            this.ampCh1 = a1;
        }
        @Override
        public void run() {
            try{
                // The FileWriter opens the file fresh, which replaces any earlier content.
                FileOperationsClass.addSessionDataRowFormat(timeCh1,ampCh1,new FileWriter(createFile()));
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public boolean saveReport(ArrayList<String> content){
        boolean success = false;

        try {
            FileOutputStream op = new FileOutputStream(createFile());
            FileOperationsClass.writeReport(content, op);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Returns the helper's result, but any exception, including one from flush or close, makes it
     * false.
     */
    public boolean saveBitmap(Bitmap image){
        boolean success = false;
        try {
            File file = createFile();
            FileOutputStream fos = new FileOutputStream(file);
            success = FileOperationsClass.saveBitmap(image, fos);
            fos.flush();
            fos.close();
        }
        catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * A file Uri for the same internal path, or null if createFile throws.
     */
    public Uri getUri(){
        Uri uri = null;
        try{
            uri = Uri.fromFile(createFile());
        }catch(Exception e){

        }
        return uri;
    }
}
