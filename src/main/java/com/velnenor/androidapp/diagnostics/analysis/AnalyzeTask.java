/*
 * Runs a software-update check and the device analysis off the UI thread, then reports completion
 * on the UI thread. doInBackground asks UEPSoftwareUpdateHelper whether new software is present
 * and, if so, wipes stored data and counters. It then hands the update status and available
 * version to the shared AnalysisManager and runs iddAnalyze only when an analytics system setting
 * allows it. onPostExecute posts device facts, then notifies the optional listener, then the
 * application's own listener.
 */
package com.velnenor.androidapp.diagnostics.analysis;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.velnenor.androidapp.diagnostics.DiagnosticsApplication;
import com.velnenor.androidapp.diagnostics.listeners.OnAnalyzeDoneListener;
import com.velnenor.androidapp.diagnostics.persistence.AiddaDBHelper;
import com.velnenor.androidapp.diagnostics.report.ReportContent;
import com.velnenor.androidapp.diagnostics.uep.UEPSoftwareUpdateHelper;

/**
 * AnalyzeTask checks if there is new FW/SW and execute the
 * AnalysisManager in a background thread
 */
public class AnalyzeTask extends AsyncTask<Void, Void, Void> {
    private AnalysisManager mAnalysisManager;
    private Context mContext;
    private OnAnalyzeDoneListener mListener;
    private DiagnosticsApplication mDiagnosticsApplication;

    /**
     * Constructor
     * @param context Application context
     * @param application The diagnostics application
     * @param listener Listener to trigger when task done
     */
    public AnalyzeTask(Context context, DiagnosticsApplication application,
            OnAnalyzeDoneListener listener) {
        mContext = context;
        mDiagnosticsApplication = application;
        mAnalysisManager = AnalysisManager.getInstance(mContext);
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Void result) {
        new ReportContent(mContext).postDeviceFacts();
        // The listener is optional; the application is notified whether or not one was given, and
        // always after it.
        if (mListener != null) {
            mListener.onAnalyzeDone();
        }
        mDiagnosticsApplication.notifyAnalyzeDoneListener();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        UEPSoftwareUpdateHelper uepSwHelper = new UEPSoftwareUpdateHelper(
                mContext);
        if (uepSwHelper.checkSWUpdate()) {
            // Reset history
            Log.d("AnalyzeTask", "New SW detected, need to reset!");
            // The reset happens before the manager receives the new status and before analysis
            // runs, so the later results are built on cleared data.
            resetData();
        }

        mAnalysisManager = AnalysisManager.getInstance(mContext);
        mAnalysisManager.setSoftwareUpdateStatus(uepSwHelper.getServerStatus());
        mAnalysisManager.setAvailableSoftwareVersion(uepSwHelper
                .getAvailableSoftwareVersion());

        // A missing setting reads as 1, meaning enabled. Any other value, for example 0, skips the
        // analysis and marks IDD data as unavailable instead.
        if (Settings.System.getInt(mDiagnosticsApplication.getContentResolver(),
                "somc.google_analytics_enabled", 1) != 1) {
            mAnalysisManager.setIddDataAvailable(false);
        } else {
            mAnalysisManager.iddAnalyze();
        }

        return null;
    }

    /**
     * Resets all data
     */
    private void resetData() {
        // A failing database reset is only logged, so resetCounters below still runs.
        try {
            AiddaDBHelper aiddaDBHelper = AiddaDBHelper.getInstance(mContext);
            aiddaDBHelper.resetDatabase();
        } catch (Exception e) {
            Log.e("CLIENT", "Error in InitActivity:resetData", e);
        }

        mAnalysisManager.resetCounters();
    }
}
