package com.velnenor.androidapp.diagnostics.views;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the views that follow the phone's orientation. Between onResume and onPause it reads
 * the accelerometer, the magnetic field sensor and the gyroscope, keeps the orientation in
 * radians (azimuth, pitch, roll) and hands it to calculateMovement on each reading, then redraws.
 * The accelerometer with the magnetic field gives the absolute orientation; gyroscope readings
 * turn it on between those fixes.
 */
public abstract class AbstractSensorView extends View implements SensorEventListener {

    private static final float NS2S = 1.0f / 1000000000.0f;

    private final SensorManager mSensorManager;
    private WindowManager mWindowManager;

    private final float[] mGravity = new float[3];
    private final float[] mGeomagnetic = new float[3];
    private final float[] mRotationMatrix = new float[9];
    private final float[] mOrientation = new float[3];
    private boolean mHasGravity;
    private boolean mHasGeomagnetic;
    private long mLastTimestamp;

    public AbstractSensorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        resetMaths();
    }

    /**
     * The display rotation is read from this window manager on each reading.
     */
    public void setWindowManager(WindowManager windowManager) {
        mWindowManager = windowManager;
    }

    /**
     * Starts over from a still phone and registers the sensors.
     */
    public void onResume() {
        resetMaths();
        if (mSensorManager != null) {
            register(Sensor.TYPE_ACCELEROMETER);
            register(Sensor.TYPE_MAGNETIC_FIELD);
            register(Sensor.TYPE_GYROSCOPE);
        }
    }

    private void register(int type) {
        Sensor sensor = mSensorManager.getDefaultSensor(type);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Clears the orientation and the time of the last reading. Subclasses that keep their own
     * state reset it here, calling super.
     */
    protected void resetMaths() {
        mHasGravity = false;
        mHasGeomagnetic = false;
        mLastTimestamp = 0;
        mOrientation[0] = 0;
        mOrientation[1] = 0;
        mOrientation[2] = 0;
    }

    /**
     * Called on each reading.
     *
     * @param x azimuth in radians
     * @param y pitch in radians
     * @param z roll in radians
     * @param dT seconds since the previous reading, 0 on the first
     * @param displayRotation Surface.ROTATION_* of the display
     */
    protected abstract void calculateMovement(float x, float y, float z, float dT,
            int displayRotation);

    /**
     * Maps an (x, y) pair in the phone's natural axes to the axes of the screen as it is turned.
     *
     * @return a new array with the screen's x and y
     */
    protected float[] adjustAccelOrientation(int rotation, float[] xy) {
        float[] adjusted = new float[2];
        switch (rotation) {
            case Surface.ROTATION_90:
                adjusted[0] = -xy[1];
                adjusted[1] = xy[0];
                break;
            case Surface.ROTATION_180:
                adjusted[0] = -xy[0];
                adjusted[1] = -xy[1];
                break;
            case Surface.ROTATION_270:
                adjusted[0] = xy[1];
                adjusted[1] = -xy[0];
                break;
            default:
                adjusted[0] = xy[0];
                adjusted[1] = xy[1];
                break;
        }
        return adjusted;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float dT = mLastTimestamp == 0 ? 0 : (event.timestamp - mLastTimestamp) * NS2S;
        mLastTimestamp = event.timestamp;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, mGravity, 0, 3);
                mHasGravity = true;
                updateFromFix();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
                mHasGeomagnetic = true;
                updateFromFix();
                break;
            case Sensor.TYPE_GYROSCOPE:
                // Azimuth turns about -z, pitch about x and roll about y.
                mOrientation[0] -= event.values[2] * dT;
                mOrientation[1] += event.values[0] * dT;
                mOrientation[2] += event.values[1] * dT;
                break;
            default:
                return;
        }
        int rotation = mWindowManager == null ? Surface.ROTATION_0
                : mWindowManager.getDefaultDisplay().getRotation();
        calculateMovement(mOrientation[0], mOrientation[1], mOrientation[2], dT, rotation);
        postInvalidate();
    }

    private void updateFromFix() {
        if (mHasGravity && mHasGeomagnetic
                && SensorManager.getRotationMatrix(mRotationMatrix, null, mGravity, mGeomagnetic)) {
            SensorManager.getOrientation(mRotationMatrix, mOrientation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
