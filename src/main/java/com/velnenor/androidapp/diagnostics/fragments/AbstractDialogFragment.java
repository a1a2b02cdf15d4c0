/*
 * Gives dialog fragments a shared options menu: one menu resource is inflated, its disclaimer
 * entry is removed, kept or renamed depending on the enable_send_data flag and the CTA singleton,
 * and each selection goes to the host activity or to Help. A subclass must call
 * setHasOptionsMenu(true) to receive these callbacks and must supply getHelpId(), which picks the
 * help text that the help entry opens. The host activity must be an AbstractDiagnosticsActivity,
 * because three of the entries cast to it.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.velnenor.androidapp.diagnostics.AbstractDiagnosticsActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.utilities.CTA;
import com.velnenor.androidapp.diagnostics.utilities.Help;

/**
 * Abstract dialog fragment class that is used to handle Options Menu
 */
public abstract class AbstractDialogFragment extends DialogFragment {
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing first drops entries added by the activity or by other fragments, so only this
        // fragment's menu resource is shown.
        menu.clear();

        inflater.inflate(R.menu.option_menu, menu);
        CTA cta = CTA.getInstance(getActivity());
        // When sending data is enabled, the disclaimer entry keeps its inflated title; when it is
        // disabled, the entry is removed unless showCTADialog() returns true.
        if (!getResources().getBoolean(R.bool.enable_send_data)) {
            boolean testEntered = cta.showCTADialog();
            if (!testEntered) {
                menu.removeItem(R.id.options_disclaimer);
            }
        }
        // This is the same condition that kept the entry above, so the entry stays but is
        // relabelled as settings.
        if (cta.showCTADialog() && !getResources().getBoolean(R.bool.enable_send_data)) {
            MenuItem item = menu.findItem(R.id.options_disclaimer);
            item.setTitle(R.string.opions_menu_settings);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every id named below counts as handled; only other ids take the result of the
        // superclass.
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                ((AbstractDiagnosticsActivity) getActivity()).onBackPressed();
                break;
            case R.id.options_about:
                ((AbstractDiagnosticsActivity) getActivity()).showAbout();
                break;
            case R.id.options_help:
                final Help help = new Help();
                // The help id comes from the subclass at click time, so it reflects whatever state
                // the subclass holds then.
                help.getHelp(getActivity(), getHelpId(), this);
                break;
            case R.id.options_disclaimer:
                ((AbstractDiagnosticsActivity) getActivity()).showSendingDataAgreementDialog(true);
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * When a fragment is shown, call this method to get the current help-id. The ID is used to get the appropriate help text.
     *
     * @return The current help-id.
     */
    protected abstract int getHelpId();
}
