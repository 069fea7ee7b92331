package com.pelvodor.scope_app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * The RetainedFragment is designed to allow the Activity to stay active even when interrupted
 *
 * The fragment holds a reference to the data collected from the application to reduce the
 * memory load on allocating large amounts of memory
 */
public class RetainedFragment  extends Fragment {

    /**
     * Kept across configuration changes because the instance is retained. It is held only in
     * memory and is never written to a Bundle.
     */
    private ArrayList<IRIGCaptureDataClass> data = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** Important to make the
        fragment live between recreation cycle */
        setRetainInstance(true);
    }

    /**
     * Push the incoming data to the ArrayList
     * @param newData the glob of data for a set of graphs
     */
    public void addData(IRIGCaptureDataClass newData){
        data.add(newData);
    }

    /**
     * Push the incoming data to the ArrayList at the current index
     * @param newData the glob of data for a set of graphs
     * @param index the index of the data inside of the ArrayList
     */
    public void addData(IRIGCaptureDataClass newData, int index){
        // index must be from 0 to getSize() inclusive, or ArrayList throws
        // IndexOutOfBoundsException. Items at and after index move up by one.
        data.add(index, newData);
    }

    /**
     * get the ArrayList of all the data in
     * @return the ArrayList in place maybe we should just return a copy of the data not the reference
     */
    public ArrayList<IRIGCaptureDataClass> getAllData()
    {
        // Returns the live list, so edits by the caller change the retained data.
        return data;
    }

    /**
     * return a class instance of each data glob
     * @param index position in the ArrayList
     * @return the data in the single index position
     */
    public IRIGCaptureDataClass getData(int index)
    {
        // Throws IndexOutOfBoundsException unless 0 <= index < getSize().
        return data.get(index);
    }

    /**
     *
     * @return the size of the internal ArrayList
     */
    public int getSize()
    {
        return data.size();
    }
}
