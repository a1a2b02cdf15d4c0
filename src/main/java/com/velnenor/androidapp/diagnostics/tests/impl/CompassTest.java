/*
 * Runs a compass test in two steps. The first screen shows calibration instructions with a Next
 * button; the second shows the live compass view and asks whether the user can do the task, with
 * the pass and fail button bar visible. mGUIState holds the current step and can be read or set
 * from outside, and bindView rebuilds the screen from it. Next changes the step and calls bindView
 * again on the same view.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;
import com.velnenor.androidapp.diagnostics.views.CompassView;

/**
 * Tests the compass sensor.
 */
public class CompassTest extends AbstractTest implements View.OnClickListener {

    private static final int STATE_INITIAL = 0;
    private static final int STATE_FINISHED = 1;

    /**
     * Read and written through getGUIState and setGUIState, so a restored value takes effect at
     * the next bindView.
     */
    private int mGUIState = STATE_INITIAL;

    private TextView mText1TextView;
    private TextView mText2TextView;
    private ImageView mImageView;

    private Button mNextButton;

    private LinearLayout mNextLayout;

    private LinearLayout mButtonBar;

    private CompassView mCompassView;

    private AsyncTask<Void, Void, Void> mPbTask = null;

    protected CompassTest(DetailViewActivity parent, TestResources resources) {
        super(parent, resources);
    }

    @Override
    public boolean isOneView() {
        return false;
    }

    @Override
    public int getTestContentViewResourceId(Context context) {
        return R.layout.test_compass;
    }

    @Override
    public boolean showDescriptionText() {
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void bindView(final Context context, final View view) {
        super.bindView(context, view);

        mImageView = (ImageView)view.findViewById(R.id.imageView);
        mText1TextView = (TextView)view.findViewById(R.id.testText1TextView);
        mText2TextView = (TextView)view.findViewById(R.id.testText2TextView);

        mNextLayout = (LinearLayout)mParentActivity.findViewById(R.id.testDisplayButtonBar);
        mNextButton = (Button) mParentActivity.findViewById(R.id.testButtonNext);

        mCompassView = (CompassView) view.findViewById(R.id.compassImage);
        mCompassView.setWindowManager(mParentActivity.getWindowManager());
        // Called on every bind, including the rebind from the Next button.
        mCompassView.onResume();

        mButtonBar = (LinearLayout)mParentActivity.findViewById(R.id.buttonBar);
        // Hidden on each bind; only the finished step or onTestEnded shows it again.
        mButtonBar.setVisibility(View.GONE);

        stopTimer();

        // Any other state value falls through to default and leaves the views as just bound.
        switch (mGUIState) {
            case STATE_INITIAL:
                guiInitialState(context, view);
                break;
            case STATE_FINISHED:
                guiFinishedState(context, view);
                break;
            default:
                break;
        }
    }

    private void guiInitialState(final Context context, final View view) {
        mText2TextView.setText(R.string.test_compass_calibrate_instruction);
        mImageView.setImageDrawable(Colorize.colorizeBackground((LayerDrawable) context.getResources().getDrawable(R.drawable.compass_inst_multilayer), context));

        mNextLayout.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(View.VISIBLE);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state changes before the rebind, so bindView takes the finished branch with
                // the same context and view.
                mGUIState = STATE_FINISHED;
                bindView(context, view);
            }
        });
    }

    private void guiFinishedState(Context context, View view) {
        mImageView.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);
        mButtonBar.setVisibility(View.VISIBLE);
        mCompassView.setVisibility(View.VISIBLE);
        mText2TextView.setText(R.string.can_you_perform_the_task);
        mText1TextView.setText(mParentActivity.getResources().getString(R.string.test_compass_instruction));
    }

    @Override
    protected void onTestEnded(boolean timedOut) {
        // Shown before the base class handles the end, whether or not the test timed out, so the
        // pass and fail buttons are available.
        mButtonBar.setVisibility(View.VISIBLE);

        super.onTestEnded(timedOut);

    }

    @Override
    public void testCompleted(Context context) {
        // Only hides Next; unlike onPause and onTestEnded, this method does not call the base
        // implementation.
        mNextButton.setVisibility(View.GONE);
    }

    @Override
    public boolean showTestContentInTestConclusion() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int getGUIState() {
        return mGUIState;
    }

    @Override
    public void setGUIState(int state) {
        this.mGUIState = state;
    }


    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.compass);
    }
}
