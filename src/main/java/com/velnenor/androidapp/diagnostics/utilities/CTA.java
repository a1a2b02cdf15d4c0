/*
 * Holds one process-wide set of permission choices for a CTA consent dialog, loaded from shared
 * preferences when the single instance is built. The dialog counts as needed only if the package
 * com.velnenor.cta is installed. When it is not, the network-data and remember-selection getters
 * answer true whatever is stored. Every setter updates the in-memory field first and then writes
 * the same key to the preference file at once, so later reads and later processes agree.
 */
package com.velnenor.androidapp.diagnostics.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class CTA {

    /**
     * Set once in the constructor from packageExists and never changed afterwards; the gated
     * getters read it to choose between the stored value and a fixed true.
     */
    private boolean mShowCTADialog = false;
    private boolean mRememberSelections;
    private boolean mUseWifiMobileDataGranted;
    private boolean mRecordAudioGranted;
    private boolean mTakePicturesGranted;
    private boolean mRetrieveLocationInfoGranted;
    private Context mContext;


    /**
     * Created on the first getInstance call; the Context of that first call is kept for every
     * later caller.
     */
    private static CTA mInstance = null;

    private CTA(Context appContext) {
        String ctaAppToCheck = "com.velnenor.cta";
        mContext = appContext;
        // The CTA dialog is only shown when the CTA package is installed
        mShowCTADialog = packageExists(ctaAppToCheck);
        // Defaults apply only when a key was never written: network data starts granted, and
        // audio, pictures, location and remember-selection start denied.
        SharedPreferences settings = appContext.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        mRememberSelections = settings.getBoolean(Constants.PREFS_CTA_REMEMBER_SELECTIONS, false);
        mUseWifiMobileDataGranted = settings.getBoolean(Constants.PREFS_CTA_USE_WIFI_AND_MOBILE_DATA, true );
        mRecordAudioGranted = settings.getBoolean(Constants.PREFS_CTA_RECORD_AUDIO, false);
        mTakePicturesGranted = settings.getBoolean(Constants.PREFS_CTA_TAKE_PICTURES, false);
        mRetrieveLocationInfoGranted = settings.getBoolean(Constants.PREFS_CTA_RETRIEVE_LOCATION_INFO, false);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances;
     * arguments of later calls are ignored.
     */
    public static synchronized CTA getInstance(Context appContext) {
        if (mInstance == null) {
            mInstance = new CTA(appContext);
        }
        return mInstance;
    }

    public boolean showCTADialog() {
        if (mShowCTADialog) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getUseWifiMobileDataGranted() {
        // Example: with the CTA package absent this returns true even if false was stored; with it
        // present it returns the stored value, true on a fresh install.
        return mShowCTADialog ? mUseWifiMobileDataGranted : true;
    }

    public void setUseWifiMobileDataGranted(boolean useWifiMobileData) {
        mUseWifiMobileDataGranted = useWifiMobileData;
        // commit() writes synchronously on the calling thread; the other setters follow the same
        // pattern with their own keys.
        SharedPreferences settings = mContext.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.PREFS_CTA_USE_WIFI_AND_MOBILE_DATA, useWifiMobileData);
        editor.commit();
    }

    public boolean getRecordAudioGranted() {
        // Unlike the network-data getter, this returns the stored value whether or not the dialog
        // applies.
        return mRecordAudioGranted;
    }

    public void setRecordAudioGranted(boolean recordAudio) {
        mRecordAudioGranted = recordAudio;
        SharedPreferences settings = mContext.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.PREFS_CTA_RECORD_AUDIO, recordAudio);
        editor.commit();
    }

    public boolean getTakePicturesGranted() {
        return mTakePicturesGranted;
    }

    public void setTakePicturesGranted(boolean takePictures) {
        mTakePicturesGranted = takePictures;
        SharedPreferences settings = mContext.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.PREFS_CTA_TAKE_PICTURES, takePictures);
        editor.commit();
    }

    public boolean getRetrieveLocationInfoGranted() {
        return mRetrieveLocationInfoGranted;
    }

    public void setRetrieveLocationInfoGranted(boolean retrieveLocationInfo) {
        mRetrieveLocationInfoGranted = retrieveLocationInfo;
        SharedPreferences settings = mContext.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.PREFS_CTA_RETRIEVE_LOCATION_INFO, retrieveLocationInfo);
        editor.commit();
    }

    public boolean getRememberThisSelection() {
        // Gated like getUseWifiMobileDataGranted: without the CTA package this is always true.
        return mShowCTADialog ? mRememberSelections : true;
    }

    public void setRememberThisSelection(boolean rememberSelection) {
        mRememberSelections = rememberSelection;
        SharedPreferences settings = mContext.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.PREFS_CTA_REMEMBER_SELECTIONS, rememberSelection);
        editor.commit();
    }


    /**
     * Looks for an exact package-name match by walking every installed application returned with
     * flags 0, and returns false if none matches.
     */
    private boolean packageExists(String targetPackage){
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> packages;
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage)) return true;
        }
        return false;
    }
}
