/*
 * Vibrates the phone for as long as the test is resumed and asks the user whether they feel it.
 * onResume fetches the vibrator when needed and starts a one-hour vibration. onPause cancels it
 * and drops the reference, so each resume starts a fresh vibration.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;

/**
 * Type VIBRATOR Tester for the Vibrator.
 */
public class VibratorTest extends AbstractTest {

    /**
     * Null before the first onResume and between onPause and the next onResume.
     */
    private Vibrator mVibrator = null;

    private ImageView mImageView;
    private TextView mText1TextView;
    private TextView mText2TextView;

    /**
     * @see AbstractTest#AbstractTest
     */
    protected VibratorTest(final DetailViewActivity parentActivity,
            final TestResources testResources) {
        super(parentActivity, testResources);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velnenor.androidapp.diagnostics.tests.AbstractTest#getTestContentViewResourceId(
     * android.content.Context)
     */
    @Override
    public int getTestContentViewResourceId(final Context context) {
        return R.layout.test_default;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velnenor.androidapp.diagnostics.tests.AbstractTest#showDescriptionText()
     */
    @Override
    public boolean showDescriptionText() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velnenor.androidapp.diagnostics.tests.AbstractTest#showTestContentInTestConclusion()
     */
    @Override
    public boolean showTestContentInTestConclusion() {
        return true;
    }

    @Override
    public void bindView(final Context context, final View view) {
        super.bindView(context, view);
        mImageView = (ImageView) view.findViewById(R.id.testTypeImage);

        // The icon is cast to LayerDrawable for Colorize, so the drawable resource must be a layer
        // list or the cast throws a ClassCastException.
        Drawable iconDrawable = context.getResources().getDrawable(R.drawable.vibration_multilayer_large);
        iconDrawable = Colorize.colorizeBackground((LayerDrawable) iconDrawable, context);
        mImageView.setImageDrawable(iconDrawable);
        mText1TextView = (TextView) view.findViewById(R.id.testText1TextView);
        mText1TextView.setText(mParentActivity.getResources().getString(
                R.string.vibration_is_activited));
        mText2TextView = (TextView) view.findViewById(R.id.testText2TextView);
        mText2TextView.setText(mParentActivity.getResources().getString(
                R.string.can_you_feel_the_vibration));
    }

    @Override
    public void onResume(final Context context, final long startTime) {
        super.onResume(context, startTime);
        // Fetched again after each pause because onPause clears the field.
        if (mVibrator == null) {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // 3600 * 1000 ms is one hour, so the vibration runs until onPause cancels it rather than
        // stopping by itself.
        mVibrator.vibrate(3600 * 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause without a prior resume; clearing the field afterwards
        // makes the next onResume fetch the service again.
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null ;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.androidapp.diagnostics.tests.ITest#getName()
     */
    @Override
    public String getName() {
        return mParentActivity.getResources().getString(
                R.string.test_displayname_vibrator);
    }
}
