package com.pelvodor.scope_app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvodor.scope_app.PopUpReport.ReportPopUp;

import graphPackage.StaticGraphFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper class for a graph item display.
 * Uses the StaticGraphFragment to display the information
 */

public class SingleCaptureParentFragment extends Fragment {
    private static final String KEY_LIST = "list_fragment";
    private static final String KEY_GRAPH = "graph_fragment";
    private static final String ARGS_XDATA = "xdata";
    private static final String ARGS_YDATA = "ydata";
    private static final String ARGS_INFO = "irig_info";
    private static final String ARGS_ID = "frag_id";
    private static final String ARGS_ONTIME = "on_time_point";
    private static final String ROTATE_FRAG = "ROTATE_FRAG";
    private static final String SAVE_CONTENT = "save_content";
    private static final String SAVE_HEADERS = "save_header";
    private static final String SAVE_WARNINGS = "save_warnings";
    private static final String SAVE_ID = "save_id";
    private static final String SAVE_ONTIME = "save_onTime";

    /**
     * Keys for reportMap. TITLES and CONTENT are read as pairs by index. WARNINGS also ends up at
     * the tail of CONTENT.
     */
    private enum FIELDS{
        TITLES,
        CONTENT,
        WARNINGS
    }

    private ArrayList<String> info;
    private double onTimePoint;
    /**
     * Appended to the child tags to keep them distinct per capture, e.g. id 3 gives
     * "graph_fragment3".
     */
    private int mID = 0;
    private StaticGraphFragment graph;

    /**
     * Empty until splitReport runs in onCreate or until saved state is restored in onCreateView.
     */
    Map<FIELDS, ArrayList<String>> reportMap = new HashMap<>();

    /**
     * Pass in new data to the fragment wrapper
     * @param time x data points in mSec
     * @param amp amplitude values in scaled voltage
     * @param IRIGInfo string values of the parsed IRIG frame an onTime point in the data
     * @return return a new instance of the SingleCaptureParentFragment
     */
    public static SingleCaptureParentFragment newInstance(double[] time, double[] amp, double onTime,
                                                          ArrayList<String> IRIGInfo, int id)
    {
        SingleCaptureParentFragment f = new SingleCaptureParentFragment();
        // Supply  input as an argument.
        Bundle args = new Bundle();
        args.putStringArrayList(ARGS_INFO, IRIGInfo);
        args.putDoubleArray(ARGS_XDATA, time);
        args.putDoubleArray(ARGS_YDATA, amp);
        args.putInt(ARGS_ID, id);
        args.putDouble(ARGS_ONTIME, onTime);
        f.setArguments(args);
        return f;
    }

    /**
     * create all the elements need to be displayed and hold the data
     * @param savedInstanceState information to be stored
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // On recreation, nothing is rebuilt from the arguments; the graph and report come back in
        // onCreateView from the child manager and saved state.
        if(savedInstanceState == null)
        {
            Bundle args = getArguments();
            if (args != null) {
                double[] xtime = args.getDoubleArray(ARGS_XDATA);
                double[] yAmp = args.getDoubleArray(ARGS_YDATA);
                info = args.getStringArrayList(ARGS_INFO);
                mID = args.getInt(ARGS_ID);
                onTimePoint = args.getDouble(ARGS_ONTIME);

                // Amplitude is passed first and time second.
                graph = StaticGraphFragment.newInstance(yAmp, xtime, onTimePoint);
                reportMap = splitReport(info);
            }
        }
    }

    /**
     * inisialize the view to the default placeholder and sets up the static graph fragment
     * @param inflater lays out the xml items
     * @param container parent container
     * @param savedInstanceState stored the app relared data
     * @return the inflater display and a view type to show on the screen
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.SingleGraphTheme);
        // clone the inflater using the SingleGraph theme
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        //this is the current view of all the factory items on the screen
        View v = localInflater.inflate(R.layout.single_capture_parent, container, false);

        FloatingActionButton fab = v.findViewById(R.id.fab_single_capture);
        fab.setOnClickListener(new SingleCaptureFABClick());

        // After recreation the child manager has restored the graph under its tag, and that
        // instance replaces any field value.
        StaticGraphFragment restoredGraph = (StaticGraphFragment) getChildFragmentManager().findFragmentByTag((KEY_GRAPH + String.valueOf(mID)));

        if(restoredGraph != null)
        {
            graph = restoredGraph;
        }

        if(savedInstanceState != null)
        {
            reportMap.put(FIELDS.CONTENT, savedInstanceState.getStringArrayList(SAVE_CONTENT));
            reportMap.put(FIELDS.TITLES, savedInstanceState.getStringArrayList(SAVE_HEADERS));
            reportMap.put(FIELDS.WARNINGS, savedInstanceState.getStringArrayList(SAVE_WARNINGS));
            // Must be read before the tag lookup on the next line, which is built from it.
            mID = savedInstanceState.getInt(SAVE_ID);
            graph = (StaticGraphFragment) getChildFragmentManager().findFragmentByTag((KEY_GRAPH + String.valueOf(mID)));

        }else if(savedInstanceState == null)
        {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The mID-based tag is what the lookups above use to find this graph again after
            // recreation.
            transaction.replace(R.id.single_capture_container, graph,(KEY_GRAPH + String.valueOf(mID))).commit();
        }
        return v;
    }

    /**
     * onSaveInstanceState is override to save all of the information from the report generated
     * Also save the state of the UI interface for the graphs
     * @param savedInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putStringArrayList(SAVE_HEADERS, reportMap.get(FIELDS.TITLES));
        savedInstanceState.putStringArrayList(SAVE_CONTENT, reportMap.get(FIELDS.CONTENT));
        savedInstanceState.putStringArrayList(SAVE_WARNINGS, reportMap.get(FIELDS.WARNINGS));
        savedInstanceState.putInt(SAVE_ID, mID);
        savedInstanceState.putDouble(SAVE_ONTIME, onTimePoint);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Reset the child fragment manager through reflection when the fragment is detached
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        try {
            // Relies on a private field name in the support Fragment class. If the field is
            // absent, detach fails with a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Helper  method to take the incoming report from teh IRIG information
     * @param report the return value for the function
     * @return report as map and sorted report based on the strings
     */
    private  Map<FIELDS, ArrayList<String>> splitReport(ArrayList<String> report)
    {
        ArrayList<String> content = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> warnings = new ArrayList<>();

        StringBuilder sb = new StringBuilder();


        // A line starting "|!" is a warning. A line starting "|" begins a new title and flushes
        // the body gathered so far. Lines starting "-" or "(" add to the body. Any other line is
        // kept only if a body has already begun. Example: ["|Frame", "-a", "(b"] gives titles
        // ["Frame", "WARNINGS"] and content ["a\r\n(b"].
        for (int i = 0; i < report.size(); i++) {
            //pull out the header information and add to the title string
            if (!report.get(i).isEmpty()) {

                if (report.get(i).charAt(0) == '|') {
                    if(report.get(i).charAt(1) == '!')
                    {
                        //create a separate data set for the incoming warnings
                        warnings.add(report.get(i).substring(2).trim());
                    }
                    else {
                        // A title whose body is empty gets an empty content entry, so titles and
                        // content pair one to one.
                        if (sb.length() != 0 || titles.size() > content.size()) {
                            content.add(sb.toString().trim());
                            sb.setLength(0);
                        }
                        titles.add(report.get(i).substring(1).trim());
                    }
                }
                //dash line for the report
                else if (report.get(i).charAt(0) == '-') {
                    sb.append(report.get(i).substring(1).trim());
                    sb.append("\r\n");
                }
                //this is the report body
                else if (report.get(i).charAt(0) == '(') {

                    boolean replace = false;
                    //just convert the below check into a sublist and remove the one item seems way faster
                    for(int j = 0; j < warnings.size(); j++)
                    {
                        // Every matching warning gets the line appended, and the line then stays
                        // out of the body.
                        if(warnings.get(j).contains("POLARITY INVERTED"))
                        {
                            String temp = warnings.get(j) + "\r\n" + report.get(i).trim();

                            warnings.remove(j);
                            warnings.add(j,temp);
                            replace = true;
                        }
                    }

                    if (!replace) {
                        sb.append(report.get(i).trim());
                        sb.append("\r\n");
                    }
                }
                //catch edge case
                else {
                    if(!sb.toString().isEmpty()) {
                        sb.append(report.get(i).trim());
                        sb.append("\r\n");
                    }
                }

            }
        }

        if(!(sb.toString().isEmpty()) || titles.size() > content.size())
        {
            content.add(sb.toString().trim());
        }

        Map<FIELDS, ArrayList<String>> contentMap = new HashMap<>();

        //move all of the warnings back into reportlist
        titles.add("WARNINGS");
        // The warnings follow all the section bodies, joined into the one body of the single
        // "WARNINGS" title.
        if (!warnings.isEmpty()) {
            content.add(TextUtils.join("\r\n", warnings));
        }

        //set the lists into the proper objects
        contentMap.put(FIELDS.TITLES, titles);
        contentMap.put(FIELDS.CONTENT, content);
        contentMap.put(FIELDS.WARNINGS, warnings);

        return contentMap;
    }

    /**
     * getter for the module data of the current graph
     * @return the current datapoints being display by the graph
     */
    public ArrayList<double[]> getData()
    {
        // graph is null until onCreate has built it from the arguments or onCreateView has found
        // it by tag.
        return graph.getDataSet(graph.dataSet1);
    }

    /**
     * This is the ID of the current display
     * @return the mID integer value
     */
    public int getID()
    {
        return  mID;
    }

    /**
     * Getter for the mid capture image
     * @return the current bitmap of the graph
     */
    public Bitmap getImage()
    {
        //retrieve the pictures of the graph
        return graph.getBitmap();
    }
    /**
     * Getter function for the report
     * @return the report list
     */
    public ArrayList<String> getReport()
    {
        ArrayList<String> report = new ArrayList<>();

        // Stops at the shorter list, so any entries beyond the paired ones are left out of the
        // report.
        for(int i = 0; i < reportMap.get(FIELDS.TITLES).size() && i < reportMap.get(FIELDS.CONTENT).size(); i++)
        {
            report.add(reportMap.get(FIELDS.TITLES).get(i) + "\r\n\r\n");
            report.add(reportMap.get(FIELDS.CONTENT).get(i) + "\r\n\r\n");
        }

        return  report;
    }

    /**
     * Open a report list section to give the user some more information
     */
    private class SingleCaptureFABClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Clean up the duplicate fragment
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // The tag includes mID so each capture's popup is found on its own. This removal is
            // committed before the new popup is shown, in the child manager that shows it, whose
            // back stack Back in the activity leaves alone.
            Fragment prev = getChildFragmentManager().findFragmentByTag((KEY_LIST + String.valueOf(mID)));
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            ft.commit();

            // Fragment to create the list view of information
            ReportPopUp newFragment = ReportPopUp.newInstance(getContext(),
                    reportMap.get(FIELDS.TITLES),
                    reportMap.get(FIELDS.CONTENT));
            newFragment.show(getChildFragmentManager().beginTransaction(), (KEY_LIST + String.valueOf(mID)));

        }
    }
}
