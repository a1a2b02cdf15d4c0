/*
 * Tests the Bluetooth radio by switching it to the opposite state and back, then passes or fails
 * the test by clicking the activity's own pass or fail button. bindView reads the adapter state
 * and starts one AsyncTask whose background thread queues three messages: the first switch at
 * once, the switch back after BTTEST_PRINTOUT_TIMEOUT, and a pass click after twice that.
 * mBTSwitchHandler performs each switch on the UI thread. When the adapter refuses, it records an
 * error string, queues a fail click and drops pending switch and pass messages. mIsPaused keeps
 * delayed clicks from firing while paused.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
 * Bluetooth test implementation:
 * 1. Check Bluetooth state: N/S - No support, ON, OFF.
 * 2. Toggle Bluetooth from its current state.
 * 3. Toggle it back after a delay.
 * 4. Pass automatically unless switching failed.
 */
public class BluetoothTest extends AbstractTest {

    protected static final String TAG = BluetoothTest.class.getName();
    /**
     * Delay in milliseconds before the switch back; the pass click waits twice this, 4000 ms in
     * all.
     */
    protected static final int BTTEST_PRINTOUT_TIMEOUT = 2000;
    /**
     * State codes returned by checkBTStatus; bindView relies on NOT_SUPPORTED being the only one
     * not above zero.
     */
    protected static final int BTTEST_STATE_NOT_SUPPORTED = 0;
    protected static final int BTTEST_STATE_TURNED_OFF = 1;
    protected static final int BTTEST_STATE_TURNED_ON = 2;
    /**
     * Message codes read by mBTSwitchHandler: ENABLE calls enable(), DISABLE calls disable(), and
     * any other code switches nothing and is reported as a failed disable.
     */
    protected static final int BTTEST_ENABLE = 1;
    protected static final int BTTEST_DISABLE = 2;
    private LinearLayout mButtonBar = null;
    private TextView mText1TextView;
    private ProgressWheel mProgressWheel;
    private Button mYesButton;
    private Button mNoButton;
    private int mBluetoothSupported = BTTEST_STATE_NOT_SUPPORTED;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * String resource id returned by getErrorStringId; it stays 0 until checkResult sees a failed
     * switch.
     */
    private int mErrorId = 0;
    /**
     * Set by onPause and cleared by onResume; while it is true the click handlers skip their
     * click, so a delayed pass or fail that arrives then is consumed without effect.
     */
    private boolean mIsPaused = false;
    /**
     * Kept so mBTSwitchHandler can cancel the task bindView started when a switch fails.
     */
    private AsyncTask<Void, Void, Void> mTurnOffTask = null;
    private AsyncTask<Void, Void, Void> mTurnOnTask = null;
    /**
     * Clicks the pass button, looking it up again each time since resetTest clears the saved
     * reference.
     */
    private Handler mYesButtonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
     * Fail counterpart of mYesButtonHandler, posted only by checkResult.
     */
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
     * Fetching the adapter again on every message keeps switching working after resetTest has
     * cleared the field.
     */
    private Handler mBTSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            mParentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    boolean result = false;
                    boolean enable = false;
                    if (mBluetoothAdapter != null) {
                     // enable or disable the bluetooth
                        switch (what) {
                            case BTTEST_ENABLE:
                                enable = true;
                                // enable() and disable() report whether the adapter accepted the
                                // request, not whether the radio finished changing, so result only
                                // reflects acceptance.
                                result = mBluetoothAdapter.enable();
                                break;
                            case BTTEST_DISABLE:
                                enable = false;
                                result = mBluetoothAdapter.disable();
                                break;
                            default:
                                break;
                        }
                    }
                    // Cancelling only affects steps a task has not posted yet, so the switch back
                    // and the pass click it has already queued are removed as well.
                    if (!checkResult(result, enable)) {
                        if (mTurnOffTask != null) {
                            mTurnOffTask.cancel(true);
                        }
                        if (mTurnOnTask != null) {
                            mTurnOnTask.cancel(true);
                        }
                        mBTSwitchHandler.removeCallbacksAndMessages(null);
                        mYesButtonHandler.removeCallbacksAndMessages(null);
                    }
                }
            });
        }
    };


    protected BluetoothTest(DetailViewActivity parent,
            TestResources resources) {
        super(parent, resources);
    }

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
        // The pass and fail buttons are hidden, so the outcome comes from the clicks the handlers
        // perform.
        mButtonBar.setVisibility(View.GONE);

        mProgressWheel.setBarColor(Colorize.getAccentColor(mParentActivity));
        mProgressWheel.setSrcImageId(R.drawable.bluetooth_multilayer_large);
        mProgressWheel.setDelayMillis(75);
        mProgressWheel.setVisibility(View.VISIBLE);
        mProgressWheel.spin();

        mBluetoothSupported = checkBTStatus(context);

        // Above 0 means TURNED_OFF or TURNED_ON. Without an adapter, nothing is toggled and the
        // test fails as a failed switch on does.
        if (mBluetoothSupported > 0) {
            // Bluetooth is supported.
            mText1TextView.setText(mParentActivity.getString(R.string.starting_bluetooth));
            // Toggling away from the current state first leaves Bluetooth as it started: off goes
            // on then off, on goes off then on.
            if (!mBluetoothAdapter.isEnabled()) {
                turnOnTask();
            } else {
                turnOffTask();
            }

        } else {
            checkResult(false, true);
        }
    }

    /**
     * Also caches the default adapter in mBluetoothAdapter, which bindView uses right after this
     * returns; TURNED_OFF or TURNED_ON follows isEnabled, and NOT_SUPPORTED means there is no
     * adapter.
     */
    private int checkBTStatus(Context context) {
        int state = BTTEST_STATE_NOT_SUPPORTED;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            state = BTTEST_STATE_NOT_SUPPORTED;
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                state = BTTEST_STATE_TURNED_OFF;
            } else {
                state = BTTEST_STATE_TURNED_ON;
            }
        }
        return state;
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.bluetooth);
    }

    /**
     * On failure, picks the error text by direction and posts a fail click. enable true means a
     * failed switch on, false a failed switch off. Returns success unchanged so the caller can
     * branch on it.
     */
    private boolean checkResult(boolean success, boolean enable) {
        Log.v("XD", "checkResult; enable = " + enable + ", success = " + success);
        if (!success) {
            if (enable) {
                mErrorId = R.string.test_bluetooth_result_failed;
            } else {
                mErrorId = R.string.bluetooth_failed_to_disable;
            }
            mNoButtonHandler.sendEmptyMessage(0);
        }

        return success;
    }

    @Override
    public boolean isOneView() {
        return false;
    }

    /**
     * For a radio that starts off, queues enable at once, disable after 2000 ms and a pass click
     * after 4000 ms; the isCancelled checks skip later sends once mBTSwitchHandler has cancelled
     * the task.
     */
    private void turnOnTask() {
        mTurnOnTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // Nothing;
            }

            @Override
            protected Void doInBackground(Void... params) {
                mBTSwitchHandler.sendEmptyMessage(BTTEST_ENABLE);
                if (!isCancelled()) {
                    mBTSwitchHandler.sendEmptyMessageDelayed(BTTEST_DISABLE,
                            BTTEST_PRINTOUT_TIMEOUT);
                }
                if (!isCancelled()) {
                    mYesButtonHandler.sendEmptyMessageDelayed(0, BTTEST_PRINTOUT_TIMEOUT * 2);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Nothing to do
            }
        }.execute();
    }

    /**
     * Mirror of turnOnTask for a radio that starts on: disable at once, enable after 2000 ms, pass
     * click after 4000 ms.
     */
    private void turnOffTask() {
        mTurnOffTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // Nothing to do
            }

            @Override
            protected Void doInBackground(Void... params) {
                mBTSwitchHandler.sendEmptyMessage(BTTEST_DISABLE);
                if (!isCancelled()) {
                    mBTSwitchHandler.sendEmptyMessageDelayed(BTTEST_ENABLE,
                            BTTEST_PRINTOUT_TIMEOUT);
                }
                if (!isCancelled()) {
                    mYesButtonHandler.sendEmptyMessageDelayed(0, BTTEST_PRINTOUT_TIMEOUT * 2);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Nothing to do
            }
        }.execute();
    }

    @Override
    public int getErrorStringId() {
        return mErrorId;
    }

    @Override
    public void resetTest() {
        mText1TextView = null;

        mYesButton = null;
        mNoButton = null;
        mBluetoothAdapter = null;

    }

    @Override
    public void onResume(Context context, long executionTime) {
        super.onResume(context, executionTime);
        mIsPaused = false;
    }

    @Override
    public void onPause() {
        // The wheel stops before the parent pauses and mIsPaused is set last; a click already
        // queued still arrives but does nothing while paused.
        mProgressWheel.stopSpinning();
        super.onPause();
        mIsPaused = true;

    }

}
