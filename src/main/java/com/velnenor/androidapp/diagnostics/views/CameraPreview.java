/*
 * Displays a camera's preview on this view's surface and sizes the view to that preview's shape.
 * setCamera stops the old camera's preview, reads the new one's preview size, starts its preview
 * and requests a layout. The surface callbacks stop and restart the preview as the surface is
 * created, changed or destroyed. onMeasure then shrinks one side of the size it is offered so the
 * view matches the preview's aspect.
 */
package com.velnenor.androidapp.diagnostics.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the preview of the camera given by setCamera. The preview runs while a camera is set
 * (taking a picture needs it); setCamera(null) stops it. The view keeps the aspect of the
 * preview, turned a quarter on a phone, whose camera sensor lies across the portrait screen.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * This view only starts and stops the preview of this camera; it never opens or releases it.
     */
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private boolean mIsCameraPositionTablet;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    /**
     * Shows this camera's preview, or stops the preview of the current one when null.
     */
    public void setCamera(Camera camera) {
        if (mCamera == camera) {
            return;
        }
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Log.w("CLIENT", "CameraPreview: stopPreview failed", e);
            }
        }
        mCamera = camera;
        // Cleared first, so a camera whose parameters can't be read leaves no size from the
        // previous camera, and onMeasure keeps the offered size.
        mPreviewSize = null;
        if (mCamera != null) {
            try {
                mPreviewSize = mCamera.getParameters().getPreviewSize();
            } catch (RuntimeException e) {
                Log.w("CLIENT", "CameraPreview: no preview size", e);
            }
            // When the surface does not exist yet, surfaceCreated starts the preview again once it
            // does.
            startPreview();
        }
        requestLayout();
    }

    public void setIsCameraPositionTablet(boolean isCameraPositionTablet) {
        mIsCameraPositionTablet = isCameraPositionTablet;
        requestLayout();
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("CLIENT", "CameraPreview: could not start the preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            // The preview is stopped before it is restarted on the changed surface.
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Log.w("CLIENT", "CameraPreview: stopPreview failed", e);
            }
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // mCamera is kept, so surfaceCreated can restart the preview when the surface comes back.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Log.w("CLIENT", "CameraPreview: stopPreview failed", e);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (mPreviewSize != null && mPreviewSize.width > 0 && mPreviewSize.height > 0
                && width > 0 && height > 0) {
            // For a 640x480 preview on a phone the aspect is 480/640 = 0.75; offered 1080x1920,
            // 1080/0.75 = 1440 fits, so the view becomes 1080x1440.
            float aspect = mIsCameraPositionTablet
                    ? (float) mPreviewSize.width / mPreviewSize.height
                    : (float) mPreviewSize.height / mPreviewSize.width;
            if (width / aspect <= height) {
                height = (int) (width / aspect);
            } else {
                // The width-based height is too tall, so the width is cut to height times aspect
                // instead.
                width = (int) (height * aspect);
            }
        }
        setMeasuredDimension(width, height);
    }
}
