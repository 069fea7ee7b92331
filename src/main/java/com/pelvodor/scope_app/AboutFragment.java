package com.pelvodor.scope_app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvodor.scope_app.AdditionalFragments.RegisterDialogFragment;

/**
 * The about fragment card display asking or two main questions
 *      1) Contract us or check out the site
 *      2) Register for an account
 *
 *      Has 2 components the large display information above and the register button for the dialog
 */
public class AboutFragment extends Fragment{
    /**
     * Assigned in onCreateView before any listener is set, so the click handlers below can use it
     * without a null check.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // attachToRoot is false because the container adds the returned view itself.
        View v = inflater.inflate(R.layout.company_about_display, container, false);

        // Set up the buttons for the redirecting link
        // Sales contact us
        Button salesLink = v.findViewById(R.id.aboutSalesLink);
        // Support question link
        Button supportLink = v.findViewById(R.id.aboutSupportLink);
        // IRIG link
        Button analyzerLink = v.findViewById(R.id.aboutIRIGLink);

        TextView fwVersion = v.findViewById(R.id.aboutFrimwareVersion);
        fwVersion.setText(BuildConfig.VERSION_NAME + "." + String.valueOf(BuildConfig.VERSION_CODE));

        //Sales link listener
        salesLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Implicit call to the browser to open the URL
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/contact-us/"));
                // If no installed app can open the URL, startActivity throws and the analytics
                // event below is not logged.
                startActivity(browserIntent);

                Bundle bundle = new Bundle();
                bundle.putString("ITEM_NAME", "Contact Us Link Click");
                bundle.putString("ITEM_ID", "Contact Us Link Click");
                // ITEM_NAME and ITEM_ID carry the same label; the event name is what tells the
                // three links apart in analytics.
                mFirebaseAnalytics.logEvent("contact_link_click", bundle);
            }
        });

        //Support link listener
        supportLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Implicit call to the browser to open the URL
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/support/"));
                startActivity(browserIntent);

                Bundle bundle = new Bundle();
                bundle.putString("ITEM_NAME", "Support Link Click");
                bundle.putString("ITEM_ID", "support Link Click");
                mFirebaseAnalytics.logEvent("support_link_click", bundle);
            }
        });

        //IRIG link listener
        analyzerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Implicit call to the browser to open the URL
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/power/irigb-analyzer/"));
                startActivity(browserIntent);

                Bundle bundle = new Bundle();
                bundle.putString("ITEM_NAME", "Analyzer Link Click");
                bundle.putString("ITEM_ID", "Analyzer Link Click");
                mFirebaseAnalytics.logEvent("analyzer_link_click", bundle);
            }
        });

        Button registerButton = v.findViewById(R.id.aboutRegisterButton);

        // Display the register dialog to collect registration information
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clean up the duplicate fragment
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                // Looks up the same tag, in the same manager, that show uses below.
                Fragment prev = getChildFragmentManager().findFragmentByTag("RegisterForm");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Fragment to create the registration form information
                RegisterDialogFragment registerForm = new RegisterDialogFragment();
                // show adds the form to the removal above and commits them together under the tag
                // "RegisterForm".
                registerForm.show(ft, "RegisterForm");

                Bundle bundle = new Bundle();
                bundle.putString("ITEM_NAME", "Register Button Click");
                bundle.putString("ITEM_ID", "Register Button Click");
                mFirebaseAnalytics.logEvent("register_button_click", bundle);

            }
        });

        return v;
    }

}
