/*
 * Shows a non-cancelable dialog asking the user to allow the access one diagnostic test needs,
 * then reports the answer. onCreateDialog reads a test id and a request type code from the
 * arguments, picks the message for that test, and builds Allow and Cancel buttons. Allow first
 * records the grant through the CTA singleton. Both buttons then call the listener with true or
 * false and the same two codes. The listener must be set with setDialogCloseListener before a
 * button is pressed, and it is cleared after one call, so it fires at most once.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.listeners.OnCTADialogCloseListener;
import com.velnenor.androidapp.diagnostics.utilities.CTA;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;

public class CTANotAgreedShowDialog extends DialogFragment{
    private OnCTADialogCloseListener mDialogCloseListener;
    /**
     * Resource id of the test that asked for access; it selects both the message shown and which
     * grant Allow records.
     */
    private int mTestId;
    /**
     * Passed back unchanged to the listener so the caller can match the answer to its own request.
     */
    private int mRequestTypeCode;

    public static CTANotAgreedShowDialog newInstance (){
        return new CTANotAgreedShowDialog();
    }

    @Override        
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays empty for an id that no case matches, so the dialog then shows only the title and
        // buttons.
        String specificMessage = "";
        Bundle bundle = this.getArguments();
        // Without arguments, both fields keep their current values, which are zero on a new
        // instance.
        if (bundle != null) {
            mTestId = bundle.getInt("ctaTestId");
            mRequestTypeCode = bundle.getInt("ctaRequestTypeCode");
        }
        switch (mTestId){
            case R.id.test_gps:
                specificMessage = getString(R.string.cta_gps_test);
                break;
            case R.id.test_camera:
                specificMessage = getString(R.string.cta_camera_test);
                break;
            case R.id.test_microphone:
                specificMessage = getString(R.string.cta_microphone_test);
                break;
            case R.id.test_front_camera:
                specificMessage = getString(R.string.cta_front_camera_test);
                break;
            default:
                break;
        }

        AlertDialog dlgAlert = new AlertDialog.Builder(getActivity())
         .setTitle(getResources().getString(R.string.allow_access))
         .setMessage(specificMessage)
         .setPositiveButton(getResources().getString(R.string.allow), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
              GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                      "Xperia Diagnostics",
                      "CTA dialog request user permission because user has not agrred to it before",
                      "Allowed", null);
              // The grant is stored before the listener runs, so a callback that reads the CTA
              // state already sees the access allowed.
              updateAgreement();
              if (mDialogCloseListener != null) {
                  mDialogCloseListener.onCTADialogClose(true, mTestId, mRequestTypeCode);
                  // Clearing the reference makes any later click skip the callback and stops the
                  // dialog from holding the caller.
                  mDialogCloseListener = null;
              }
          }
         })
         .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
              GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                      "Xperia Diagnostics",
                      "CTA dialog request user permission because user has not agrred to it before",
                      "Canceled", null);
              if (mDialogCloseListener != null) {
                  mDialogCloseListener.onCTADialogClose(false, mTestId, mRequestTypeCode);
                  mDialogCloseListener = null;
              }
             }
         })
         .create();

        // Push AppView
        GaGtmUtils.pushAppView(getActivity().getApplicationContext(),
                "CTA dialog request user permission because user has not agrred to it before");
        // Back and outside touches cannot close the dialog. It only closes through Allow or
        // Cancel, and so the listener always receives a result. The fragment's own flag is the one
        // it applies to its dialog.
        setCancelable(false);
        dlgAlert.setCanceledOnTouchOutside(false);
        return dlgAlert; 
    } 

    public void setDialogCloseListener(OnCTADialogCloseListener listener) {
        mDialogCloseListener = listener;
    }

    /**
     * Maps the test id to one stored grant. Both camera tests set the same picture grant, so
     * allowing either one also covers the other. Unknown ids store nothing.
     */
    private void updateAgreement(){
        CTA cta = CTA.getInstance(getActivity());
        switch (mTestId){
            case R.id.test_gps:
                cta.setRetrieveLocationInfoGranted(true);
                break;
            case R.id.test_camera:
                cta.setTakePicturesGranted(true);
                break;
            case R.id.test_microphone:
                cta.setRecordAudioGranted(true);
                break;
            case R.id.test_front_camera:
                cta.setTakePicturesGranted(true);
                break;
            default:
                break;
        }
    }
}
