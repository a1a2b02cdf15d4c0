/*
 * Stand-in for the vendor's capability library (com.velnenor.servicemenu.Device), which is not
 * available here. It answers from the hardware that the phone declares: the package manager's
 * system features, the key map and the vibrator service, so a phone without a part reports it
 * missing.
 */
package com.velnenor.servicemenu;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public final class Device {

    private Device() {
    }

    public static boolean hasCamera() {
        return hasFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean hasFrontCamera() {
        return hasFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean hasFlash() {
        return hasFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean hasCameraButton() {
        return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_CAMERA);
    }

    public static boolean hasProximitySensor() {
        return hasFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
    }

    public static boolean hasLoudSpeaker() {
        return hasFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
    }

    /** The ear speaker is the earpiece of a phone that makes calls. */
    public static boolean hasEarSpeaker() {
        return hasFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean hasMicrophone() {
        return hasFeature(PackageManager.FEATURE_MICROPHONE);
    }

    public static boolean hasVibrator() {
        Application app = ActivityThread.currentApplication();
        Vibrator vibrator = app == null ? null
                : (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }

    public static boolean hasGyroscope() {
        return hasFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    private static boolean hasFeature(String feature) {
        Application app = ActivityThread.currentApplication();
        return app != null && app.getPackageManager().hasSystemFeature(feature);
    }
}
