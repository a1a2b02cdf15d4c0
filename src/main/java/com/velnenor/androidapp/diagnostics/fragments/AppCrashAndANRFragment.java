/*
 * Shows one list of per-application records, either application crashes or not-responding events,
 * chosen by a boolean argument. onCreate gets the AnalysisManager singleton with the application
 * context. onCreateView builds the list with an empty adapter, and onResume fills that adapter
 * from the manager, then sets the title and the help id. It works both as a dialog and as an
 * embedded fragment, putting the title on whichever one is present, while the menu handling comes
 * from AbstractDialogFragment.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.adapters.ApplicationCrashAnrDetailListAdapter;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.utilities.Constants;

/**
 * The fragment that displays information per application for application crashes or applications not responding.
 */
public class AppCrashAndANRFragment extends AbstractDialogFragment {
    private boolean mShowCrashes = false;
    private int mHelpAbout;
    private ListView mItemListView;
    private ApplicationCrashAnrDetailListAdapter mAdapter;
    private AnalysisManager mAnalysisManager;
    private Context context;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the shared menu callbacks in AbstractDialogFragment are not invoked
        // for this fragment.
        setHasOptionsMenu(true);
        // The application context, not the activity, is handed to the singleton, so the manager
        // holds no reference to this activity.
        context = getActivity().getApplicationContext();
        mAnalysisManager = AnalysisManager.getInstance(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.analysis_detail, container, false);
        mItemListView = rootView.findViewById(R.id.detailItemList);
        // Lets focusable views inside the rows take focus, rather than only the row as a whole.
        mItemListView.setItemsCanFocus(true);
        mItemListView.setDivider(null);
        // The adapter starts empty; data is added in onResume, which runs after this view exists,
        // so mAdapter is set by the time onResume uses it.
        mAdapter = new ApplicationCrashAnrDetailListAdapter(getActivity());
        mItemListView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Bundle arguments = getArguments();

        // getArguments() must return a bundle here; if the key is missing it reads as false, which
        // selects the not-responding list.
        mShowCrashes = arguments.getBoolean("bundleParameterShowCrashes", false);

        // Selected different title for each case depending of Application
        // Incidents or ANR.

        String title;
        if (mShowCrashes) { // Show incident data
            title = getResources().getString(R.string.application_incidents);
            mAdapter.addRange(mAnalysisManager.getApplicationCrashData());
            // getHelpId() returns 0 until onResume has run once.
            mHelpAbout = Constants.HELP_ABOUT_APPLICATION_CRASHES_DETAIL;
        }
        else {
            title = getResources().getString(R.string.anr_heading_text);
            mAdapter.addRange(mAnalysisManager.getApplicationNotRespondingData());
            mHelpAbout = Constants.HELP_ABOUT_APPLICATION_NOT_RESPONDING_DETAIL;
        }

        // Set the title on the dialog, or on the activity when not shown as a dialog
        final Dialog dialog = getDialog();
        // getDialog() is null when the fragment is embedded instead of shown as a dialog, so the
        // title goes to the activity instead.
        if (dialog != null) {
            dialog.setTitle(title);
            dialog.setCancelable(true);
        }
        else {
            getActivity().setTitle(title);
        }
    }

    @Override
    protected int getHelpId() {
        // The value reflects the list chosen in the most recent onResume.
        return mHelpAbout;
    }
}
