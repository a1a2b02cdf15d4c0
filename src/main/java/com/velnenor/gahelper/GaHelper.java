package com.velnenor.gahelper;

import android.content.Context;
import android.provider.Settings;

import com.google.analytics.tracking.android.GoogleAnalytics;

/**
 * Helper class for handling Google Analytics
 */
public class GaHelper {
    private static final String LOG_TAG = "GaHelper";
    private static final String SOMC_GA_ENABLED_SETTING = "somc.google_analytics_enabled";

    private GaHelper() {
        // Hidden constructor.
    }

    /**
     * Check with SOMC setting if Google Analytics feature is enabled.
     *
     * @param context A Context.
     */
    public static void readAndSetGaEnabled(Context context) {
        boolean somcGAEnabled;
        int defaultValueEnabled = 1;
        // Read with a default value of 1, which means enabled.
        if (Settings.System.getInt(context.getContentResolver(),
                SOMC_GA_ENABLED_SETTING,
                defaultValueEnabled) == defaultValueEnabled) {
            somcGAEnabled = true;
        } else {
            somcGAEnabled = false;
        }
        // Printed only when GaHelperLog has been enabled.
        GaHelperLog.d(LOG_TAG, SOMC_GA_ENABLED_SETTING + "=" + somcGAEnabled);

        // Disable Google Analytics if setting is off.
        GoogleAnalytics.getInstance(context).setAppOptOut(!somcGAEnabled);
    }

}
