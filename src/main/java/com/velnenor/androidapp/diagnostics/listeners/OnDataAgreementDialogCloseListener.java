package com.velnenor.androidapp.diagnostics.listeners;

/**
 * The data agreement dialog calls this method when closed.
 */
public interface OnDataAgreementDialogCloseListener {
 /**
  * Called when the users interacted with the dialog.
  */
 void onDataAgreementClose();
}
