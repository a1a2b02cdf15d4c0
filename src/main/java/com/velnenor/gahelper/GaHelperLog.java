package com.velnenor.gahelper;

import android.util.Log;

/**
 * Contains Log functions, disabled by default.<br>
 * Call {@link #enable(boolean)} to enable logging for all functions used by this class.
 */
public class GaHelperLog {
    /**
     * The lock object is never reassigned, so all callers synchronize on the same monitor.
     */
    private static volatile Object mLock = new Object();
    private static volatile boolean mEnabled = false;

    private GaHelperLog() {
        // Hidden constructor.
    }

    /**
     * Enable or disable all log calls to Log.
     *
     * @param enable A boolean to enable or disable Log class.
     */
    public static void enable(boolean enable) {
        // The flag is written under the same lock the log calls hold, so no log call runs while it
        // is changing.
        synchronized (mLock) {
            mEnabled = enable;
        }
    }

    /**
     * Send a DEBUG log message.
     *
     * @see Log#d(String, String)
     */
    public static int d(String tag, String msg) {
        synchronized (mLock) {
            // Returns 0 when logging is disabled, otherwise whatever Log.d returns.
            int ret = 0;
            if (mEnabled) {
                ret = Log.d(tag, msg);
            }
            return ret;
        }
    }

    /**
     * Send an ERROR log message.
     *
     * @see Log#e(String, String)
     */
    public static int e(String tag, String msg) {
        synchronized (mLock) {
            // Returns 0 when logging is disabled, otherwise whatever Log.e returns.
            int ret = 0;
            if (mEnabled) {
                ret = Log.e(tag, msg);
            }
            return ret;
        }
    }
}
