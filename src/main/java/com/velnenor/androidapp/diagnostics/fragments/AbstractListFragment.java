/*
 * Gives list fragments the same options menu as the dialog fragments: one menu resource is
 * inflated, its disclaimer entry is dropped or renamed from the enable_send_data flag and the CTA
 * singleton, and selections are sent to the host activity or to Help. A subclass must enable its
 * options menu with setHasOptionsMenu(true) and provide getHelpId() to choose the help text. The
 * host activity must be an AbstractDiagnosticsActivity, because the back, about and disclaimer
 * entries cast to it.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.velnenor.androidapp.diagnostics.AbstractDiagnosticsActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.utilities.CTA;
import com.velnenor.androidapp.diagnostics.utilities.Help;

/**
 * Abstract ListFragment class that is used to handle Options Menu
 */
public abstract class AbstractListFragment extends ListFragment {
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing first removes items added by the activity or by sibling fragments before this
        // menu is inflated.
        menu.clear();

        inflater.inflate(R.menu.option_menu, menu);

        CTA cta = CTA.getInstance(getActivity());
        // With sending disabled and showCTADialog() false, the disclaimer entry is removed; with
        // sending enabled, it keeps its original title.
        if (!getResources().getBoolean(R.bool.enable_send_data)) {
            boolean testEntered = cta.showCTADialog();
            if (!testEntered) {
                menu.removeItem(R.id.options_disclaimer);
            }
        }

        // The entry kept above for the CTA case is renamed to a settings label.
        if (cta.showCTADialog() && !getResources().getBoolean(R.bool.enable_send_data)) {
            MenuItem item = menu.findItem(R.id.options_disclaimer);
            item.setTitle(R.string.opions_menu_settings);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handled ids return true; any other id defers to the superclass for its answer.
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
                // The help text is picked by the id that the subclass returns at the moment of the
                // click.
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
