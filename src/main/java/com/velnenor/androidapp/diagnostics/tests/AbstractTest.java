package com.velnenor.androidapp.diagnostics.tests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract class all tests must extend.
 * There is a timeout, where result is reported.
 */
public abstract class AbstractTest extends BroadcastReceiver {

    // keys for results bundle
    public static final String KEY_IMAGE_RESULT = "imageResult";
    public static final String KEY_IMAGE_ROTATION_CORRECTION = "imageRotationCorrection";

    private TestResources mTestResources;
    private Timer mTimer;
    private Handler mHandler;
    private OnTestCompletionListener mCompletionListener;
    private boolean mTimerStopped = false;

    protected DetailViewActivity mParentActivity = null;

    protected AbstractTest(DetailViewActivity parent, TestResources testResources) {
        this.mParentActivity = parent;
        mTestResources = testResources;
    }

    /**
     * Get the testresources for the test
     * @return TestResources
     */
    public TestResources getTestResources() {
        return mTestResources;
    }

    /**
     * Get the name of this test
     */
    public abstract String getName();

    public void onResume(Context context, long testStartedTime) {

        mTimer = new Timer();
        // A Handler built without a Looper binds to the calling thread, so onResume must run on a
        // Looper thread. onTimesUp then runs there, not on the timer thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onTimesUp();
            }

        };
        // A new Timer is created on every resume. onPause cancels it.
        mTimer.schedule(new TimerTask() {
            @Override
            // This run is called by the timer and sends
            // a message that will be received by AbstractTest#onTimesUp
            public void run() {
                // stopTimer only suppresses the message; the timer itself keeps running until
                // onPause. onPause may clear mHandler meanwhile on the main thread, so it is read
                // once.
                Handler handler = mHandler;
                if (mTimerStopped == false && handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }, getTimeLeft(testStartedTime, mTestResources.getTestTimeout(context)));
    }

    /**
     * Stop the timer. Typically used if a test ends before
     * the test timer reaches it time-out.
     */
    public void stopTimer() {
        // Does not cancel the Timer. It only keeps a pending expiry from reporting.
        mTimerStopped = true;
    }

    public void onPause() {
        if(mTimer != null) {
            // Cancelling discards a pending expiry. The next onResume reschedules it from the
            // original start time.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if(mHandler != null) {
            mHandler = null;
        }
    }

    /**
     * Called by the test if it needs to reset itself
     */
    public void resetTest() {

    }

    /**
     * Method called when the time expires. End of test.
     */
    /* package */
    void onTimesUp() {
        onTestEnded(true);
    }

    /**
     * Ends the test and reports its results to the completion listener.
     */
    protected void onTestEnded(boolean timedOut) {
        // The listener is cleared after the first report. A later timeout or button press then
        // reports nothing.
        if(mCompletionListener != null) {
            mCompletionListener.onTestCompleted(getTestResults(), timedOut);
            mCompletionListener = null;
        }
    }

    /*
     * Can be used by the test to perform some cleanup before being deleted.
     */
    public void testCompleted(Context context) {
    }

    protected Bundle getTestResults() {
        // The default reports no data. The listener accepts null.
        return null;
    }

    public void setCompletionListener(OnTestCompletionListener listener) {
        mCompletionListener = listener;
    }

    // Should be overridden and return false by tests which should not show their name in
    // the main fragment
    public boolean showTestNameInMainFragment() {
        return true;
    }

    /**
     * Test needs the conclusion text title
     */
    public boolean showTestContentInTestConclusion() {
        return false;
    }

    /**
     * Returns the layout resource id of the test view
     */
    public abstract int getTestContentViewResourceId(Context context);

    /**
     * DetailViewClass expects a test to have same state on screen as the
     * test instance has, with additional information in the text fields, if
     * not, the test instance should overwrite getGUIState(), this will make
     * it possible to cache the view and set the state and be confident it shows the
     * same.
     *
     * Should not be overidden if you don't know about this.
     */
    public int getGUIState() {
        return 0;
    }

    // Should be overridden if getGUIstate is overridden
    public void setGUIState(int state) {}

    // Is this a test requiring the screen or is it only a service task
    public boolean isOneView() {
           return true;
    }

    // If a service task should not report the test to finished a test
    public void setIsDetected(boolean isDetected) {
    }

    // If a service task should not report the test to finished a test
    public boolean getIsDetected() {
        return false;
    }

    // Tests that needs to set GUI elements from the test instance will need to override this:
    public void bindView(Context context, View testView) {
        // Set screen orientation accordingly to current setting.
        if (mParentActivity.isTabletLayout()) {
            mParentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mParentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void tearDown(Context context) {}

    /**
     * Returns true if possible to run, typically checks for hardware availability.
     */
    public boolean isTestPossible(Context context) {
        return true;
    }

    public boolean showDescriptionText() {
        return true;
    }

    /**
     * Returns the String resource id of an error message for UI purposes
     * @return the resource id, or 0 if there is none
     */
    public int getErrorStringId() {
        return 0;
    }

    /**
     * Tests wants to consume this key event before it reaches the system.
     * @param context The context that can be used
     * @return true if the test consumed the event.
     */
    public boolean onKeyPress(Context context, int keycode, KeyEvent event) {
        Log.v("CLIENT", "Got a key press: " + keycode);
        return false;
    }

    public boolean onKeyUp(int keycode, KeyEvent event) {
        return false;
    }

    public boolean showNextButtonBar() {
        return false;
    }

    public boolean showNormalButtonBar() {
        return true;
    }

    public boolean fullScreen() {
        return false;
    }

    /**
     * Tests wants to specify what broadcasts it is interested in
     * @return IntentFilter indicating which Broadcasts are interesting
     */
    public IntentFilter broadcastsWantedFilter() {
        // An empty filter matches no broadcast.
        return new IntentFilter();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.button_end_test:
            // Ended by the user, so it is not reported as a timeout.
            onTestEnded(false);
            break;
        default:
            Log.e("CLIENT", "Unhandled click on view " + v);
        }
    }

    public int screenRotationRequested(Context context) {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    /**
     * Gets the time left of the timer
     * @param startTime_millis
     * @param timeout_millis
     * @return Time left in milliseconds
     */
    private long getTimeLeft(long startTime_millis, int timeout_millis) {
        // testStartedTime must be wall-clock epoch milliseconds, the same clock as Calendar.
        long currentTime_millis = 0;

        // Fetch the current date
        currentTime_millis = Calendar.getInstance().getTimeInMillis();

        // Timeout
        long timeLeft_millis = 0;
        long finalCountTime_millis = 0;

        // Set the final counter value
        finalCountTime_millis = startTime_millis + timeout_millis;

        // Calculate time left
        timeLeft_millis = finalCountTime_millis - currentTime_millis;
        // Example: start 10,000 with timeout 30,000. At 25,000, 15,000 is left. At 45,000 the
        // result is clamped to 0.
        if (timeLeft_millis <= 0) {
            timeLeft_millis = 0;
        }

        return timeLeft_millis;
    }
}
