/*
 * Runs an accelerometer check in which the user moves the device and reports whether it vibrated.
 * bindView fills the default layout with instructions and a tinted image and fetches the vibrator.
 * onResume registers this object for accelerometer readings and onPause unregisters it, so
 * onSensorChanged only fires between those two calls. Each reading past the threshold gives a 100
 * ms buzz.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;

public class AccelerometerTest extends AbstractTest implements SensorEventListener {
    private Vibrator mVibrator = null;
    /**
     * Set from the parent activity in the constructor; bindView, onResume and onPause get system
     * services from it rather than from the Context they are passed.
     */
    private Context mContext = null;
    private TextView mText1TextView;
    private TextView mText2TextView;
    private ImageView mImageView;

    protected AccelerometerTest(DetailViewActivity parent,
            TestResources resources) {
        super(parent, resources);
        mContext = parent;
    }
    @Override
    public int getTestContentViewResourceId(Context context) {
        return R.layout.test_default;
    }
    @Override
    public void bindView(Context context, View view) {
        super.bindView(context, view);
        mImageView = (ImageView) view.findViewById(R.id.testTypeImage);
        mText1TextView = (TextView) view.findViewById(R.id.testText1TextView);
        mText1TextView.setText(R.string.test_accelerometer_instruction);
        mText2TextView = (TextView) view.findViewById(R.id.testText2TextView);
        mText2TextView.setText(R.string.can_you_feel_the_vibration);
        if (mImageView != null) {
            LayerDrawable layer = (LayerDrawable) context.getResources().getDrawable(R.drawable.accelerometer_large_multilayer);
            Drawable drawable = Colorize.colorizeBackground(layer, context);
            mImageView.setImageDrawable(drawable);
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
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
    public void onResume(Context context, long executionTime) {
        super.onResume(context, executionTime);
        SensorManager manager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) {
            Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // SENSOR_DELAY_NORMAL is the slowest standard rate, enough to catch a shake. This
            // registration must be matched by the unregisterListener call in onPause, or readings
            // keep arriving after the test leaves the screen.
            manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    @Override
    public void onPause() {
        SensorManager manager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) {
            // Unregistering before super.onPause stops events from reaching onSensorChanged once
            // the parent has paused the test.
            manager.unregisterListener(this);
        }
        super.onPause();
    }

    /**
     * Accuracy changes are ignored; only the raw x value is used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is acceleration along the device x axis in m/s^2, and gravity alone gives at
        // most about 9.8, so only movement passes 10.0; a sideways jolt reading 12.3 gives one 100
        // ms buzz for each event above the limit.
        if (event.values[0] > 10.0) {
            mVibrator.vibrate(100);
        }
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.accelerometer);
    }
}
