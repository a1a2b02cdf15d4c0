/*
 * Shows a list of device facts and rebuilds it when the fragment resumes, becomes visible, or a
 * background analysis finishes. onResume queues an AnalyzeTask with this fragment as its listener,
 * and onAnalyzeDone closes the host's progress dialog and calls updateUI. If the fragment becomes
 * visible while the host reports an analysis in progress, the refresh waits until the progress
 * dialog is dismissed. If it becomes visible before its view exists, bVisibleButNotUpdated carries
 * the refresh over to onResume. The host activity is cast to MainActivity throughout.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.DiagnosticsApplication;
import com.velnenor.androidapp.diagnostics.MainActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.adapters.DeviceFactsListAdapter;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.analysis.AnalyzeTask;
import com.velnenor.androidapp.diagnostics.content.PhoneFact;
import com.velnenor.androidapp.diagnostics.listeners.OnAnalyzeDoneListener;
import com.velnenor.androidapp.diagnostics.utilities.Constants;
import com.velnenor.androidapp.diagnostics.utilities.PhoneFactsCollector;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;

import java.util.List;

/**
 * Get all the phone facts from the utility.
 * Set the view for the phone facts.
 */
public class PhoneFactsFragment extends AbstractListFragment implements View.OnClickListener, OnAnalyzeDoneListener {

    /**
     * Built in onActivityCreated and shown when a tapped fact's value is the not-available text;
     * it stays null until then, which is why showSendUsageInformationDialog checks it.
     */
    private AlertDialog mShowSendUsageInfoDialog = null;

    /**
     * Replaced by a new instance on every updateUI call; onListItemClick reads each row's label
     * and value from it by position.
     */
    private DeviceFactsListAdapter mAdapter;

    /**
     * Get the used config for usage of IDD
     */
    private boolean useIdd = false;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Converts 16 dp to pixels for the current screen density and truncates with the int cast;
        // for example, at density 2.0 this gives 32 px of side padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics());
        getListView().setPadding(padding, 0, padding, 0);
        // Draws the scrollbar over the side padding instead of inside the list content.
        getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Build a dialog window that is going to be triggered when the user
        // clicks on an item that requires the usage of IDD
        mShowSendUsageInfoDialog = PhoneFactsCollector.createDialog(this);

        // Removes the row dividers, so the rows sit directly against each other.
        ListView listView = getListView();
        if (listView != null) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the layout root gets no layout params from a container.
        return inflater.inflate(R.layout.phone_facts_list_fragment, null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @SuppressLint("NewApi")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On ICE_CREAM_SANDWICH (API 14) and earlier this override does nothing, not even call
        // super, so visibility-driven refreshes happen only on later versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            super.setUserVisibleHint(isVisibleToUser);

            if (isVisibleToUser) {
                // The view is null before onCreateView has run; in that case the refresh is
                // flagged for onResume instead of run now.
                if (this.getView() != null) {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null && activity.isAnalyzing()) {
                        activity.showProgressDialog();
                        // Replaces any earlier dismiss listener on the host's progress dialog, so
                        // the list refreshes only once the running analysis closes it;
                        // showProgressDialog must have set mProgressDialog before this call.
                        activity.mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                updateUI();
                            }
                        });
                    } else {
                        updateUI();
                    }
                } else {
                    bVisibleButNotUpdated = true;
                }
            }
        }
    }

    /**
     * Set when the fragment became visible with no view yet; onResume reads and clears it so the
     * deferred refresh happens exactly once.
     */
    private boolean bVisibleButNotUpdated = false;

    @Override
    public void onResume() {
        super.onResume();

        // A new task is created on every resume, with this fragment passed as the
        // OnAnalyzeDoneListener that closes the progress dialog and refreshes the list.
        AnalyzeTask analyzeTask = new AnalyzeTask(
                getActivity().getApplicationContext(),
                (DiagnosticsApplication) getActivity().getApplication(),
                this);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so repeated resumes queue
        // analyses instead of running them in parallel.
        analyzeTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);

        // Every path ends in updateUI. The flagged path may wait for the progress dialog to close,
        // while the plain path shows whatever the collector holds right now.
        if (bVisibleButNotUpdated) {
            bVisibleButNotUpdated = false;
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null && activity.isAnalyzing()) {
                activity.showProgressDialog();
                activity.mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateUI();
                    }
                });
            } else {
                updateUI();
            }
        } else {
            updateUI();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), DetailViewActivity.class);
        // Rows are identified by comparing their label with localized strings, not by position.
        // Most fact rows whose value equals information_not_available show the usage dialog and
        // return without launching anything. For example, a dropped-call row with any other value
        // puts fact_dropped_calls under "viewToDisplay" and opens DetailViewActivity.
        String label = mAdapter.getItem(position).getLabel();
        if (label.contentEquals(getString(R.string.dropped_call_header))) {
            if (mAdapter.getItem(position).getValue()
                    .contentEquals(getString(R.string.information_not_available))) {
                showSendUsageInformationDialog();
                return;
            } else {
                intent.putExtra("viewToDisplay", R.id.fact_dropped_calls);
                GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "Dropped calls");
                Log.v("CLIENT", "Dropped calls");
            }
        } else if (label.startsWith(getString(R.string.latest_software))
                && mAdapter.getItem(position).isClickable()) {
            // Software last Update can have two different values
            // either a link to detail view or a r.version number that is a simple string;
            // only the clickable one opens the detail view
            intent.putExtra("viewToDisplay", R.id.fact_software_update);
            GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "Software update");
        } else if (label.contentEquals(getString(R.string.anr_heading_text))) {
            if (mAdapter.getItem(position).getValue()
                    .contentEquals(getString(R.string.information_not_available))) {
                showSendUsageInformationDialog();
                return;
            } else {
                intent.putExtra("viewToDisplay", R.id.fact_application_not_responding);
                GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "Application not responding");
                Log.v("CLIENT", "Application not responding");
            }
        } else if (label.contentEquals(getString(R.string.application_incidents))) {
            if (mAdapter.getItem(position).getValue()
                    .contentEquals(getString(R.string.information_not_available))) {
                showSendUsageInformationDialog();
                return;
            } else {
                intent.putExtra("viewToDisplay", R.id.fact_application_crashes);
                GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "Application crash");
                Log.v("CLIENT", "Application crash");
            }
        } else if (label.contentEquals(getString(R.string.system_incidents))) {
            if (mAdapter.getItem(position).getValue()
                    .contentEquals(getString(R.string.information_not_available))) {
                showSendUsageInformationDialog();
                return;
            } else {
                intent.putExtra("viewToDisplay", R.id.fact_system_restarts);
                GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "System restarts");
                Log.v("CLIENT", "System restarts");
            }
        } else if (label.contentEquals(getString(R.string.sub_system_incidents))) {
            if (mAdapter.getItem(position).getValue()
                    .contentEquals(getString(R.string.information_not_available))) {
                showSendUsageInformationDialog();
                return;
            } else {
                intent.putExtra("viewToDisplay", R.id.fact_sub_system_restarts);
                GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "Sub system restarts");
                Log.v("CLIENT", "System restarts");
            }
        } else if (label.contentEquals(getString(R.string.radio_reception))){

            // Unlike the other incident rows, the radio reception row opens its detail view
            // without checking for the not-available value.
            intent.putExtra("viewToDisplay", R.id.fact_radio_reception);
            GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "Radio reception");
            Log.v("CLIENT", "Radio reception");
        } else {
            // A latest-software row that is not clickable also ends up here, so tapping a plain
            // version string only logs this message.
            Log.e("CLIENT", "Unhandled list item position " + position);
            return;
        }
        // Started through the host activity, and reached only by the branches that set a
        // "viewToDisplay" extra.
        getActivity().startActivity(intent);
    }

    @Override
    protected int getHelpId() {
        return Constants.HELP_ABOUT_PHONE_FACTS;
    }

    @Override
    public void onClick(View view) {
        // Receives the clicks from the adapter's update-software button, which updateUI registers
        // through setOnUpdateSoftwareClickListener.
        switch (view.getId()) {
            case R.id.software_version_download :
                AnalysisManager analysisManager = AnalysisManager.getInstance(view.getContext());
                Intent launcherIntent = analysisManager
                        .getSoftwareUpdateServiceIntent(view.getContext());
                // A null intent from the analysis manager makes the click do nothing.
                if (launcherIntent != null) {
                    try {
                        startActivity(launcherIntent);
                    } catch (SecurityException e) {
                        final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                }
                break;
            default:
                Log.e("CLIENT", "Unhandled view click " + view);
        }
    }

    /**
     * Update the UI (listView)
     */
    private void updateUI() {
        // Any IllegalStateException raised while rebuilding is logged, and the refresh stops at
        // that point.
        try {
            // A detached fragment has no activity, so the refresh is skipped entirely.
            if (getActivity() != null) {
                // A missing setting defaults to 1, so useIdd is true unless the setting exists
                // with another value; for example, 0 gives false, while 1 or an absent setting
                // gives true.
                this.useIdd = Settings.System.getInt(
                        getActivity().getContentResolver(),
                        "somc.google_analytics_enabled",
                        1) != 1
                        ? false
                        :true;
                // A fresh adapter means facts from the previous refresh are discarded rather than
                // appended to.
                mAdapter = new DeviceFactsListAdapter(getActivity());
                List<PhoneFact> phoneFacts = PhoneFactsCollector.getPhoneFactsAsync(getActivity(), this.useIdd);
                mAdapter.setOnUpdateSoftwareClickListener(this);
                mAdapter.addRange(phoneFacts);
                setListAdapter(mAdapter);

                ListView listView = getListView();
                if (listView != null) {
                    // Records the first visible row each time scrolling stops, so the next rebuild
                    // can scroll back to it.
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view,
                                                         int scrollState) {
                            if (scrollState == SCROLL_STATE_IDLE) {
                                mLastSelectedPosition = getListView()
                                        .getFirstVisiblePosition();
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view,
                                             int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {
                        }
                    });
                    // Restores the saved row after the adapter is swapped, since a new adapter
                    // would otherwise show the list from the top.
                    listView.setSelection(mLastSelectedPosition);
                }
            }
        } catch (IllegalStateException ex) {
            Log.e("CLIENT", "Exception in updating ui", ex);
        }
    }

    /**
     * Starts at 0, so the first load shows the top of the list.
     */
    private int mLastSelectedPosition;

    private void showSendUsageInformationDialog() {
        // The dialog is null before onActivityCreated has run, or when createDialog returned null.
        if (mShowSendUsageInfoDialog != null) {
            mShowSendUsageInfoDialog.show();
        }
    }

    @Override
    public void onAnalyzeDone() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Closes the progress dialog first, then rebuilds the list from the freshly analysed
            // data.
            activity.closeProgressDialog();
        }
        updateUI();
    }
}
