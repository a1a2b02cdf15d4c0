/*
 * Answers hardware-capability questions with fixed values instead of querying the hardware. Front
 * camera and flash are the only answers that depend on Build.MODEL: they are false for five listed
 * model strings and true otherwise. The gyroscope is always reported absent, and every other
 * capability is always reported present.
 */
package com.velnenor.androidapp.diagnostics.tests;

import android.os.Build;

/**
 * Represents the capabilities of the device.
 *
 * The capabilities are hardcoded, some of them per device model.
 */
public class Device {

    public boolean hasCamera() {
        return true;
    }

    public boolean hasFrontCamera() {
        boolean retVal = false;

        // contentEquals needs an exact, case-sensitive match, so "D2104" matches but "d2104" or
        // "D2104 " does not.
        if ((Build.MODEL.contentEquals("D2004")) ||
            (Build.MODEL.contentEquals("D2005")) ||
            (Build.MODEL.contentEquals("D2104")) ||
            (Build.MODEL.contentEquals("D2105")) ||
            (Build.MODEL.contentEquals("D2114")))
        {
            retVal = false;
        }
        else
        {
            retVal = true;
        }

        return retVal;
    }

    public boolean hasFlash() {
        boolean retVal = false;

        // These are the same five models checked in hasFrontCamera, so flash and front camera are
        // reported together.
        if ((Build.MODEL.contentEquals("D2004")) ||
            (Build.MODEL.contentEquals("D2005")) ||
            (Build.MODEL.contentEquals("D2104")) ||
            (Build.MODEL.contentEquals("D2105")) ||
            (Build.MODEL.contentEquals("D2114")))
        {
            retVal = false;
        }
        else
        {
            retVal = true;
        }

        return retVal;
    }

    public boolean hasVibrator() {
        return true;
    }

    public boolean hasEarProximitySensor() {
        return true;
    }

    public boolean hasLoudSpeaker() {
        return true;
    }

    public boolean hasEarSpeaker() {
        return true;
    }

    public boolean hasMicrophone() {
        return true;
    }

    public boolean hasGyroscope() {
        // Reported as false on every model, with no check of Build.MODEL.
        return false;
    }
    public boolean hasCameraButton(){
        return true;
    }
}
