package com.velnenor.androidapp.diagnostics.listeners;

/**
 * The values of allowed, testId and requestTypeCode come from the dialog that calls it.
 */
public interface OnCTADialogCloseListener {
    /**
     * Called when the users interacted with the dialog.
     */
    void onCTADialogClose(boolean allowed, int testId, int requestTypeCode);
}
