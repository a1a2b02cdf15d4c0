/*
 * Checks that NFC is switched on. After a start-up animation, a delayed message reads the default
 * adapter's state on the UI thread. The test then either presses the host activity's OK button
 * itself or asks the user to open NFC settings or give up. onResume starts each check, and onPause
 * drops pending messages and sets a pause flag that keeps queued button presses from firing. Both
 * automatic presses go through the host's testOk and testFailed buttons, which are looked up again
 * on each use.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;
import com.velnenor.androidapp.diagnostics.views.ProgressWheel;

/**
 * This test checks the state of NFC.
 */
public class NfcTest extends AbstractTest {

    protected static final int NFCTEST_STATE_NOT_SUPPORTED = 0;

    protected static final int NFCTEST_STATE_TURNED_OFF = 1;

    protected static final int NFCTEST_STATE_TURNED_ON = 2;

    /**
     * Message code posted to mNfcSwitchHandler. Any other code makes the handler treat NFC as not
     * required, so the check fails without recording an error id.
     */
    protected static final int NFCTEST_ENABLE = 1;

    protected static final int NFCTEST_DISABLE = 2;

    /**
     * Delay in milliseconds, used twice: before the state is read and again before OK is pressed.
     * A passing run therefore ends about 4000 ms after onResume.
     */
    protected static final long NFCTEST_PRINTOUT_TIMEOUT = 2000;

    private ProgressWheel mProgressWheel;

    private TextView mText1TextView;

    private TextView mText2TextView;

    private Button mNextButton;

    private LinearLayout mNextLayout;

    /**
     * String id reported by getErrorStringId. It stays 0 unless a check finds an adapter that is
     * switched off.
     */
    private int mErrorId = 0;

    /**
     * Set at the end of onPause and cleared in onResume. The button handlers press nothing while
     * it is set.
     */
    private boolean mIsPaused = false;

    private Button mYesButton;

    private Button mNoButton;

    private NfcAdapter mNfcAdapter = null;

    private AlertDialog mAlertDialog = null;

    /**
     * Task from the latest turnConfirmNfc call. It is cancelled in onPause and when a check fails.
     */
    private AsyncTask<Void, Void, Void> mTurnOnTask = null;

    private LinearLayout mButtonBar = null;

    private NfcManager mNfcManager = null;

    /**
     * @see AbstractTest#AbstractTest
     */
    protected NfcTest(final DetailViewActivity parentActivity,
            final TestResources testResources) {
        super(parentActivity, testResources);
    }

    @Override
    public int getTestContentViewResourceId(final Context context) {
        return R.layout.test_default_progress;
    }

    @Override
    public void bindView(final Context context, final View view) {
        super.bindView(context, view);
        // The wheel, texts and image live in this test's own view, while the buttons and button
        // bars belong to the host activity and are looked up there.
        mProgressWheel =
                (ProgressWheel) view.findViewById(R.id.progressBar);
        mText1TextView = (TextView) view.findViewById(R.id.testText1TextView);
        mText1TextView.setText(context.getString(
                R.string.starting_nfc));
        mText2TextView = (TextView) view.findViewById(R.id.testText2TextView);

        mYesButton = (Button) mParentActivity.findViewById(R.id.testOk);
        mNoButton = (Button) mParentActivity.findViewById(R.id.testFailed);
        mNextButton = (Button) mParentActivity.findViewById(
                R.id.testButtonNext);
        mButtonBar = (LinearLayout) mParentActivity.findViewById(R.id.buttonBar);
        mButtonBar.setVisibility(View.INVISIBLE);
        mNextLayout = (LinearLayout) mParentActivity
                .findViewById(R.id.testDisplayButtonBar);
        // Both bars stay hidden while checking; in this class only onTestEnded shows the next bar
        // again, after a timeout.
        mNextLayout.setVisibility(View.INVISIBLE);
        mProgressWheel.setSrcImageId(R.drawable.nfc_large_multilayer);
        mProgressWheel.setBarColor(Colorize.getAccentColor(mParentActivity));
        mButtonBar.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.VISIBLE);
        mProgressWheel.spin();
        mText1TextView.setText(mParentActivity.getString(R.string.starting_nfc));
    }

    @Override
    public void onResume(final Context context, final long startTime) {

        mProgressWheel.setVisibility(View.VISIBLE);
        mProgressWheel.setColorized(false);
        mProgressWheel.invalidate();
        mProgressWheel.setDelayMillis(75);

        mIsPaused = false;
        // A null manager means the NFC system service is not available, so the user is asked
        // straight away instead of a check being scheduled.
        mNfcManager = (NfcManager)context.getSystemService(Context.NFC_SERVICE);
        if (mNfcManager == null) {
            showDialog();
        } else {
            // A dialog left open from an earlier run, for example before the user went to
            // settings, is closed before checking again.
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
            turnConfirmNfc();
        }
        super.onResume(context, startTime);
    }

    /**
     * Check the result of the test.
     *
     * @return Result of test. True is return to indicate successfully test.
     */
    private boolean checkResult(final boolean isNfcEnabled,
            final boolean shouldBeOn) {
        // Example: an adapter that is found but off gives (false, true), which stores the failure
        // id and returns false. No adapter gives (false, false), which returns false without
        // storing an id.
        if (!isNfcEnabled && shouldBeOn) {
            mErrorId = R.string.test_nfc_result_failed;
        }
        return isNfcEnabled;
    }

    /**
     * Asks the user to open the system NFC settings or to give up. Ignore leads to a press of the
     * host's failed button through mNoButtonHandler, while Settings only leaves for the settings
     * screen, and the next onResume checks again.
     */
    private void showDialog() {
        // Guards against stacking a second dialog when one is already on screen.
        if (mAlertDialog == null || mAlertDialog != null && !mAlertDialog.isShowing()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mParentActivity);
            dialogBuilder.setTitle(R.string.request_nfc_header);
            dialogBuilder.setMessage(R.string.request_nfc_info);
            dialogBuilder.setPositiveButton(mParentActivity.getString(R.string.settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent myIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
                            mParentActivity.startActivity(myIntent);
                        }
                    });
            dialogBuilder.setNegativeButton(mParentActivity.getString(R.string.ignore),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            mNoButtonHandler.sendEmptyMessage(0);
                        }
                    });
            mAlertDialog = dialogBuilder.create();
            // Not cancelable, so Back cannot close the dialog without a choice.
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();
        }
    }

    /**
     * The background task only schedules the delayed check; the adapter is read later on the UI
     * thread inside mNfcSwitchHandler.
     */
    private void turnConfirmNfc() {
        mTurnOnTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                mNfcSwitchHandler.sendEmptyMessageDelayed(NFCTEST_ENABLE, NFCTEST_PRINTOUT_TIMEOUT);
                return null;
            }

            @Override
            protected void onPostExecute(Void arg) {
            }
        }.execute();
    }

    /**
     * Presses the host's OK button. The button is looked up again because resetTest clears the
     * field, and nothing is pressed once onPause has set the pause flag.
     */
    private Handler mYesButtonHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            mParentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mYesButton = (Button) mParentActivity.findViewById(R.id.testOk);
                    if (mYesButton != null && !mIsPaused) {
                        mYesButton.performClick();
                    }
                }
            });
        }
    };
    /**
     * Presses the host's failed button when the user picks Ignore, under the same lookup and pause
     * rules as the OK handler.
     */
    private Handler mNoButtonHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            mParentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mNoButton =
                            (Button) mParentActivity.findViewById(R.id.testFailed);
                    if (mNoButton != null && !mIsPaused) {
                        mNoButton.performClick();
                    }

                }
            });
        }
    };

    /**
     * Handles the message from turnConfirmNfc: either schedules the OK press or cancels the task
     * and shows the settings dialog.
     */
    private Handler mNfcSwitchHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            final int what = msg.what;
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NfcManager nfcManager = (NfcManager) mParentActivity
                            .getSystemService(Context.NFC_SERVICE);
                    mNfcAdapter = nfcManager.getDefaultAdapter();
                    boolean nfcOn = false;
                    boolean shouldBeOn = false;
                    // Without an adapter both flags stay false, so the check fails and shows the
                    // dialog without setting an error id.
                    if (mNfcAdapter != null) {
                        if (what == NFCTEST_ENABLE) {
                            shouldBeOn = true;
                            nfcOn = mNfcAdapter.isEnabled();
                        }
                    }
                    if (!checkResult(nfcOn, shouldBeOn)) {
                        mTurnOnTask.cancel(true);
                        showDialog();
                    } else {
                        // OK is pressed only after a second delay, and onPause removes this
                        // message if the test is paused first.
                        mYesButtonHandler.sendEmptyMessageDelayed(0,
                                NFCTEST_PRINTOUT_TIMEOUT);
                    }
                }
            });
        }
    };

    /**
     * Only a timeout changes anything: the wheel stops at zero, the failure text shows, and the
     * next bar's button becomes a Done button that presses the host's failed button.
     */
    protected void onTestEnded(final boolean timedOut) {
        if (timedOut) {
            mText2TextView.setText(R.string.test_nfc_result_failed);
            mNextLayout.setVisibility(View.VISIBLE);
            mProgressWheel.stopSpinning();
            mProgressWheel.setProgress(0);
            mNextButton.setText(mParentActivity.getString(R.string.test_done_done));
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up again since resetTest may have cleared the field.
                    mNoButton = (Button) mParentActivity.findViewById(R.id.testFailed);
                    mNoButton.performClick();
                }
            });
        }

    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.androidapp.diagnostics.tests.ITest#getName()
     */
    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.nfc);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velnenor.androidapp.diagnostics.tests.ITest#getErrorStringId()
     */
    @Override
    public int getErrorStringId() {
        return mErrorId;
    }

    @Override
    public void onPause() {
        // Drops a pending state check and a pending OK click, so neither runs after the pause;
        // onResume checks again and queues a new click.
        mNfcSwitchHandler.removeMessages(NFCTEST_ENABLE);
        mYesButtonHandler.removeMessages(0);
        if (mTurnOnTask != null) {
            // cancel(false) does not interrupt a running doInBackground; the pending check message
            // was already removed above.
            mTurnOnTask.cancel(false);
        }
        mProgressWheel.stopSpinning();
        super.onPause();
        // Set last, after the superclass pause, so any runnable already queued by a handler sees
        // it and presses nothing.
        mIsPaused = true;
    }

    @Override
    public void resetTest() {
        // The handlers and the timeout click look their buttons up again, so they do not rely on
        // these cleared fields.
        mText1TextView = null;
        mYesButton = null;
        mNoButton = null;
    }
}
