/*
 * Asks the user to agree to sending device data, with a checkbox that must be ticked before Agree
 * is enabled. onCreateDialog marks the dialog as shown in the private prefs file and sets the
 * checkbox from saved instance state, or else from the stored agreement. Agree stores the
 * agreement and active flags, then posts device facts through ReportContent. Disagree stores the
 * refusal but still marks the app active. Either button then calls the listener once and clears
 * it. onResume syncs the Agree button with the checkbox, and onSaveInstanceState keeps the
 * checkbox state across recreation.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.listeners.OnDataAgreementDialogCloseListener;
import com.velnenor.androidapp.diagnostics.report.ReportContent;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;

public class DataAgreementDialog extends DialogFragment{
    private OnDataAgreementDialogCloseListener mDataAgreementDialogCloseListener;
    /**
     * Mirrors the checkbox. It drives whether Agree is enabled, and it is the value kept across
     * recreation.
     */
    private boolean mConsentChecked = false;
    private boolean mStartFromOptionsMenu = false;

    public static DataAgreementDialog newInstance (boolean startFromOptionsMenu){
        return new DataAgreementDialog();
    }

    @Override        
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mStartFromOptionsMenu = bundle.getBoolean("startFromOptionsMenu");
        }

        final SharedPreferences prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        final boolean userAgreed = prefs.getBoolean("userAgreedToSendData", false);
        prefs.getBoolean("appActive", false);
        
        // Saved? set initial state to what is stored in prefs (default).
        mConsentChecked = userAgreed;
        if (savedInstanceState != null) {
            // We have saved state, use this consent state to restore state
            mConsentChecked = savedInstanceState.getBoolean("dataAgreementIsChecked");
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Written each time the dialog is built, before the user has answered.
        editor.putBoolean("aboutFunctionValidationToolShown", true);
        editor.commit();

        View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.disclaimer_dlg, null);
        final CheckBox consent = (CheckBox) dialoglayout.findViewById(R.id.disclaimer_checkbox);
        final TextView consentText = (TextView) dialoglayout.findViewById(R.id.disclaimer_i_consent_text);

        consent.setChecked(mConsentChecked);
        
        // Makes the links inside the consent text respond to taps.
        consentText.setMovementMethod(LinkMovementMethod.getInstance());

        final Context context = getActivity().getApplicationContext();
        final AlertDialog dlgAlert = new AlertDialog.Builder(getActivity())
         .setTitle(getResources().getString(R.string.privacy_policy_dialog_title))
         .setView(dialoglayout)
         .setCancelable(false)
         .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
              // If the "I agree" is selected, then post all device facts.
              SharedPreferences.Editor editor = prefs.edit();
              editor.putBoolean("userAgreedToSendData", true);
              editor.putBoolean("appActive", true);
              editor.commit();
              // Device facts are posted only after the agreement has been committed to prefs.
              new ReportContent(context).postDeviceFacts();
              // Push Event
              GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                      "Xperia Diagnostics",
                      "Sending Data Agreement Dialog",
                      "Agreed", null);
              if (mDataAgreementDialogCloseListener != null ) {
                  mDataAgreementDialogCloseListener.onDataAgreementClose();
                  mDataAgreementDialogCloseListener = null;
              }
          }
         })

         .setNegativeButton(getResources().getString(R.string.disagree), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
              // Even negative is a way to store that the user has at least done an action.
              SharedPreferences.Editor editor = prefs.edit();
              editor.putBoolean("userAgreedToSendData", false);
              editor.putBoolean("appActive", true);
              editor.commit();
              // Push Event
              GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                      "Xperia Diagnostics",
                      "Sending Data Agreement Dialog",
                      "Disagreed", null);
              if (mDataAgreementDialogCloseListener != null ) {
                  mDataAgreementDialogCloseListener.onDataAgreementClose();
                  mDataAgreementDialogCloseListener = null;
              }
          }
         })
         .create();

        // Attached after create() because the listener needs the dialog's positive button, and the
        // user can only tick the box once the dialog is showing.
        consent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dlgAlert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isChecked);
                mConsentChecked = isChecked;
            }
        });

        // Push AppView
        GaGtmUtils.pushAppView(getActivity().getApplicationContext(),
                "Sending Data Agreement Dialog");

        return dlgAlert;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dlg = getDialog();
        // The initial enabled state is applied here because the buttons only exist once the dialog
        // is shown. For example, on a first run with nothing stored, Agree starts disabled.
        if (dlg != null) {
            dlg.setCancelable(false);
            ((AlertDialog) dlg).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(mConsentChecked);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreateDialog, where it takes precedence over the stored preference.
        savedInstanceState.putBoolean("dataAgreementIsChecked", mConsentChecked);
    }

    public void setDataAgreementDialogCloseListener(OnDataAgreementDialogCloseListener listener) {
        this.mDataAgreementDialogCloseListener = listener;
    }
}
