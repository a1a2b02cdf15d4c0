/*
 * Turns on the device's light and asks the user whether they see it. On a device reporting a
 * camera flash, onResume opens the default camera and uses torch mode if the camera lists it, or
 * FlashlightManager if it does not. Without the flash feature, onResume goes straight to
 * FlashlightManager. onPause undoes this, and the camera held in mCamera between the two calls is
 * the state they share. A failure while switching the light on ends the test through
 * onTestEnded(false).
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;
import com.velnenor.androidapp.diagnostics.utilities.FlashlightManager;

import java.io.IOException;
import java.util.List;

/**
 * This {@link Test} will test if the device's flash is working or not.
 *
 */
public class FlashTest extends AbstractTest {

    private TextView mText1TextView;
    private TextView mText2TextView;
    private ImageView mImageView;
    /**
     * Held from onResume to onPause; null whenever no camera is open, which onResume checks before
     * opening one.
     */
    private Camera mCamera;

    /**
     * Constructor for the Flash Test.
     *
     * @param parent
     *        the activity hosting the test
     */
    protected FlashTest(DetailViewActivity parent, TestResources testResources) {
        super(parent, testResources);

    }

    @Override
    public int getTestContentViewResourceId(Context context) {
        return R.layout.test_default;
    }

    @Override
    public void bindView(Context context, View view) {
        super.bindView(context,view);

        mImageView = (ImageView) view.findViewById(R.id.testTypeImage);
        mImageView.setImageDrawable(Colorize.colorizeBackground((LayerDrawable)context.getResources()
                .getDrawable(R.drawable.flash_multilayer_large),context));

        mText1TextView = (TextView) view.findViewById(R.id.testText1TextView);

        mText1TextView.setText(mParentActivity.getString(R.string.the_flash_is_activated));

        mText2TextView = (TextView) view.findViewById(R.id.testText2TextView);
        mText2TextView.setText(mParentActivity.getString(R.string.can_you_see_the_flash));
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
    public void onResume(Context context, long time) {
        super.onResume(context,time);

        boolean hasCamFlash = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        if (hasCamFlash) {
            // A camera still held from an earlier resume is not reopened; the test is ended
            // instead.
            if(mCamera==null) {
                try {
                    // Camera.open() with no argument opens the first back-facing camera and
                    // returns null if there is none, which the else branch below handles.
                    mCamera = Camera.open();
                    if (mCamera != null) {
                        Camera.Parameters p = mCamera.getParameters();
                        // getSupportedFlashModes can return null, and the outer catch then fails
                        // the test.
                        List<String> supportedFlashModes = p.getSupportedFlashModes();
                        boolean haveTorch = false;
                        // The scan does not stop at the first match; haveTorch is set if any
                        // listed mode equals FLASH_MODE_TORCH.
                        for (String s : supportedFlashModes) {
                            if (s.equals(Parameters.FLASH_MODE_TORCH)) {
                                Log.v("CLIENT", "We HAVE TORCH");
                                haveTorch = true;
                            }
                        }
                        if (haveTorch) {
                            try {
                                // Torch mode is set through a running preview with a null preview
                                // surface; if setPreviewDisplay throws IOException the test ends
                                // and the camera is released and cleared.
                                mCamera.setPreviewDisplay(null);
                                p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                                mCamera.setParameters(p);
                                mCamera.startPreview();
                            } catch (IOException e) {
                                e.printStackTrace();
                                this.onTestEnded(false);
                                mCamera.release();
                                mCamera = null;
                            }
                        } else {
                            Log.v("CLIENT", "We go for the flashlight.");
                            // A device that reports a flash but no torch mode falls back to
                            // FlashlightManager, while the camera stays open until onPause.
                            FlashlightManager.setFlashlight(true);
                        }
                    } else {
                        this.onTestEnded(false);
                    }
                }catch (Exception e) {
                    this.onTestEnded(false);
                    if (mCamera != null) {
                        mCamera.release();
                    }
                    mCamera = null;
                }
            }else{
                this.onTestEnded(false);
            }
        } else {
            // Without the flash feature the flashlight is switched on through FlashlightManager
            // only, with no camera opened.
            FlashlightManager.setFlashlight(true);
            Log.v("CLIENT","NO FEATURE_CAMERA_FLASH");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Order: stop preview, turn the flash off, release, then clear mCamera so the next
            // onResume opens the camera again. The flashlight is switched off in either case, as
            // it is also used while a camera without torch mode is held.
            if (mCamera != null) {
                mCamera.stopPreview();
                Camera.Parameters p = mCamera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(p);
                mCamera.release();
                mCamera = null;
            }
            FlashlightManager.setFlashlight(false);
        } catch (RuntimeException e) {
            Log.i("CLIENT", "Runtime exception in FlashTest:onPause", e);
        }
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.test_displayname_flash);
    }
}
