/*
 * Shows a two-list file browser that starts at external storage, with subfolders in one list and
 * .csv/.png files in the other, and sends the chosen path to the host activity. newInstance puts a
 * mode into the arguments, onCreate sets the start folder, and onCreateView inflates the themed
 * layout, finds the views and calls fill. onResume calls fill again through refreshDisplay. fill
 * rebuilds both adapters and their click handlers each time currentDir changes, and onClick either
 * moves up one level or hands currentDir to the listener.
 */
package FileOperations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodor.scope_app.R;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileBrowserFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from the host activity in onAttach; every selection, whether a file or the current
     * folder, goes through it.
     */
    private FileChooserListener mCallback;
    private final static int SAVE_STATE = 1;
    private final static int LOAD_STATE = 2;
    private STATES currState = STATES.SAVE;
    private final static int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    /**
     * Folder the lists show; onCreate sets it before onCreateView needs it, and folder clicks and
     * the back button change it.
     */
    private File currentDir;
    /**
     * Kept so fill builds its adapters with the same theme the layout was inflated with.
     */
    private Context contextThemeWrapper;
    private FileArrayAdapter folderAdapter;
    private FileArrayAdapter fileAdapter;
    private Bundle input;
    /**
     * Arguments key under which newInstance stores SAVE_STATE or LOAD_STATE.
     */
    private static final String KEY = "STATE";
    //Controls
    private ListView folderList;
    private ListView fileList;
    private TextView titleFolder;
    private TextView titleFile;
    private TextView folderLocation;
    private ImageButton backNavigation;
    private Button saveButton;

    //Enums
    public enum STATES{
        SAVE,
        LOAD
    }

    private void changeDisplay(int state){};

    /**
     * Maps the enum to its int constant in the arguments bundle; a null status leaves the bundle
     * without the key.
     */
    public static FileBrowserFragment newInstance(STATES status){
        FileBrowserFragment f = new FileBrowserFragment();
        Bundle args = new Bundle();
        if(status == STATES.LOAD)
            args.putInt(KEY,LOAD_STATE);
        else if(status == STATES.SAVE) {
            args.putInt(KEY, SAVE_STATE);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentDir = new File(Environment.getExternalStorageDirectory().getPath());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set theme
        contextThemeWrapper = new ContextThemeWrapper(getActivity(),R.style.AppTheme_FileBrowserTheme);
        // clone the inflater using the ContextThemeWrapper
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        //Inflate
        View v = localInflater.inflate(R.layout.gui_save,container,false);

        //Find Controls
        folderList = v.findViewById(R.id.folderList);
        fileList = v.findViewById(R.id.fileList);
        titleFile = v.findViewById(R.id.browserFileTitle);
        titleFolder = v.findViewById(R.id.browserFolderTitle);
        folderLocation = v.findViewById(R.id.folderLocation);
        //Set initial text
        folderLocation.setText(File.separator + currentDir.getName());
        //Set Click Listeners
        backNavigation = v.findViewById(R.id.folderNavigation);
        backNavigation.setOnClickListener(this);
        saveButton = v.findViewById(R.id.folderSave);
        saveButton.setOnClickListener(this);

        //Fill up lists
        fill(currentDir);

        //change state of browser
        int savedState = SAVE_STATE;
        // getInt returns 0 when the key is absent, which matches neither branch, so currState
        // keeps its SAVE default.
        input = getArguments();
        if(input!=null)
            savedState = input.getInt(KEY);
        if(savedState == LOAD_STATE) {
            changeDisplay(LOAD_STATE);
            currState = STATES.LOAD;
        }
        else if(savedState == SAVE_STATE) {
            changeDisplay(SAVE_STATE);
            currState = STATES.SAVE;
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the lists on every resume, so they match the folder's contents when the
        // fragment returns.
        refreshDisplay();
    }

    public interface FileChooserListener {
        void fileSelected(String filePath);
    }

    /**
     * The host activity must implement FileChooserListener; any other activity gets a
     * ClassCastException that names it.
     */
    @Override
    public void onAttach(Activity a){
        super.onAttach(a);
        try{
            mCallback = (FileChooserListener)a;
        }
        catch(ClassCastException e){
            throw new ClassCastException(a.toString()+" must implement FileChooserListener");
        }
    }

    /**
     * Splits the entries of f into folder rows and file rows, sorts each list, hides each list and
     * its title when it is empty, and installs fresh adapters and click handlers. The views from
     * onCreateView and contextThemeWrapper must already be set.
     */
    private void fill(File f)
    {
        File[]dirs = f.listFiles();
        List<Item> dir = new ArrayList<Item>();
        List<Item> fls = new ArrayList<Item>();
        // Any exception in the scan, including a null array from listFiles on an unreadable
        // folder, ends the loop and keeps only the rows collected so far.
        try{
            for(File ff: dirs)
            {
                Date lastModDate = new Date(ff.lastModified());
                DateFormat formater = DateFormat.getDateTimeInstance();
                String date_modify = formater.format(lastModDate);
                if(ff.isDirectory())
                {
                    File[] fbuf = ff.listFiles();
                    // Folder rows show a child count: 1 entry gives "1 item", 3 entries give "3
                    // items", and a folder whose listing is null gives "0 items".
                    int buf = 0;
                    if(fbuf != null){
                        buf = fbuf.length;
                    }
                    else buf = 0;
                    String num_item = String.valueOf(buf);
                    if(buf == 1) num_item = num_item + " item";
                    else num_item = num_item + " items";

                    dir.add(new Item(ff.getName(),num_item,date_modify,ff.getAbsolutePath(),"directory_icon"));
                }
                else
                {
                    // Matching is by substring, so both "run.csv" and "run.csv.bak" get a row; a
                    // file with neither ".csv" nor ".png" in its name gets no row. CSV rows use
                    // file_icon, PNG rows use image_icon, and both show the size in bytes.
                    if(ff.getName().contains(".csv")) {
                        fls.add(new Item(ff.getName(), ff.length() + " Byte", date_modify, ff.getAbsolutePath(), "file_icon"));
                    }
                    else if(ff.getName().contains(".png")){
                        fls.add(new Item(ff.getName(), ff.length() + " Byte", date_modify, ff.getAbsolutePath(), "image_icon"));
                    }
                }
            }
        }catch(Exception e)
        {}
        // The order comes from Item's compareTo.
        Collections.sort(dir);
        Collections.sort(fls);

        if(dir.isEmpty()){
            titleFolder.setVisibility(View.GONE);
            folderList.setVisibility(View.GONE);
        }
        else{
            titleFolder.setVisibility(View.VISIBLE);
            folderList.setVisibility(View.VISIBLE);
        }
        if(fls.isEmpty()){
            titleFile.setVisibility(View.GONE);
            fileList.setVisibility(View.GONE);
        }
        else {
            titleFile.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.VISIBLE);
        }

        folderAdapter = new FileArrayAdapter(contextThemeWrapper,R.layout.file_explorer_layout, dir);
        fileAdapter = new FileArrayAdapter(contextThemeWrapper,R.layout.file_explorer_layout, fls);

        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A folder row opens the clicked folder, refills both lists and shows the back
                // button; the label shows only the last path segment, e.g. "/Download".
                Item o = folderAdapter.getItem(position);
                if(o.getImage().equalsIgnoreCase("directory_icon")){
                    currentDir = new File(o.getPath());
                    fill(currentDir);
                    backNavigation.setVisibility(View.VISIBLE);
                    folderLocation.setText(File.separator + currentDir.getName());
                }
                else{
                    onFileClick(o);
                }
            }
        });
        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item o = fileAdapter.getItem(position);
                if(o.getImage().equalsIgnoreCase("directory_icon")){
                    currentDir = new File(o.getPath());
                    backNavigation.setVisibility(View.VISIBLE);
                    folderLocation.setText(File.separator + currentDir.getName());
                }
                else{
                    onFileClick(o);
                }
            }
        });
    }

    /**
     * Passes the row's absolute path to the host listener.
     */
    private void onFileClick(Item o){
        mCallback.fileSelected(o.getPath());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.folderNavigation:
                // Moves to the parent folder and refills the lists; once the new folder has no
                // parent (the filesystem root), the back button is hidden.
                currentDir = currentDir.getParentFile();
                fill(currentDir);
                folderLocation.setText(File.separator + currentDir.getName());
                if(currentDir.getParent() == null)
                    backNavigation.setVisibility(View.INVISIBLE);
                break;
            case R.id.folderSave:
                // Hands the current folder's path to the listener, not a file path.
                mCallback.fileSelected(currentDir.getPath());
                break;
            default:
                break;
        }
    }

    /**
     * fill does not change this path; only navigation does.
     */
    public String getFilePath(){
        return currentDir.getPath();
    }

    public void refreshDisplay(){
        fill(currentDir);
    }

    /**
     * SAVE unless the arguments held LOAD_STATE when the view was created.
     */
    public STATES getState(){
        return this.currState;
    }

}
