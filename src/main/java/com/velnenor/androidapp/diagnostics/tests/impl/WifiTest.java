/*
 * Runs an automatic Wi-Fi toggle check. bindView hides the manual result buttons, starts a
 * spinning progress wheel and launches a background task that flips Wi-Fi off then on, or on then
 * off, depending on its current state. The task only queues messages: mWifiSwitchHandler performs
 * each switch on the UI thread, and a message delayed by twice the timeout clicks Yes to pass the
 * test. A failed switch goes through checkResult, which may record an error string and click No,
 * after which the tasks are cancelled and pending switch and Yes messages are dropped. mIsPaused
 * blocks the automatic clicks while paused.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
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
 * Test that the phone can switch WIFI off and on again.
 */
public class WifiTest extends AbstractTest {

    /**
     * The message codes mWifiSwitchHandler understands; any other code leaves status false and so
     * counts as a failure.
     */
    protected static final int WIFITEST_ENABLE = 1;
    protected static final int WIFITEST_DISABLE = 2;
    /**
     * Delay in milliseconds before the second switch; the Yes click comes after twice this, so a
     * run that succeeds ends after 4000 ms.
     */
    protected static final long WIFITEST_PRINTOUT_TIMEOUT = 2000;

    private ProgressWheel mProgressWheel;
    private TextView mText1TextView;
    private Button mYesButton;
    private Button mNoButton;
    private AsyncTask<Void, Void, Void> mTurnOffTask = null;
    private AsyncTask<Void, Void, Void> mTurnOnTask = null;
    private LinearLayout mButtonBar = null;
    /**
     * Set by onPause and cleared by onResume; the Yes and No handlers check it, so no automatic
     * click happens while paused.
     */
    private boolean mIsPaused = false;
    /**
     * Stays 0 unless a switch that was meant to enable Wi-Fi fails; getErrorStringId returns it.
     */
    private int mErrorId = 0;
    private WifiManager mWifiManager = null;

    @Override
    public int getTestContentViewResourceId(Context context) {
        return R.layout.test_default_progress;
    }

    @Override
    public void bindView(Context context, View view) {
        super.bindView(context, view);
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progressBar);
        mText1TextView = (TextView) view.findViewById(R.id.testText1TextView);
        mYesButton = (Button) mParentActivity.findViewById(R.id.testOk);
        mNoButton = (Button) mParentActivity.findViewById(R.id.testFailed);
        mButtonBar = (LinearLayout) mParentActivity.findViewById(R.id.buttonBar);
        // The result buttons belong to the parent activity, not this view; hiding their bar leaves
        // the outcome to the automatic clicks.
        mButtonBar.setVisibility(View.GONE);

        mProgressWheel.setSrcImageId(R.drawable.wifi_large_multilayer);
        mProgressWheel.setDelayMillis(75);
        mProgressWheel.setBarColor(Colorize.getAccentColor(mParentActivity));
        mProgressWheel.setVisibility(View.VISIBLE);
        mProgressWheel.spin();
        mText1TextView.setText(mParentActivity.getString(R.string.starting_wi_fi));
        mWifiManager = (WifiManager) mParentActivity.getSystemService(Context.WIFI_SERVICE);

        // When both switches succeed, the phone ends in the Wi-Fi state it started in: off goes on
        // then off, and on goes off then on.
        if (!mWifiManager.isWifiEnabled()) {
            turnOnTask();
        } else {
            turnOffTask();
        }

    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.wlan_wi_fi);
    }

    private Handler mYesButtonHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // runOnUiThread moves the click onto the UI thread, whichever looper delivered the
            // message.
            mParentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The button is looked up again instead of read from the field, because
                    // resetTest may have set the field to null.
                    mYesButton = (Button) mParentActivity.findViewById(R.id.testOk);
                    if (mYesButton != null && !mIsPaused) {
                        mYesButton.performClick();
                    }
                }
            });
        }
    };

    private Handler mNoButtonHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mParentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mNoButton = (Button) mParentActivity.findViewById(R.id.testFailed);
                    if (mNoButton != null && !mIsPaused) {
                        mNoButton.performClick();
                    }
                }
            });
        }
    };

    /**
     * Returns status unchanged. On failure it records the error string only when enabling was
     * expected, so a failed disable leaves mErrorId as it was. It posts a No click only when one
     * task field is null and the other is set and not cancelled; && binds tighter than ||, so each
     * half of the condition tests one arrangement.
     */
    private boolean checkResult(boolean status, boolean enabledExpected) {
        if (!status) {
            if (enabledExpected) {
                mErrorId = R.string.test_wi_fi_result_failed;
            }
            if (mTurnOnTask == null && mTurnOffTask != null && !mTurnOffTask.isCancelled()
                    || mTurnOffTask == null && mTurnOnTask != null && !mTurnOnTask.isCancelled()) {
                mNoButtonHandler.sendEmptyMessage(0);
            }
        }
        return status;
    }

    private Handler mWifiSwitchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            mParentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Fetched again because resetTest may have cleared the field; if it is still
                    // null, status stays false and the step counts as a failure.
                    mWifiManager = (WifiManager) mParentActivity.getSystemService(Context.WIFI_SERVICE);
                    boolean status = false;
                    boolean enabledExpected = false;
                    if (mWifiManager != null) {
                        if (what == WIFITEST_ENABLE) {
                            status = mWifiManager.setWifiEnabled(true);
                            enabledExpected = true;
                        } else if (what == WIFITEST_DISABLE) {
                            status = mWifiManager.setWifiEnabled(false);
                            enabledExpected = false;
                        }
                    }
                    // Cancelling marks the task so later failures skip the No click and its
                    // remaining steps are not queued; the steps it has already queued, the switch
                    // back and the Yes click, are removed.
                    if (!checkResult(status, enabledExpected)) {
                        if (mTurnOffTask != null) {
                            mTurnOffTask.cancel(true);
                        }
                        if (mTurnOnTask != null) {
                            mTurnOnTask.cancel(true);
                        }
                        // Only the switch and Yes queues are cleared; a No click that checkResult
                        // has just posted is left to run.
                        mWifiSwitchHandler.removeCallbacksAndMessages(null);
                        mYesButtonHandler.removeCallbacksAndMessages(null);
                    }
                }
            });
        }
    };

    /**
     * Example with Wi-Fi off: enable at 0 ms, disable at 2000 ms, Yes at 4000 ms. If the enable
     * fails, mErrorId becomes test_wi_fi_result_failed, No is clicked, and the later disable and
     * Yes are removed or never queued.
     */
    private void turnOnTask() {
        mTurnOnTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                // This background thread only sends messages; the switch itself happens on the UI
                // thread through mWifiSwitchHandler.
                mWifiSwitchHandler.sendEmptyMessage(WIFITEST_ENABLE);
                if (!isCancelled()) {
                    mWifiSwitchHandler.sendEmptyMessageDelayed(WIFITEST_DISABLE,
                            WIFITEST_PRINTOUT_TIMEOUT);
                }
                if (!isCancelled()) {
                    mYesButtonHandler.sendEmptyMessageDelayed(0, WIFITEST_PRINTOUT_TIMEOUT * 2);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

    /**
     * Example with Wi-Fi on: disable at 0 ms, enable at 2000 ms, Yes at 4000 ms. A failed disable
     * still clicks No but leaves mErrorId unchanged, because enabling was not expected.
     */
    private void turnOffTask() {
        mTurnOffTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                mWifiSwitchHandler.sendEmptyMessage(WIFITEST_DISABLE);
                if (!isCancelled()) {
                    mWifiSwitchHandler.sendEmptyMessageDelayed(WIFITEST_ENABLE,
                            WIFITEST_PRINTOUT_TIMEOUT);
                }
                if (!isCancelled()) {
                    mYesButtonHandler.sendEmptyMessageDelayed(0, WIFITEST_PRINTOUT_TIMEOUT * 2);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

    @Override
    public int getErrorStringId() {
        return mErrorId;
    }

    @Override
    public void resetTest() {
        // Drops the cached views and manager, which the handlers look up again when they need
        // them; mProgressWheel and the task fields are kept.
        mText1TextView = null;
        mYesButton = null;
        mNoButton = null;
        mWifiManager = null;
    }

    @Override
    public void onResume(Context context, long startTime) {
        super.onResume(context, startTime);
        mIsPaused = false;
    }

    @Override
    public void onPause() {
        // Expects bindView to have run, since mProgressWheel is used here without a null check.
        mProgressWheel.stopSpinning();
        super.onPause();
        mIsPaused = true;
    }

    public WifiTest(
            DetailViewActivity parentActivity, TestResources testResources) {
        super(parentActivity, testResources);
    }
}
