/*
 * Collects the user's consent for the access that tests need (Wi-Fi and mobile data, audio
 * recording, pictures and location) plus whether to remember these choices, and stores them
 * through the CTA singleton. onCreateDialog picks one of two builders from the enable_send_data
 * resource. With the flag set, the dialog adds the data disclaimer and an agreement box that is
 * saved to shared preferences, and it posts device facts on Next. Without it, the data parts are
 * hidden and only OK is offered. Both builders set aboutFunctionValidationToolShown as soon as the
 * dialog is built, set appActive on confirm and notify the OnDataAgreementDialogCloseListener
 * once.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.listeners.OnDataAgreementDialogCloseListener;
import com.velnenor.androidapp.diagnostics.report.ReportContent;
import com.velnenor.androidapp.diagnostics.utilities.CTA;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;

/**
 * CTA Data Agreement Dialog requests users agreements that allow the app to run tests
 */
public class CTADataAgreementDialog extends DialogFragment {

    /**
     * Seeds the agreement checkbox and is written out in onSaveInstanceState under the key
     * dataAgreementIsChecked.
     */
    private boolean mConsentChecked;

    /**
     * Called when the positive button is pressed and then cleared; it is not kept in the saved
     * state, so a recreated dialog needs it set again.
     */
    private OnDataAgreementDialogCloseListener mDialogCloseListener;

    /**
     * True when the startFromOptionsMenu argument asks the dialog to show the current CTA choices;
     * false gives fresh defaults with every access box checked.
     */
    private boolean mStartFromOptionsMenu;

    /**
     * Create a new instance of CTADataAgreementDialog.
     * @return CTADataAgreementDialog instance
     */
    public static CTADataAgreementDialog newInstance() {
        return new CTADataAgreementDialog();
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment after a
     * configuration change.
     */
    public CTADataAgreementDialog() {
        mConsentChecked = false;
        mStartFromOptionsMenu = false;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();

        if (bundle != null) {
            // A missing key reads as false.
            mStartFromOptionsMenu = bundle.getBoolean("startFromOptionsMenu");
        }

        if(savedInstanceState != null) {
            mConsentChecked = savedInstanceState.getBoolean("dataAgreementIsChecked");
        }

        AlertDialog dlgAlert;
        // The resource flag is checked each time the dialog is built; both variants inflate the
        // same layout and differ in which views are hidden and which preferences are written.
        if (!getResources().getBoolean(R.bool.enable_send_data)) {
            dlgAlert = createCTADialogWithoutDataDisclaimer();
        } else {
            dlgAlert = createCTADialogWithDataDisclaimer();
        }

        // Logged as a screen view each time the dialog is built.
        GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "Sending CTA Data Agreement Dialog");
        return dlgAlert;
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // DialogFragment applies its own cancelable flag to the dialog when it sets it up, which
        // overrides the builder's setCancelable(false); setting it again here keeps Back from
        // closing the dialog.
        if (dialog != null) {
            dialog.setCancelable(false);
        }
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved so that onCreateDialog can read it back from savedInstanceState.
        savedInstanceState.putBoolean("dataAgreementIsChecked", mConsentChecked);
    }

    /**
     * Set a listener for when the dialog is closed by the user
     * @param onDataAgreementDialogCloseListener the listener to set
     */
    public void setCTADataAgreementDialogCloseListener(final OnDataAgreementDialogCloseListener onDataAgreementDialogCloseListener) {
        mDialogCloseListener = onDataAgreementDialogCloseListener;
    }

    /**
     * Function to create CTA dialog with data disclaimer
     * @return AlertDialog with necessary user options
     */
    private AlertDialog createCTADialogWithDataDisclaimer() {
        // This builder makes the variant with the data disclaimer; userAgreedToSendData defaults
        // to false when it has never been stored.
        final SharedPreferences prefs =
                getActivity().getSharedPreferences("prefs", Activity.MODE_PRIVATE);
        final boolean agreedToSendData = prefs.getBoolean("userAgreedToSendData", false);

        final CTA cta = CTA.getInstance(this.getActivity());

        SharedPreferences.Editor editor = prefs.edit();
        // Written as soon as the dialog is built, before the user answers; commit() writes
        // synchronously on the calling thread.
        editor.putBoolean("aboutFunctionValidationToolShown", true);
        editor.commit();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.disclaimer_dlg_cta, null);
        mConsentChecked = agreedToSendData;
        final CheckBox wifiAndMobileDataCheckBox = (CheckBox) dialoglayout.findViewById(R.id.cta_wifi_mobile_data_checkbox);
        final CheckBox recordAudioCheckBox = (CheckBox) dialoglayout.findViewById(R.id.cta_record_audio_checkbox);
        final CheckBox takePicturesCheckBox = (CheckBox) dialoglayout.findViewById(R.id.cta_take_pictures_checkbox);
        final CheckBox retrieveLocationInfoCheckBox = (CheckBox) dialoglayout.findViewById(R.id.cta_retrieve_location_checkbox);
        final CheckBox rememberSelectionsCheckBox = (CheckBox) dialoglayout.findViewById(R.id.cta_remember_selection_checkbox);
        final CheckBox agreeToTermsCheckBox = (CheckBox) dialoglayout.findViewById(R.id.agree_checkbox);
        final TextView disclaimer = (TextView) dialoglayout.findViewById(R.id.disclaimer_message);
        // LinkMovementMethod makes links in the disclaimer text respond to taps.
        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());

        // Opened from the options menu, the boxes mirror the stored CTA choices so the user can
        // edit them; otherwise every box starts checked.
        if (mStartFromOptionsMenu) {
            rememberSelectionsCheckBox.setChecked(cta.getRememberThisSelection());
            wifiAndMobileDataCheckBox.setChecked(cta.getUseWifiMobileDataGranted());
            recordAudioCheckBox.setChecked(cta.getRecordAudioGranted());
            takePicturesCheckBox.setChecked(cta.getTakePicturesGranted());
            retrieveLocationInfoCheckBox.setChecked(cta.getRetrieveLocationInfoGranted());
        } else {
            rememberSelectionsCheckBox.setChecked(true);
            wifiAndMobileDataCheckBox.setChecked(true);
            recordAudioCheckBox.setChecked(true);
            takePicturesCheckBox.setChecked(true);
            retrieveLocationInfoCheckBox.setChecked(true);
        }
        // The agreement box follows the stored consent, not the all-checked default, so on a first
        // run it starts unchecked.
        agreeToTermsCheckBox.setChecked(mConsentChecked);

        final Context context = getActivity().getApplicationContext();
        // The dialog has only a positive button and cannot be cancelled, so the user leaves it by
        // pressing Next.
        AlertDialog dlgAlert = new AlertDialog.Builder(getActivity())
            .setTitle(getResources().getString(R.string.diagnostics)).setView(dialoglayout)
            .setCancelable(false)
            .setPositiveButton(getResources().getString(R.string.next), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    // Checkbox states are read only at click time; toggling a box changes nothing
                    // in CTA until Next is pressed.
                    cta.setRememberThisSelection(rememberSelectionsCheckBox.isChecked());
                    cta.setUseWifiMobileDataGranted(wifiAndMobileDataCheckBox.isChecked());
                    cta.setRecordAudioGranted(recordAudioCheckBox.isChecked());
                    cta.setTakePicturesGranted(takePicturesCheckBox.isChecked());
                    cta.setRetrieveLocationInfoGranted(retrieveLocationInfoCheckBox.isChecked());

                    SharedPreferences.Editor editor = prefs.edit();
                    // The consent value and appActive go through one editor and are committed
                    // together.
                    editor.putBoolean("userAgreedToSendData", agreeToTermsCheckBox.isChecked());
                    editor.putBoolean("appActive", true);
                    editor.commit();

                    new ReportContent(context).postDeviceFacts();

                    // The analytics label records the state of the agreement box as Agreed or
                    // Disagreed.
                    if (agreeToTermsCheckBox.isChecked()) {
                        GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                                                                "Xperia Diagnostics",
                                                                "Sending CTA Data Agreement Dialog",
                                                                "Agreed",
                                                                null);
                    } else {
                        GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                                                                "Xperia Diagnostics",
                                                                "Sending CTA Data Agreement Dialog",
                                                                "Disagreed",
                                                                null);
                    }

                    // The null check followed by clearing makes the close callback fire at most
                    // once.
                    if (mDialogCloseListener != null) {
                        mDialogCloseListener.onDataAgreementClose();
                        mDialogCloseListener = null;
                    }
                }
            })
            .create();

        return dlgAlert;
    }

    /**
     * Function to create CTA dialog without data disclaimer
     * @return AlertDialog with necessary user options
     */
    private AlertDialog createCTADialogWithoutDataDisclaimer() {
        // This builder makes the variant without the data disclaimer: the same layout with the
        // data-related views hidden and an OK button that leaves userAgreedToSendData unchanged.
        final SharedPreferences prefs =
                getActivity().getSharedPreferences("prefs", Activity.MODE_PRIVATE);
        final boolean agreedToSendData = prefs.getBoolean("userAgreedToSendData", false);
        final CTA cta = CTA.getInstance(this.getActivity());

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("aboutFunctionValidationToolShown", true);
        editor.commit();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.disclaimer_dlg_cta, null);
        mConsentChecked = agreedToSendData;
        final CheckBox wifiAndMobileDataCheckBox = (CheckBox) dialoglayout.findViewById(R.id.cta_wifi_mobile_data_checkbox);
        final CheckBox recordAudioCheckBox = (CheckBox) dialoglayout.findViewById(R.id.cta_record_audio_checkbox);
        final CheckBox takePicturesCheckBox = (CheckBox) dialoglayout.findViewById(R.id.cta_take_pictures_checkbox);
        final CheckBox retrieveLocationInfoCheckBox = (CheckBox) dialoglayout.findViewById(R.id.cta_retrieve_location_checkbox);
        final CheckBox rememberSelectionsCheckBox = (CheckBox) dialoglayout.findViewById(R.id.cta_remember_selection_checkbox);
        final View dataUsageView = dialoglayout.findViewById(R.id.app_data_usage);
        final View dataUsageViewDivider = dialoglayout.findViewById(R.id.cta_app_data_usage_divider);
        final TextView description = (TextView) dialoglayout.findViewById(R.id.disclaimer_message);
        // GONE removes these views from the layout pass, so the dialog shrinks to the remaining
        // access boxes.
        description.setVisibility(View.GONE);
        wifiAndMobileDataCheckBox.setVisibility(View.GONE);
        dataUsageView.setVisibility(View.GONE);
        dataUsageViewDivider.setVisibility(View.GONE);

        // Same defaulting rule as the disclaimer variant, minus the hidden Wi-Fi and mobile data
        // box.
        if (mStartFromOptionsMenu) {
            rememberSelectionsCheckBox.setChecked(cta.getRememberThisSelection());
            recordAudioCheckBox.setChecked(cta.getRecordAudioGranted());
            takePicturesCheckBox.setChecked(cta.getTakePicturesGranted());
            retrieveLocationInfoCheckBox.setChecked(cta.getRetrieveLocationInfoGranted());
        } else {
            rememberSelectionsCheckBox.setChecked(true);
            recordAudioCheckBox.setChecked(true);
            takePicturesCheckBox.setChecked(true);
            retrieveLocationInfoCheckBox.setChecked(true);
        }

        // As in the other variant, the single button combined with setCancelable(false) makes OK
        // the way to close the dialog.
        AlertDialog dlgAlert = new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.diagnostics)).setView(dialoglayout)
            .setCancelable(false)
            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    cta.setRememberThisSelection(rememberSelectionsCheckBox.isChecked());
                    cta.setUseWifiMobileDataGranted(wifiAndMobileDataCheckBox.isChecked());
                    cta.setRecordAudioGranted(recordAudioCheckBox.isChecked());
                    cta.setTakePicturesGranted(takePicturesCheckBox.isChecked());
                    cta.setRetrieveLocationInfoGranted(retrieveLocationInfoCheckBox.isChecked());

                    SharedPreferences.Editor innerEditor = prefs.edit();
                    // Only appActive is written here; any stored consent to send data is left as
                    // it was.
                    innerEditor.putBoolean("appActive", true);
                    innerEditor.commit();

                    // Logged with the label OK, since this variant offers no agreement choice.
                    GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                                                            "Xperia Diagnostics",
                                                            "Sending CTA Data Agreement Dialog without data disclaimer",
                                                            "OK",
                                                            null);

                    // Same at-most-once callback as the disclaimer variant.
                    if (mDialogCloseListener != null) {
                        mDialogCloseListener.onDataAgreementClose();
                        mDialogCloseListener = null;
                    }
                }
            })
            .create();

        return dlgAlert;
    }
}
