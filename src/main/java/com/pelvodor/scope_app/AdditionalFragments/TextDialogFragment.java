/*
 * A dialog with one text field for a file name. The host activity becomes the callback when the
 * fragment attaches. The OK button passes the field's current text to that callback, and Cancel
 * closes the dialog without calling back.
 */
package com.pelvodor.scope_app.AdditionalFragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.pelvodor.scope_app.R;

/**
 * Asks for a file name. OK hands the text to the host through onClickListners.
 */
public class TextDialogFragment extends DialogFragment {

    private onClickListners mListner;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.file_name_dialog, null);
        // Final so that the OK click handler created below can read the field when it is pressed.
        final EditText fileName = v.findViewById(R.id.fileNameEdt);

        builder.setView(v)
                .setTitle(R.string.file_name_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed on as typed, even when empty; the host does any
                        // checking.
                        mListner.onCloseClick(fileName.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement onClickListners, or attaching throws
            // ClassCastException.
            mListner = (onClickListners) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement onClickListners");
        }
    }

    /**
     * The host activity implements this to receive the chosen name.
     */
    public interface onClickListners {
        void onCloseClick(String fileName);
    }
}
