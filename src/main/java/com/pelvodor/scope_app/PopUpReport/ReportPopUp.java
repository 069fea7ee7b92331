/*
 * Shows a report as a dialog list of heading and text pairs. newInstance stores the two string
 * lists in the fragment arguments. onCreateDialog pairs them by index into ReportItem objects and
 * lists them through ReportAdapter. The list sits under a custom title view whose close button
 * dismisses the dialog.
 */
package com.pelvodor.scope_app.PopUpReport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;

import com.pelvodor.scope_app.R;

import java.util.ArrayList;
import java.util.List;

public class ReportPopUp extends DialogFragment {

    private static final String ARGS_HEADER = "report_header";

    private static final String ARGS_CONTENT = "report_content";

    public interface onCLickListners {
        void onCloseClick();
    }

    public ReportPopUp() {

    }

    /**
     * Build the dialog with this factory so that both lists go into the arguments bundle, which
     * the framework keeps when it recreates the fragment.
     */
    public static ReportPopUp newInstance(Context context, ArrayList<String> header, ArrayList<String> description) {

        ReportPopUp f = new ReportPopUp();

        Bundle args = new Bundle();
        args.putStringArrayList(ARGS_HEADER, header);
        args.putStringArrayList(ARGS_CONTENT, description);

        f.setArguments(args);
        // The context is not kept: onCreateDialog gives the adapter the activity the dialog is
        // shown in, which is also the one it is restored in.
        return f;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.report_dialog_layout, null);
        builder.setCustomTitle(v);
        ArrayList<String> header;
        ArrayList<String> content;

        Bundle args = getArguments();
        if (args != null) {

            header = args.getStringArrayList(ARGS_HEADER);
            content = args.getStringArrayList(ARGS_CONTENT);

        } else {
            // Used only when no arguments were set, reading the same keys from the saved state.
            header = savedInstanceState.getStringArrayList(ARGS_HEADER);
            content = savedInstanceState.getStringArrayList(ARGS_CONTENT);
        }


        List<ReportItem> report = new ArrayList<>();

        // Pairing stops at the shorter list, so three headings with two descriptions give two
        // rows, and the third heading is dropped.
        for (int i = 0; i < header.size() && i < content.size(); i++) {
            report.add(new ReportItem(header.get(i), content.get(i)));
        }

        ReportAdapter adapter = new ReportAdapter(getActivity(), report);

        builder
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


        // The close button lives in the custom title view, so it stays above the list rather than
        // scrolling with the rows.
        ImageButton bt = v.findViewById(R.id.closeReportButton);

        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReportPopUp.this.dismiss();
            }
        });

        Dialog dialog = builder.create();
        // Tapping outside the dialog dismisses it as well as the close button.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }


}
