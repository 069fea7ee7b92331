/*
 * Shows a registration form with five text fields. On OK, it turns their text into a plain-text
 * email and hands it to any app able to send it. The EditText fields are kept as members because
 * the OK handler reads them after the dialog has been built. After the send attempt, the host
 * activity, which must implement RegisterActions, is told through emailSent. Cancel or tapping
 * outside just closes the dialog.
 */
package com.pelvodor.scope_app.AdditionalFragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvodor.scope_app.R;

public class RegisterDialogFragment extends DialogFragment {

    private EditText editName, editCompany, editPhone, editCountry, editSerialNum;
    private RegisterActions mListner;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.register_form, null);

        editName = v.findViewById(R.id.registerNameEdt);
        editCompany = v.findViewById(R.id.registerCompanyEdt);
        editPhone = v.findViewById(R.id.registerPhoneEdt);
        editCountry = v.findViewById(R.id.registerCountryEdt);
        editSerialNum = v.findViewById(R.id.registerSerNumEdt);

        TextInputLayout nameLayout = v.findViewById(R.id.registerHintNameLayout);
        TextInputLayout companyLayout = v.findViewById(R.id.registerHintCompanyLayout);
        TextInputLayout phoneLayout = v.findViewById(R.id.registerHintPhoneLayout);
        TextInputLayout countryLayout = v.findViewById(R.id.registerHintCountryLayout);
        TextInputLayout serialNumLayout = v.findViewById(R.id.registerHintSerialNumLayout);

        // Hints go on the TextInputLayout wrappers rather than on the EditText fields, so each
        // wrapper shows and places its own hint.
        nameLayout.setHint(getResources().getText(R.string.reg_hint_name));
        companyLayout.setHint(getResources().getText(R.string.reg_hint_company));
        phoneLayout.setHint(getResources().getText(R.string.reg_hint_phone));
        countryLayout.setHint(getResources().getText(R.string.reg_hint_country));
        serialNumLayout.setHint(getResources().getString(R.string.reg_hint_serial_num));

        builder.setView(v).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = editName.getText().toString();
                String serialNum = editSerialNum.getText().toString();
                String company = editCompany.getText().toString();
                String phone = editPhone.getText().toString();
                String country = editCountry.getText().toString();

                String details = "";
                String emailToSend = "information@examplecorp.example";

                // One value per line in a fixed order: name, serial number, company, phone,
                // country. With name "Ann" and serial "42", the block starts "Ann\n42\n". An empty
                // field still gives an empty line, so the order is kept.
                details += name + "\n" + serialNum + "\n" + company + "\n" + phone + "\n" + country + "\n";

                // ACTION_SEND with type text/plain lets the system offer any app that accepts
                // shared text. The recipient goes in EXTRA_EMAIL as a String array, the form that
                // extra expects.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailToSend});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Register me for ScopeApp");

                String emailBody = "Dear Examplecorp \n\nPlease register me for further support and information on ScoopeApp.\nMy details are:\n";
                emailBody = emailBody.concat(details);
                // The body ends with a sign-off followed by the name typed in the form.
                emailBody = emailBody.concat("\nThanks\n" + name);

                emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // intent, and the toast reports that case instead of letting the exception escape.
                try {
                    startActivity(emailIntent);

                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

                // Reached whether or not an app was started, so the host is told after the
                // attempt, not after a confirmed send.
                mListner.emailSent();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The title is set on the built dialog from a string resource rather than through the
        // builder.
        dialog.setTitle(R.string.reg_box_title);
        return dialog;

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time with a message naming the activity when it does not implement
            // RegisterActions.
            mListner = (RegisterActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement RegisterActions");
        }
    }

    /**
     * Single callback to the host activity, run after the OK button's email attempt.
     */
    public interface RegisterActions {
        void emailSent();
    }
}
