package com.velnenor.androidapp.diagnostics.tests;

import android.os.Bundle;

/**
 * Reports a finished test. timedOut is true when the test timer expired.
 */
public interface OnTestCompletionListener {
    /**
     * Tests should call this when they have completed
     * @param testParams can be null or contain test specific data
     */
    public void onTestCompleted(Bundle testParams, boolean timedOut);
}
