/*
 * Checks the hardware camera key: the user presses it and then confirms whether it was detected.
 * onKeyPress reacts only to KEYCODE_CAMERA by tinting the image, changing the prompt, vibrating
 * and setting mIsDetected. bindView redraws from that flag, so a rebind after detection keeps the
 * tinted image and text. The vibrator is fetched in onResume or on the first key press and
 * released in onPause.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;

public class CameraButtonTest extends AbstractTest {
    private Vibrator mVibrator = null;
    private TextView mText1TextView;
    private TextView mText2TextView;
    private ImageView mTypeImage;

    /**
     * Set by onKeyPress or through setIsDetected and read by getIsDetected and bindView; once true
     * it stays true until setIsDetected(false) is called.
     */
    private boolean mIsDetected = false;

    protected CameraButtonTest(DetailViewActivity parent,
            TestResources resources) {
        super(parent, resources);
    }
    @Override
    public int getTestContentViewResourceId(Context context) {
        return R.layout.test_default;
    }
    @Override
    public boolean showDescriptionText() {
        return false;
    }
    @Override
    public boolean showTestContentInTestConclusion() {
        return true;
    }
    /**
     * Returns true so the parent shows its normal button bar next to the question in
     * mText2TextView.
     */
    @Override
    public boolean showNormalButtonBar() {
        return true;
    }
    @Override
    public boolean isOneView() {
        return false;
    }
    @Override
    public boolean getIsDetected() {
        return mIsDetected;
    }
    @Override
    public void setIsDetected(boolean isDetected) {
        mIsDetected = isDetected;
    }
    @Override
    public void bindView(Context context, View view) {
        mTypeImage = (ImageView) view.findViewById(R.id.testTypeImage);
        mText1TextView = (TextView) view.findViewById(R.id.testText1TextView);
        mText1TextView.setText(mParentActivity.getResources().getString(R.string.press_the_camera_button));
        mText2TextView = (TextView) view.findViewById(R.id.testText2TextView);
        mText2TextView.setText(mParentActivity.getResources().getString(R.string.was_the_button_detected));
        // If the key was already detected, the press prompt becomes the detected text and the
        // image is tinted; otherwise the same drawable is shown with its colouring cleared.
        if (mIsDetected) {
            mTypeImage.setImageDrawable(Colorize
                            .colorizeBackground(
                                    (LayerDrawable) mParentActivity.getResources().
                                    getDrawable(R.drawable.camera_button_multilayer_large),
                            mParentActivity));
            mText1TextView.setText(
                    mParentActivity.getResources().getString(R.string.button_test_camera));
        } else {
            mTypeImage.setImageDrawable(Colorize
                            .clearColorize(
                                    (LayerDrawable) mParentActivity.getResources().
                                    getDrawable(R.drawable.camera_button_multilayer_large),
                            mParentActivity));

        }
    }
    @Override
    public void onResume(Context context, long executionTime) {
        super.onResume(context, executionTime);
        // Fetched only when missing, since onPause cancels and nulls it.
        if (mVibrator == null) {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mVibrator != null) {
            // Cancelling stops a 500 ms buzz still running when the test pauses; nulling makes
            // onResume fetch the service again.
            mVibrator.cancel();
            mVibrator = null;
        }
    }
    @Override
    public boolean onKeyPress(Context context, int keycode, KeyEvent event) {
        boolean result = false;
        // Before bindView has run mTypeImage is null, so every key, the camera key included, goes
        // unhandled and false is returned.
        if (mTypeImage != null) {
            switch (keycode) {
                case KeyEvent.KEYCODE_CAMERA:
                    mTypeImage.setImageDrawable(Colorize
                                                .colorizeBackground(
                                                        (LayerDrawable) mParentActivity.
                                                        getResources().
                                                        getDrawable(R.drawable.
                                                                            camera_button_multilayer_large),
                                                mParentActivity));
                    mText1TextView.setText(mParentActivity.getResources().
                                           getString(R.string.button_test_camera));
                    // Repeats the lookup in case the key arrives while mVibrator is null, for
                    // example after onPause; if the service is still null the buzz is skipped.
                    if (mVibrator == null) {
                        mVibrator = (Vibrator) context.getSystemService(
                                                    Context.VIBRATOR_SERVICE);
                    }
                    if (mVibrator != null) {
                        mVibrator.vibrate(500);
                    }
                    mIsDetected = true;
                    // Only the camera key sets result to true, marking the event as consumed;
                    // every other key leaves it false.
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.camera_button);
    }
}
