/*
 * Tests the proximity sensor. While the test is resumed it listens to the default proximity sensor
 * and keeps the phone vibrating as long as a reading is below the sensor's maximum range, so the
 * user can tell whether the sensor reacts. bindView sets the texts and gets the vibrator, onResume
 * registers the listener and reads the range, and onPause stops the vibration and unregisters.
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

/**
 * Tester for the proximity sensor, vibrates while something is near the sensor.
 */
public class ProximitySensorTest extends AbstractTest implements SensorEventListener {

    private Vibrator mVibrator = null;

    /**
     * Context from bindView. onResume and onPause use it to reach the sensor service, so bindView
     * must run first.
     */
    private Context mContext = null;

    /**
     * Maximum range of the proximity sensor. It stays 0 when no sensor is found; with 0, only a
     * negative reading would count as near.
     */
    private float mMaximumRange = 0;

    private ImageView mImageView;
    private TextView mText1TextView;
    private TextView mText2TextView;

    protected ProximitySensorTest(final DetailViewActivity parentActivity,
            final TestResources testResources) {
        super(parentActivity, testResources);
    }

    @Override
    public int getTestContentViewResourceId(final Context context) {
        return R.layout.test_default;
    }

    @Override
    public void bindView(final Context context, final View view) {
        super.bindView(context, view);
        mContext = context;

        mImageView = (ImageView) view.findViewById(R.id.testTypeImage);
        mText1TextView = (TextView) view.findViewById(R.id.testText1TextView);
        mText1TextView.setText(mParentActivity.getResources()
                .getString(R.string.test_sensor_instruction));
        mText2TextView = (TextView) view.findViewById(R.id.testText2TextView);
        mText2TextView.setText(mParentActivity.getResources().getString(
                R.string.did_the_ear_sensor_turn_on));
        // The vibrator is fetched only when the image view exists. Without the view, mVibrator
        // stays null and the test never vibrates.
        if (null != mImageView) {
            Drawable iconDrawable = context.getResources().getDrawable(
                    R.drawable.ear_proximity_multilayer_large);
            iconDrawable =
                    Colorize.colorizeBackground((LayerDrawable) iconDrawable, context);
            mImageView.setImageDrawable(iconDrawable);
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velnenor.androidapp.diagnostics.tests.AbstractTest#showDescriptionText
     * ()
     */
    @Override
    public boolean showDescriptionText() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velnenor.androidapp.diagnostics.tests.AbstractTest#showTestContentInTestConclusion
     * ()
     */
    @Override
    public boolean showTestContentInTestConclusion() {
        return true;
    }

    @Override
    public void onResume(final Context context, final long startTime) {
        super.onResume(context, startTime);
        SensorManager sensorManager =
                (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor =
                    sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            if (sensor != null) {
                // Readings at or above this value are treated as nothing near the sensor.
                mMaximumRange = sensor.getMaximumRange();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any vibration still running from a near reading before the listener is removed.
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        SensorManager sensorManager =
                (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velnenor.androidapp.diagnostics.tests.ITest#getName()
     */
    @Override
    public String getName() {
        return mParentActivity.getResources().getString(
                R.string.test_displayname_proximity_sensor);
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // For a proximity sensor, values[0] holds the measured distance.
        setProximityStatus(event.values[0]);
    }

    private void setProximityStatus(final float proximityValue) {
        if (null != mText1TextView) {
            // Example: with a range of 5.0, a reading of 5.0 cancels the vibration and 0.0 starts
            // it. The null check on the text view skips readings that arrive before bindView.
            if (proximityValue >= mMaximumRange) {
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
            } else {
                if (mVibrator != null) {
                    // 3600 * 1000 ms is one hour, so the vibration lasts until a far reading or
                    // onPause cancels it; each near reading starts it again.
                    mVibrator.vibrate(3600 * 1000);
                }
            }
        }
    }
}
