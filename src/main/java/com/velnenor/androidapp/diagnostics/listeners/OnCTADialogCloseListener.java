package com.velnenor.androidapp.diagnostics.listeners;

/**
 * The values of closing, type and status come from the dialog that calls it.
 */
public interface OnCTADialogCloseListener {
    /**
     * Called when the users interacted with the dialog.
     */
    void onCTADialogClose(boolean closing, int type, int status);
}
