/*
 * Stand-in for Google Analytics v3 (not served by the registries here): it only keeps the
 * app-level opt-out flag that the app sets and reads.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private boolean mAppOptOut;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    /** One instance per application: a new application (a new process) starts opted in. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new GoogleAnalytics(app);
        }
        return sInstance;
    }

    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return mAppOptOut;
    }
}
