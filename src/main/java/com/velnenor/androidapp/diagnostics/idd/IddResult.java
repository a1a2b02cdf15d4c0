/*
 * Carries the two flags from IddData.analyseIDD, whether the store could be read and whether
 * decoded events were found, both fixed at construction.
 */
package com.velnenor.androidapp.diagnostics.idd;

public class IddResult {
    private boolean mIddAvailable;
    private boolean mIddDataAvailable;

    public IddResult(boolean iddAvailable, boolean iddDataAvailable) {
        mIddAvailable = iddAvailable;
        mIddDataAvailable = iddDataAvailable;
    }

    public boolean getIddAvailable() {
        return mIddAvailable;
    }

    public boolean getIddDataAvailable() {
        return mIddDataAvailable;
    }

}
