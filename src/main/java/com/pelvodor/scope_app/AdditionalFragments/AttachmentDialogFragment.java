/*
 * Shows a multi-choice dialog of three attachment kinds, with each item's position matching one of
 * the WAVE_CSV, WAVE_PNG and REPORT_TXT constants. As the user ticks and unticks items, the chosen
 * positions are collected in selectedAttachment, which onCreateDialog resets to empty each time
 * the dialog is built. The host activity must implement onClickListners. OK and Cancel are
 * forwarded to it along with this fragment, so the host can read the choice through
 * getSelectedOptions.
 */
package com.pelvodor.scope_app.AdditionalFragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.pelvodor.scope_app.R;

import java.util.ArrayList;
import java.util.List;

public class AttachmentDialogFragment extends DialogFragment {

    public static final int WAVE_CSV = 0;
    public static final int WAVE_PNG = 1;
    public static final int REPORT_TXT = 2;
    private onClickListners mListner;
    /**
     * Positions of the ticked items in the order they were ticked; for example, ticking PNG and
     * then CSV gives [1, 0].
     */
    private ArrayList<Integer> selectedAttachment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        selectedAttachment = new ArrayList<>();

        List<String> dataList = new ArrayList<>();
        // The order here must stay aligned with WAVE_CSV, WAVE_PNG and REPORT_TXT.
        dataList.add(WAVE_CSV, getString(R.string.attach_waveform_csv));
        dataList.add(WAVE_PNG, getString(R.string.attach_waveform_image));
        dataList.add(REPORT_TXT, getString(R.string.attach_report_csv));

        CharSequence[] options = dataList.toArray(new CharSequence[dataList.size()]);

        // Every item starts unchecked, which matches the empty selection list created above.
        boolean[] checkDefault = new boolean[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            checkDefault[i] = false;
        }

        View v = getActivity().getLayoutInflater().inflate(R.layout.attachment_dialog_title, null);
        builder.setCustomTitle(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListner.onPositiveClick(AttachmentDialogFragment.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListner.onNegativeClick(AttachmentDialogFragment.this);
                    }
                })
                .setMultiChoiceItems(options, checkDefault, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Ticking appends the item's position and unticking removes it: ticking
                        // CSV, ticking REPORT, then unticking CSV leaves [2]. In [2, 0],
                        // lastIndexOf finds CSV at index 1.
                        if (isChecked) {
                            selectedAttachment.add(which);
                        } else if (selectedAttachment.contains(which)) {
                            // Remove by index, not by value
                            selectedAttachment.remove(selectedAttachment.lastIndexOf(which));
                        }
                    }
                });

        TextView title = v.findViewById(R.id.dialogTitleText);
        title.setText(getString(R.string.attach_dialog_title));

        TextView subTitle = v.findViewById(R.id.dialogSubTitleText);
        subTitle.setText(getString(R.string.attach_dialog_subtitle));

        AlertDialog dialog = builder.create();
        // Tapping outside closes the dialog without calling either listener method, since neither
        // button is pressed.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast throws a ClassCastException naming the activity when it does not implement
            // onClickListners, so the error shows up at attach time rather than on the first
            // button press.
            mListner = (onClickListners) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement onClickListners");
        }
    }

    /**
     * Returns the live list, not a copy, so further ticks in an open dialog change the list the
     * caller already holds.
     */
    public ArrayList<Integer> getSelectedOptions() {
        return selectedAttachment;
    }

    /**
     * Callbacks the host activity must provide; both receive the fragment so the selection can be
     * read from it.
     */
    public interface onClickListners {
        void onPositiveClick(AttachmentDialogFragment dialog);
        void onNegativeClick(AttachmentDialogFragment dialog);
    }
}
