/*
 * Asks the user to allow one test that needs extra access, with a message specific to the
 * Bluetooth or Wi-Fi test id. The caller passes the test id and a request code as arguments and
 * registers an OnCTADialogCloseListener. Each button logs an analytics event through GaGtmUtils,
 * then reports allowed or cancelled to the listener together with both values. Back and outside
 * touches cannot dismiss the dialog, so the two buttons are the way to close it.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.listeners.OnCTADialogCloseListener;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;

/**
 * CTAAlwaysShowDialog dialog which asks if the user accepts the test requested with gives a permission to run the test
 */
public class CTAAlwaysShowDialog extends DialogFragment {
    /**
     * Read from the arguments; without them it stays 0, which matches no case below and leaves the
     * message empty.
     */
    private int mTestId;
    /**
     * Passed back to the listener unchanged, so the caller can tell which request an answer
     * belongs to.
     */
    private int mRequestTypeCode = 0;
    private OnCTADialogCloseListener mDialogCloseListener;

    /**
     * Create a new instance of CTAAlwaysShowDialog.
     * @return CTAAlwaysShowDialog instance
     */
    public static CTAAlwaysShowDialog newInstance() {
        return new CTAAlwaysShowDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        String specificMessage = "";
        Bundle bundle = this.getArguments();

        // Without arguments, both fields keep their current values, which are 0 for a new
        // instance.
        if (bundle != null) {
            mTestId = bundle.getInt("ctaTestId");
            mRequestTypeCode = bundle.getInt("ctaRequestTypeCode");
        }

        // Only these two ids have a message; any other id shows the title and buttons with an
        // empty body.
        switch (mTestId) {
            case R.id.test_bluetooth:
                specificMessage = getString(R.string.cta_bluetooth_test);
                break;
            case R.id.test_wifi:
                specificMessage = getString(R.string.cta_wifi_test);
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
                                                            "CTA dialog always request user permission",
                                                            "Allowed",
                                                            null);

                    // Clearing the listener after the call means one dialog reports at most once,
                    // even if a second click arrives.
                    if (mDialogCloseListener != null) {
                        mDialogCloseListener.onCTADialogClose(true, mTestId, mRequestTypeCode);
                        mDialogCloseListener = null;
                    }
                }
            })
            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                                                            "Xperia Diagnostics",
                                                            "CTA dialog always request user permission",
                                                            "Canceled",
                                                            null);

                    if (mDialogCloseListener != null) {
                        // The cancelled answer carries the same test id and request code as the
                        // allowed one, so the listener tells them apart only by the boolean.
                        mDialogCloseListener.onCTADialogClose(false, mTestId, mRequestTypeCode);
                        mDialogCloseListener = null;
                    }
                }
            })
            .create();

        // Logged as a screen view each time the dialog is built, which includes rebuilding after
        // recreation.
        GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "CTA dialog always request user permission");

        // The fragment applies its own flag to the dialog, so Back is blocked through it.
        setCancelable(false);
        dlgAlert.setCanceledOnTouchOutside(false);

        return dlgAlert;
    }

    /**
     * Set a listener for when the dialog is closed by the user
     * @param onCTADialogCloseListener the listener
     */
    public void setDialogCloseListener(final OnCTADialogCloseListener onCTADialogCloseListener) {
        // The listener is a plain field and is not written to the instance state, so after
        // recreation it is null until set again, and until then the buttons report nothing.
        mDialogCloseListener = onCTADialogCloseListener;
    }
}
