/*
 * Checks that volume-up presses reach the app. bindView shows an unselected volume image with a
 * prompt, and onKeyPress swaps in the highlighted volume-up image, shows the detected message,
 * vibrates for half a second and records the detection. The mIsDetected flag carries the result
 * between calls: bindView reads it to restore the detected look whenever the view is bound again,
 * and getIsDetected and setIsDetected expose it. onResume obtains the vibrator and onPause cancels
 * any vibration and drops it, so onKeyPress fetches it again if a press comes while the field is
 * null.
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

/**
 * Test whether the application can detect that the volume up button has been
 * pressed
 */
public class VolumeUpButtonTest extends AbstractTest {

    private ImageView mTypeImage;
    private TextView mText1TextView;
    private TextView mText2TextView;

    private Vibrator mVibrator = null;
    /**
     * Set to true by the first volume-up press and only changed afterwards through setIsDetected.
     */
    private boolean mIsDetected = false;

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

    @Override
    public void bindView(Context context, View view) {
        super.bindView(context, view);
        mTypeImage = (ImageView) view.findViewById(R.id.testTypeImage);
        mTypeImage.setImageDrawable(mParentActivity.getResources()
                .getDrawable(R.drawable.volume_unselected_multilayer_large));

        mText1TextView = (TextView) view.findViewById(R.id.testText1TextView);
        mText1TextView
                .setText(mParentActivity.getResources().getString(R.string.tap_volume_up));
        mText2TextView = (TextView) view.findViewById(R.id.testText2TextView);
        mText2TextView.setText(mParentActivity.getResources().getString(
                R.string.was_the_button_detected));

        // Runs after the defaults are set, so rebinding, for example in the test conclusion, keeps
        // showing an earlier detection; the cast requires the drawable resource to be a layer
        // list.
        if (mIsDetected) {
            mTypeImage.setImageDrawable(Colorize.colorizeBackground((LayerDrawable)
                    mParentActivity.getResources().getDrawable(R.drawable.volume_up_multilayer_large),
                    mParentActivity));
            mText1TextView.setText(mParentActivity.getResources().getString(
                    R.string.volume_button_detected));
        }
    }

    @Override
    public void onResume(Context context, long startTime) {
        super.onResume(context, startTime);
        // onPause nulls the field, so every resume after a pause looks the service up again.
        if (mVibrator == null) {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    @Override
    public boolean onKeyPress(Context context, int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // Key events that come before bindView are ignored and reported as not handled, since the
        // views do not exist yet.
        if (mTypeImage != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    mTypeImage.setImageDrawable(Colorize.colorizeBackground((LayerDrawable)
                            mParentActivity.getResources().getDrawable(R.drawable.volume_up_multilayer_large),
                            mParentActivity));
                    mText1TextView.setText(mParentActivity.getResources().getString(
                            R.string.volume_button_detected));
                    // Vibrate to indicate that the button was detected
                    if (mVibrator == null) {
                        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    // Skips the vibration if the lookup above still left the field null.
                    if (mVibrator != null) {
                        // The argument is in milliseconds, giving a half-second buzz.
                        mVibrator.vibrate(500);
                    }
                    mIsDetected = true;
                    // Only KEYCODE_VOLUME_UP is consumed; any other key code reaches default and
                    // returns false.
                    returnValue = true;
                    break;
                default:
                    break;
            }
        }
        return returnValue;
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
    public void setIsDetected(boolean value) {
        mIsDetected = value;
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(
                R.string.volume_up_button);
    }

    /**
     * Protected, so only this package or a subclass creates instances.
     */
    protected VolumeUpButtonTest(DetailViewActivity parentActivity,
                                 TestResources testResources) {
        super(parentActivity, testResources);
    }
}
