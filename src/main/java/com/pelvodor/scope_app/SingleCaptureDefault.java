package com.pelvodor.scope_app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Class used to wrap the display for a default fragment with text in the single capture section
 */
public class SingleCaptureDefault extends Fragment {
    private static final String KEY_STATE = "bluetooth_display_state";

    private TextView singleDefaultDisplay;

    /**
     * The state goes into the arguments so it is still there when the fragment is recreated;
     * onCreateView reads it back.
     */
    public static SingleCaptureDefault newInstance(Boolean btConnect) {
        SingleCaptureDefault f = new SingleCaptureDefault();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putBoolean(KEY_STATE, btConnect);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.single_capture_default, container, false);
        singleDefaultDisplay = v.findViewById(R.id.singleDispDefaultTitle);
        // Must come after singleDefaultDisplay is assigned, because bluetoothConnected writes to
        // it.
        bluetoothConnected(getArguments().getBoolean(KEY_STATE));
        return v;
    }

    /**
     * Pop the bluetooth  or Capture needed display
     * The parent class updates the state of the bluetooth connection
     * @param connected true if bt is connected in the parent
     */
    public void bluetoothConnected(Boolean connected)
    {
        // The state is kept in the arguments, so a view made later, such as after recreation,
        // shows it too. Without a view yet there is nothing more to set. A null Boolean throws
        // when it is unboxed here.
        getArguments().putBoolean(KEY_STATE, connected);
        if(singleDefaultDisplay == null) {
            return;
        }
        if(connected) {
            singleDefaultDisplay.setText(getResources().getText(R.string.single_capture_default_title));
        }else
        {
            singleDefaultDisplay.setText(getResources().getText(R.string.single_capture_default_btconnect));
        }
    }
}
