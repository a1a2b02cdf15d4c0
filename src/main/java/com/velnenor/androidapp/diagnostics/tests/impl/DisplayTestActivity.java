/*
 * Runs a full-screen display or touch-screen check chosen by the testIdArgument extra and reports
 * the outcome through setResult. onCreate picks the layout and timeout, goes full screen and
 * starts a timer. Each expiry of that timer, and in the display test each finger lift, calls
 * goToNextStep. The display test has two phases, the starting layout and then a white background,
 * each lasting up to 20000 ms; the touch-screen test ends after one 10000 ms phase. The static
 * timer and handler are shared by all instances and are replaced on each startTimer call.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.ui.support.SystemUiVisibilityWrapper;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InlinedApi")
public class DisplayTestActivity extends FragmentActivity {
    /**
     * Codes given to setResult: 97 when the user leaves with back, 98 when the last phase ends.
     */
    private static final int RESULT_BACK_CLICKED = 97;
    private static final int RESULT_CORRECT = 98;

    private int mTestId;
    private int mTimeoutTime;
    private View mView;
    protected boolean mHaveSwitchedColor;
    private static Timer mTimer;
    /**
     * Created on the UI thread in startTimer, so goToNextStep runs there even though the Timer
     * fires on its own thread.
     */
    private static Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Extras are read without a null check, so the launching intent must carry them.
        mTestId = getIntent().getExtras().getInt("testIdArgument");
        mTimeoutTime = 10000;

        /* Initialize orientation. */
        int requestedOrientation = getIntent().getExtras()
                .getInt("SCREEN_ORIENTATION");
        setRequestedOrientation(requestedOrientation);

        // FLAG_FULLSCREEN is cleared only on a fresh start; the system UI flags are set below on
        // every creation.
        if (savedInstanceState == null) {
            setFullScreen(false);
        }

        switch (mTestId) {
            case R.id.test_display: {
                /* Set layout */
                setContentView(R.layout.test_default);
                mTimeoutTime = 20000;
                break;
            }
            case R.id.test_touch_screen: {

                /* Set layout */
                setContentView(R.layout.test_touchscreen);
                mTimeoutTime = 10000;
                break;
            }
            default: {
                /* Should never be here */
                throw new IllegalArgumentException("Unknown test id");
            }
        }
        mView = findViewById(android.R.id.content);

        SystemUiVisibilityWrapper systemUiVisibilityWrapper = SystemUiVisibilityWrapper
                .newInstance(mView);
        systemUiVisibilityWrapper.setLightBackground(true).setRoundedCorners(true).apply();

        setFullScreen(true);
        startTimer(mTimeoutTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean isHandled = true;

        switch (mTestId) {
            case R.id.test_display: {
                // In the display test a finger lift cancels the pending timeout and advances at
                // once, so a tap in the first phase turns the screen white and starts a new 20000
                // ms timer. Other actions, and all events in the touch-screen test, dispatch
                // normally.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    mTimer.cancel();
                    mHandler.removeCallbacksAndMessages(null);
                    goToNextStep();
                } else {
                    isHandled = super.dispatchTouchEvent(ev);
                }
                break;
            }
            default:
                isHandled = super.dispatchTouchEvent(ev);
        }

        return isHandled;

    }

    private void startTimer(int timeoutTime) {

        // The timer of the previous phase has fired or was cancelled; cancelling ends its thread.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                goToNextStep();
            }
        };

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only a message is posted from the timer thread; the view change or finish
                // happens in handleMessage.
                mHandler.sendEmptyMessage(0);
            }
        }, timeoutTime);
    }

    private void goToNextStep() {
        // Only the display test's first call switches to white and restarts the timer with the
        // same timeout; any later call, and every touch-screen call, finishes with RESULT_CORRECT.
        if (mTestId == R.id.test_display && !mHaveSwitchedColor) {

            mView.setBackgroundColor(Color.WHITE);
            mHaveSwitchedColor = true;
            startTimer(mTimeoutTime);
        } else {
            setResult(RESULT_CORRECT);
            finish();
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                isHandled = true;
                break;
            default:
        }
        return isHandled;
    }

    @Override
    protected void onDestroy() {
        // A finished screen leaves no timer running and no message queued for its handler.
        mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Cancelling the timer and the queued message first keeps a pending step from running
        // after the back result is set.
        mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        setResult(RESULT_BACK_CLICKED);
        finish();
    }


    /**
     * Set view to full screen by modifying the window flags.
     *
     * @param isFullScreen
     *        <code>true</code> for full screen.
     */
    public final void setFullScreen(boolean isFullScreen) {

        if (isFullScreen) {

            View decorView = getWindow().getDecorView();

            // Hide both the navigation bar and the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            // Flags build up by API level: navigation hiding always, FULLSCREEN from Jelly Bean,
            // IMMERSIVE from KitKat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }

            decorView.setSystemUiVisibility(uiOptions);
        } else {
            // This branch clears only the window flag and leaves the system UI visibility flags
            // untouched.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
