/*
 * Shows the ambient-light image and asks the user to vary the light over the sensor, then fades
 * that image as readings arrive. bindView stores the context and sets the texts. onResume relies
 * on that stored context: it builds a fresh filter and registers for light events, and onPause
 * unregisters. Each event is averaged and turned into an opacity for a recolored copy of the
 * image, so the user can judge by eye whether it changes.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;
import com.velnenor.androidapp.diagnostics.utilities.filter.AverageFilter;

/**
 * Test for ambient light sensor
 */
public class LightSensorTest extends AbstractTest implements SensorEventListener {

    private static final int AVERAGE_FILTER_HISTORY = 1;
    private static String TAG = LightSensorTest.class.getName();
    /**
     * Set only in bindView; onResume reads it to get the sensor service, so bindView must run
     * before onResume.
     */
    private Context mContext = null;
    private SensorManager mSensorManager;

    /**
     * Replaced by the filter's output on each event; only index 0, the light level, is read.
     */
    private float[] mSensorAverage = new float[1];

    private AverageFilter mAverageFilter;
    private ImageView mImageView;
    private TextView mText1TextView;
    private TextView mText2TextView;

    /**
     * Constructor of the light sensor test
     *
     * @param parent    Parent activity.
     * @param resources Resources used by the test.
     */
    protected LightSensorTest(DetailViewActivity parent, TestResources resources) {
        super(parent, resources);
    }

    @Override
    public int getTestContentViewResourceId(Context context) {
        return R.layout.test_default;
    }

    @Override
    public void bindView(Context context, View view) {
        super.bindView(context, view);
        mContext = context;

        mImageView = ((ImageView) view.findViewById(R.id.testTypeImage));
        mImageView.setImageDrawable(Colorize.colorizeBackground((LayerDrawable) context
                .getResources().getDrawable(R.drawable.ambient_light_multilayer_large), context));
        mText1TextView = ((TextView) view.findViewById(R.id.testText1TextView));
        mText1TextView.setText(mParentActivity.getResources().getString(R.string.test_light_sensor_instruction));
        mText2TextView = ((TextView) view.findViewById(R.id.testText2TextView));
        mText2TextView.setText(mParentActivity.getResources().getString(R.string.did_the_image_opacity_change));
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
    public void onResume(Context context, long startTime) {
        super.onResume(context, startTime);

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // A new filter is made on each resume, so readings from before a pause are not kept in it.
        mAverageFilter = new AverageFilter();
        mAverageFilter.setHistorySize(AVERAGE_FILTER_HISTORY);

        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // The fastest rate delivers events as often as the sensor allows, and each one
            // rebuilds and sets the drawable.
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            // Unregisters this listener from every sensor, which stops the events started in
            // onResume.
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events with no values are logged and skipped, leaving the image as it is.
        if (event != null && event.values.length > 0) {
            mSensorAverage = mAverageFilter.filterFloat(event.values);
            if (mImageView != null) {
                // Map the light level to the image alpha, clamped to 25..255
                int opac = (int) (255 * (mSensorAverage[0] / 100));
                // The value from the line above is 255 times level/100, truncated: a level of 40
                // gives 102 and is kept, 5 gives 12 and becomes 25 below, and 150 gives 382 and
                // becomes 255 here.
                if (opac >= 255) {
                    opac = 255;
                }
                if (opac <= 25) {
                    opac = 25;
                }
                // On every event a fresh drawable is loaded and recolored with the clamped
                // opacity, rather than the current one being changed.
                mImageView.setImageDrawable(Colorize.colorizeBackground((LayerDrawable) mParentActivity
                        .getResources().getDrawable(R.drawable.ambient_light_multilayer_large),
                        mParentActivity, opac));
            }
        } else {
            Log.e(TAG, "SensorEvent values' length is invalid");
        }

    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.light_sensor);
    }
}
