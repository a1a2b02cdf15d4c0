package com.velnenor.androidapp.diagnostics.listeners;

/**
 * Called once an analysis has finished and its result can be read.
 */
public interface OnAnalyzeDoneListener {

    /**
     * Callback used when an analyzing has been executed and the result is available.
     */
    void onAnalyzeDone();
}
