/*
 * Holds the process-wide application object and a single slot for an analysis-done listener. The
 * constructor stores the instance in a static field, so getInstance returns null until the
 * platform has created the Application. onCreate reads the analytics-enabled setting once per
 * process start. Registering a listener replaces the previous one, and registering null clears it.
 */
package com.velnenor.androidapp.diagnostics;

import android.app.Application;
import android.util.Log;

import com.velnenor.androidapp.diagnostics.listeners.OnAnalyzeDoneListener;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;

public class DiagnosticsApplication extends Application {

    private OnAnalyzeDoneListener analyzeDoneListener;

    private static final String SUB_TAG = "["
            + DiagnosticsApplication.class.getSimpleName() + "] ";

    private static DiagnosticsApplication instance;

    public DiagnosticsApplication() {
        instance = this;
    }

    public static DiagnosticsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(SUB_TAG, "onCreate/in");

        // Set the initial value once in app startup
        GaGtmUtils.readAndSetGaEnabled(getApplicationContext());

        Log.d(SUB_TAG, "onCreate/out");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(SUB_TAG, "onTerminate/in");
    }

    public void registerAnalyzeDoneListener(OnAnalyzeDoneListener listener){
        analyzeDoneListener = listener;
    }

    public void notifyAnalyzeDoneListener() {
        // With no listener registered, the notification is dropped rather than queued.
        if (analyzeDoneListener != null) {
            analyzeDoneListener.onAnalyzeDone();
        }
    }

}
