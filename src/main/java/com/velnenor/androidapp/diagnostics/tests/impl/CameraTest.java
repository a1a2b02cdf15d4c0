/*
 * Runs a camera test in which the user takes one picture through a live preview. When the device
 * reports the camera feature, bindView finds the preview and shutter button; otherwise it shows a
 * no-camera status and an end button. onResume then opens the default camera, sets flash and
 * picture size, and attaches the camera to the preview. It also starts an orientation listener
 * that keeps the preview rotation matched to the display. A shutter click starts one capture at a
 * time, guarded by cameraOccupied, and the picture callback caches the JPEG, stores its URI and a
 * rotation correction in the result bundle, and ends the test. onPause and testCompleted both
 * release the camera and clear the preview's reference to it.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.persistence.externalstorage.ExternalStorageHelper;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.views.CameraPreview;

import java.util.List;

/**
 * Class for completing a camera test.
 */

@SuppressLint("NewApi")
public class CameraTest extends AbstractTest implements View.OnClickListener {
    /**
     * Set only by bindView when the camera feature exists. onResume skips all camera setup while
     * it is null, and testCompleted nulls it, so an onResume after completion opens no camera.
     */
    protected CameraPreview mCameraPreview;
    protected ImageButton mTakePicture;

    /**
     * Opened in onResume and released in onPause or testCompleted, and null in between. The
     * orientation listener and the click handler both check it before use.
     */
    protected Camera mCamera;
    protected TextView mTextView;
    protected Context mContext;
    /**
     * Read once at construction. It selects the rotation mapping in getCameraOrientation and is
     * also handed to the preview.
     */
    protected boolean mIsCameraPositionTablet;

    /**
     * Filled by the picture callback only when caching returned a URI; otherwise it stays empty
     * and getTestResults returns it empty.
     */
    private Bundle mImageTestResults = new Bundle();

    /**
     * True from the takePicture call until the picture callback runs, takePicture throws, or
     * onPause resets it; while true, further shutter clicks are ignored.
     */
    private boolean cameraOccupied = false;

    /**
     * Built only when null and dropped in onPause, so repeated resumes never stack more than one
     * enabled listener.
     */
    private OrientationEventListener mOrientationListener = null;

    protected CameraTest(DetailViewActivity parent, TestResources resources) {
        super(parent, resources);
        mIsCameraPositionTablet = resources.getIsCameraPositionTablet();
    }

    /**
     * Every feature check in this class goes through this value: layout choice, isTestPossible and
     * the bindView branch.
     */
    String getTestFeature() {
        return PackageManager.FEATURE_CAMERA;
    }

    @Override
    public boolean isOneView() {
        return false;
    }

    @Override
    public boolean fullScreen() {
        return false;
    }

    @Override
    public void onResume(Context context, long starttime) {
        super.onResume(context, starttime);
        mContext = context;
        if (mCameraPreview != null) {
            try {
                // If the camera cannot be opened, this returns null, the next call throws a
                // NullPointerException, and the catch below ends the test.
                mCamera = getCameraToTest();
                setSmallestPictureSize(mCamera, context);
                mCameraPreview.setCamera(mCamera);
                mCameraPreview.setVisibility(View.VISIBLE);
                // Reads mContext, so mContext must be assigned first, as it is just above.
                mCamera.setDisplayOrientation(getCameraOrientation());
                // Camera errors are only logged here; they do not end the test.
                mCamera.setErrorCallback(new Camera.ErrorCallback() {
                    @Override
                    public void onError(int error, Camera camera) {
                        Log.v("XD", "Camera Error: " + error);
                    }
                });
            } catch (RuntimeException e) {
                // Ends the test with timedOut false on any runtime failure while opening or
                // configuring; the orientation listener below is still set up.
                onTestEnded(false);
            }

            // Set up orientation event listener to adapt camera orientation when user changes
            // display orientation.
            if (mOrientationListener == null) {
                // Reads mCamera on every change, so it does nothing once onPause or testCompleted
                // has nulled it.
                mOrientationListener = new OrientationEventListener(context) {
                    // called when screen is turned in different orientation
                    @Override
                    public void onOrientationChanged(int orientation) {
                        if (mCamera != null) {
                            mCamera.setDisplayOrientation(getCameraOrientation());
                        }
                    }
                };
                if (mOrientationListener.canDetectOrientation()) {
                    mOrientationListener.enable();
                }
                else {
                    Log.v("CLIENT", "Can't DetectOrientation");
                }
            }
        } else {
            Log.d("CLIENT", "Camera Preview was gracefully null and we return!");
        }
    }

    /**
     * Maps the current display rotation to a camera display orientation, using a different
     * mapping depending on whether the camera is positioned as on a tablet.
     *
     * @return the camera orientation to use
     */
    private int getCameraOrientation() {
        // Depends on mContext, which only onResume sets.
        WindowManager wm =  (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);

        Display d = wm.getDefaultDisplay();
        // 90 is kept when the rotation matches none of the cases. With the tablet position,
        // ROTATION_0, 90, 180 and 270 map to 0, 270, 180 and 90. Otherwise they map to 90, 0, 270
        // and 180.
        int res = 90;
        // Both mappings turn the result back by 90 degrees for each step of display rotation,
        // modulo 360; they differ only in the start value, 0 here and 90 in the else branch.
        if (mIsCameraPositionTablet == true) {
            switch (d.getRotation()) {
                case Surface.ROTATION_0: {
                    res = 0;
                    break;
                }
                case Surface.ROTATION_180: {
                    res = 180;
                    break;
                }
                case Surface.ROTATION_90: {
                    res = 270;
                    break;
                }
                case Surface.ROTATION_270: {
                    res = 90;
                    break;
                }
            }
        }
        else {
            switch(d.getRotation()) {
                case Surface.ROTATION_0: {
                    res = 90;
                    break;
                }
                case Surface.ROTATION_90: {
                    res = 0;
                    break;
                }
                case Surface.ROTATION_180: {
                    res = 270;
                    break;
                }
                case Surface.ROTATION_270: {
                    res = 180;
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public boolean onKeyPress(Context context, int keyCode, KeyEvent event) {
        // Returning true marks the camera and focus keys as handled; every other key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_CAMERA
                || keyCode == KeyEvent.KEYCODE_FOCUS) {
            return true;
        }
        return false;
    }

    @Override
    public IntentFilter broadcastsWantedFilter() {
        return new IntentFilter(Intent.ACTION_CAMERA_BUTTON);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every camera-button broadcast delivered to this test is aborted, so the hardware button
        // does not trigger other handlers during the test.
        abortBroadcast();
    }

    /**
     * Opens the default camera.
     *
     * @return the opened camera, or null if it could not be opened
     */
    protected Camera getCameraToTest() {
        // Camera.open() without an argument opens the first back-facing camera. Any exception,
        // such as the camera being in use, is logged and turned into a null return.
        final Camera c;
        try {
            c = Camera.open();
        } catch (Exception e) {
            Log.e("CLIENT", "Exception in CameraTest:getCameraToTest, Camera.open", e);
            return null;
        }

        return c;
    }

    /**
     * Turns flash on where the camera offers it and picks the picture size. The pick is the first
     * supported size, in list order, whose width is at most the preview width; otherwise it is the
     * size with the smallest height. Example: with preview width 1080 and sizes 4000x3000,
     * 1920x1080, 1280x720, 640x480, the result is 640x480. A failure in setParameters is only
     * printed.
     */
    private void setSmallestPictureSize(Camera cam, Context context) {
        Camera.Parameters params = cam.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }
        List<Camera.Size> listOfPossible = params.getSupportedPictureSizes();
        Camera.Size pickedSizeSuited = null;
        Camera.Size pickedSizeSmallest = null;
        boolean seenFittingSize = false;

        for (Camera.Size size : listOfPossible) {
            // null check
            if (pickedSizeSuited == null) {
                pickedSizeSuited = size;
            }

            if (pickedSizeSmallest == null) {
                pickedSizeSmallest = size;
            } else {
                // The strict comparison keeps the earlier size when two heights tie.
                if (pickedSizeSmallest.height > size.height) {
                    pickedSizeSmallest = size;
                }
            }

            // first size that fits the preview width
            if (size.width <= mCameraPreview.getWidth()) {
                if (seenFittingSize == false) {
                    pickedSizeSuited = size;
                    seenFittingSize = true;
                }
            }
        }

        if (!seenFittingSize) {
            pickedSizeSuited = pickedSizeSmallest;
        }

        // Set the picture size.
        if (pickedSizeSuited != null) {
            params.setPictureSize(pickedSizeSuited.width, pickedSizeSuited.height);
            // 100 is the top of the 1 to 100 JPEG quality range.
            params.setJpegQuality(100);
        }

        try {
            cam.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause frees the camera for other apps. cameraOccupied is reset so a capture
        // can start again after the next onResume reopens the camera.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            cameraOccupied = false;
            if (mCameraPreview != null) {
                // Detaches the preview so it stops using the released camera.
                mCameraPreview.setCamera(null);
            }
        }
        if (mOrientationListener != null) {
            // Disabled and nulled so the next onResume builds a fresh listener with its own
            // context.
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }

    @Override
    public boolean showTestNameInMainFragment() {
        return false;
    }

    @Override
    public int getTestContentViewResourceId(Context context) {
        // Uses the same feature check as bindView, so bindView's camera branch runs with
        // test_camera and its no-camera branch with test_no_camera.
        return context.getPackageManager().hasSystemFeature(getTestFeature()) ?
                R.layout.test_camera
                : R.layout.test_no_camera;
    }

    @Override
    public boolean isTestPossible(Context context) {
        return context.getPackageManager().hasSystemFeature(getTestFeature());
    }

    @Override
    public void bindView(Context context, View view) {
        super.bindView(context, view);

        mTextView = (TextView) view.findViewById(R.id.textView1);

        boolean cameraAvailable = context.getPackageManager().hasSystemFeature(getTestFeature());
        if (cameraAvailable) {
            mCameraPreview = (CameraPreview) view.findViewById(R.id.cameraPreviewSurface);
            mCameraPreview.setIsCameraPositionTablet(mIsCameraPositionTablet);
            mCameraPreview.setVisibility(View.VISIBLE);
            // Keeps the screen on while this view is shown, so the preview stays visible during
            // the test.
            view.setKeepScreenOn(true);
            mTakePicture = (ImageButton) view.findViewById(R.id.button_take_picture);
            mTakePicture.setOnClickListener(this);
            mTakePicture.setVisibility(View.VISIBLE);
            // Hides the parent's button bar; on this path the test is ended by the picture
            // callback.
            mParentActivity.findViewById(R.id.buttonBarHolder).setVisibility(View.GONE);
        } else {
            Log.w("CLIENT", "(bind view: NO CAMERA!");
            // The progress view may be absent from the layout, so only it is null-checked; the
            // other views found here are used directly.
            final View v = view.findViewById(R.id.loadCameraProgress);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            view.findViewById(R.id.cameraNotAvailableStatus).setVisibility(View.VISIBLE);
            view.findViewById(R.id.buttonBarEndTest).setVisibility(View.VISIBLE);
            final View endButton = view.findViewById(R.id.button_end_test);
            endButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bundle getTestResults() {
        return mImageTestResults;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_take_picture: {
                Log.v("CLIENT", "Picture button is clicked Occupied status: " + cameraOccupied);
                try {
                    // A capture needs three things: no pending capture, an open camera, and a view
                    // context for the shutter sound player.
                    if (cameraOccupied == false && mCamera != null && v.getContext() != null) {
                        // Set before takePicture, so a second click during the capture is ignored.
                        cameraOccupied = true;
                        try {
                            // The raw-data callback is null, so only the shutter sound and the
                            // JPEG callback are used. A new shutter handler, and so a new player,
                            // is made for each capture.
                            mCamera.takePicture(new ShutterCallbackHandler(v.getContext()), null,
                                    new PictureCallbackHandler());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // No picture is coming, so the next click may try again.
                            cameraOccupied = false;
                            break;
                        }
                    }
                    else {
                        Log.v("CLIENT", "Not doing the camera stuff! Occupied status: " + cameraOccupied);
                    }
                }
                catch (Throwable t) {
                    throw t;
                }
                Log.v("CLIENT", "Picture button, clicked, sound played");
                break;
            }
            default:
                // Clicks on any other view go to the base class handler.
                super.onClick(v);
        }
    }

    /**
     * @return the rotation correction of the picture taken
     */
    protected int getCameraRotationCorrection() {
        // Called when the picture arrives, so it reflects the display rotation at that moment, not
        // at the button press.
        return getCameraOrientation();
    }

    @Override
    public void testCompleted(Context context) {
        // Releases the camera only if onPause has not already done so. Nulling mCameraPreview
        // makes any later onResume skip camera setup.
        super.testCompleted(context);

        if (mCameraPreview != null) {
            mCameraPreview.setCamera(null);
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            mCameraPreview.destroyDrawingCache();
            mCameraPreview.setVisibility(View.GONE);
            // mTakePicture is set in the same bindView branch as mCameraPreview, so it is non-null
            // here.
            mTakePicture.setVisibility(View.GONE);
            mCameraPreview = null;
        }
        // mTextView is set by bindView on both branches, so this relies on bindView having run.
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setTextAppearance(mParentActivity, android.R.style.TextAppearance_Large);
        mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.test_displayname_camera);
    }

    // Plays our own click sound when the shutter fires.
    private static class ShutterCallbackHandler implements Camera.ShutterCallback {
        private MediaPlayer mPlayer;

        public ShutterCallbackHandler(Context context) {
            // One player per shutter handler, so each capture gets its own player; the completion
            // listener in onShutter releases it after playing.
            mPlayer = MediaPlayer.create(context, R.raw.camera_click);
        }

        @Override
        public void onShutter() {
            // The player is released once the click has played.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mPlayer.start();
        }
    }

    /**
     * Caches the taken picture as the test result and ends the test.
     */
    private class PictureCallbackHandler implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // If testCompleted has already cleared the preview, the picture is dropped and nothing
            // else happens.
            if (mCameraPreview != null) {
                Uri imageURI = null;
                try {
                    // An IllegalArgumentException from caching leaves imageURI null, so nothing is
                    // stored, but the test still ends below.
                    imageURI = new ExternalStorageHelper().cacheImageTestResult(mCameraPreview.getContext(), data);
                } catch (IllegalArgumentException e) {
                    Log.e("CLIENT", "Error in resetDatabase", e);
                }
                if (imageURI != null) {
                    // The two entries are only ever written together, so a reader finding the
                    // image key also finds its rotation.
                    mImageTestResults.putParcelable(KEY_IMAGE_RESULT, imageURI);
                    mImageTestResults.putInt(KEY_IMAGE_ROTATION_CORRECTION, getCameraRotationCorrection());
                }
                Log.v("CLIENT", "releasing camera.");
                mCameraPreview.setVisibility(View.GONE);
                cameraOccupied = false;
                // Ends the test with timedOut false whether or not the image was cached.
                onTestEnded(false);
            }
        }
    }
}
