package com.velnenor.androidapp.diagnostics.utilities.analytics;

import android.content.Context;

/**
 * Reports uncaught exceptions as analytics events, then hands them on to the handler that was
 * installed before.
 */
public final class GaGtmExceptionParser implements Thread.UncaughtExceptionHandler {

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mPrevious;

    private GaGtmExceptionParser(Context context, Thread.UncaughtExceptionHandler previous) {
        mContext = context;
        mPrevious = previous;
    }

    /**
     * Installs the handler once; a second call keeps the one already installed.
     */
    public static void enableExceptionParsing(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof GaGtmExceptionParser)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new GaGtmExceptionParser(context.getApplicationContext(), current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        String where = trace.length > 0 ? " at " + trace[0] : "";
        GaGtmUtils.pushEvent(mContext, "Exception", "Uncaught in " + thread.getName(),
                throwable.getClass().getName() + ": " + throwable.getMessage() + where, null);
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        }
    }
}
