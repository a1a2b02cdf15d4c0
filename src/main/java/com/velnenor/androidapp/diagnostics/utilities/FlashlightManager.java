package com.velnenor.androidapp.diagnostics.utilities;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import com.velnenor.androidapp.diagnostics.DiagnosticsApplication;

/**
 * Switches the torch of the phone without holding a camera open.
 */
public final class FlashlightManager {

    private FlashlightManager() {
    }

    /**
     * Turns the torch of the first camera that has a flash on or off. Does nothing before
     * Android 6.0 (no torch mode) or when no camera has a flash.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setFlashlight(boolean on) {
        DiagnosticsApplication application = DiagnosticsApplication.getInstance();
        if (application == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        CameraManager manager = (CameraManager) application.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            for (String id : manager.getCameraIdList()) {
                Boolean hasFlash = manager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(hasFlash)) {
                    manager.setTorchMode(id, on);
                    return;
                }
            }
            Log.w(Constants.LOG_TAG, "FlashlightManager: no camera with a flash");
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(Constants.LOG_TAG, "FlashlightManager: could not switch the torch", e);
        }
    }
}
