/*
 * Runs the CameraTest flow against the front-facing camera. getCameraId finds the front camera's
 * index and getCameraToTest opens that camera with the flash off. getCameraRotationCorrection
 * turns the current display rotation into a correction angle in degrees, using the
 * mIsCameraPositionTablet flag inherited from CameraTest.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.TestResources;

/**
 * This {@link Test} will test if the front camera is working or not.
 *
 */
public class FrontCameraTest extends CameraTest {

    /**
     * Constructor for the Camera Test.
     *
     * @param parent
     *        the activity hosting the test
     */
    protected FrontCameraTest(DetailViewActivity parent, TestResources testResources) {
        super(parent, testResources);
    }

    @Override
    public boolean isOneView() {
        return false;
    }

    @Override
    public void onResume(Context context, long time) {
        super.onResume(context, time);
    }

    @Override
    String getTestFeature() {
        return PackageManager.FEATURE_CAMERA_FRONT;
    }

    @Override
    public boolean showNormalButtonBar() {
        return true;
    }

    @Override
    protected Camera getCameraToTest() {
        Camera camera = null;
        // A result of -1 from getCameraId means there is no front camera, and null is returned
        // without opening anything.
        int cameraId = getCameraId(CameraInfo.CAMERA_FACING_FRONT);

        if (cameraId >= 0) {
            try {
                camera = Camera.open(cameraId);

                // The flash is forced off on the opened camera; if opening or setting parameters
                // throws, any opened camera is released and null is returned.
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
            } catch (RuntimeException e) {
                Log.e("CLIENT",
                        "Runtime exception in FrontCameraTest:getCameraToTest", e);
                if (camera != null) {
                    camera.release();
                }
                camera = null;
            }
        }
        return camera;
    }

    @Override
    protected int getCameraRotationCorrection() {
        int rotation;
        if (mContext != null) {
            Display display = ((WindowManager) mContext.getSystemService(
                    Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // With the tablet flag the correction equals the display rotation in degrees;
            // otherwise it is 90 degrees less, wrapping around, so ROTATION_0 gives 270 and
            // ROTATION_90 gives 0. Without a context, or for an unknown rotation value, the
            // correction is 0.
            switch (display.getRotation()) {
                case Surface.ROTATION_0: // This is display orientation
                    rotation = (mIsCameraPositionTablet ? 0 : 270);
                    break;
                case Surface.ROTATION_90:
                    rotation = (mIsCameraPositionTablet ? 90 : 0);
                    break;
                case Surface.ROTATION_180:
                    rotation = (mIsCameraPositionTablet ? 180 : 90);
                    break;
                case Surface.ROTATION_270:
                    rotation = (mIsCameraPositionTablet ? 270 : 180);
                    break;
                default:
                    rotation = 0;
            }
        } else {
            rotation = 0;
        }
        return rotation;
    }

    protected int getCameraId(int facing) {
        int id = -1;
        CameraInfo info = new CameraInfo();
        // Every camera is checked and the last one whose facing matches wins, so with front
        // cameras at indices 1 and 2 the result is 2; -1 if none match.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
            }
        }
        return id;
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.test_displayname_camera_front);
    }

}
