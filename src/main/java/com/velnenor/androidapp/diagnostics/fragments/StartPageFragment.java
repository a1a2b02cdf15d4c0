/*
 * Builds and refreshes the start page list of device facts: a device summary row, a software
 * update row, a memory row and phone facts such as dropped calls, ANRs, crashes, restart time and
 * running time. Each onResume starts an AnalyzeTask, which reports back through onAnalyzeDone;
 * that callback closes the host's progress dialog and rebuilds the list through updateUI.
 * Visibility changes and the closing of the data agreement dialog also lead to updateUI. While
 * analysis is still running, they defer it to the progress dialog's dismiss listener.
 * bVisibleButNotUpdated carries a visibility hint that arrived before the view existed over to
 * onResume and onDataAgreementClose.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnenor.androidapp.diagnostics.AbstractDiagnosticsActivity;
import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.DiagnosticsApplication;
import com.velnenor.androidapp.diagnostics.MainActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.adapters.StartPageDeviceFactsListAdapter;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.analysis.AnalyzeTask;
import com.velnenor.androidapp.diagnostics.content.DeviceSummaryFact;
import com.velnenor.androidapp.diagnostics.content.MemoryFact;
import com.velnenor.androidapp.diagnostics.content.PhoneFact;
import com.velnenor.androidapp.diagnostics.content.SoftwareAvailableFact;
import com.velnenor.androidapp.diagnostics.content.StartFact;
import com.velnenor.androidapp.diagnostics.listeners.OnAnalyzeDoneListener;
import com.velnenor.androidapp.diagnostics.listeners.OnDataAgreementDialogCloseListener;
import com.velnenor.androidapp.diagnostics.utilities.CTA;
import com.velnenor.androidapp.diagnostics.utilities.Constants;
import com.velnenor.androidapp.diagnostics.utilities.Help;
import com.velnenor.androidapp.diagnostics.utilities.PhoneFactsCollector;
import com.velnenor.androidapp.diagnostics.utilities.SystemPropertiesProxy;
import com.velnenor.androidapp.diagnostics.utilities.Utilities;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the main class presenting the Start Page View of the Host Application.
 */
public class StartPageFragment extends Fragment implements View.OnClickListener, OnDataAgreementDialogCloseListener,
        OnAnalyzeDoneListener {

    /**
     * Replaced with a new adapter on every updateUI; the row click listener reads this field at
     * click time, so positions resolve against the most recently assigned adapter.
     */
    private StartPageDeviceFactsListAdapter mAdapter;
    /**
     * Stays null until onActivityCreated builds it, which is why showSendUsageInformationDialog
     * checks for null before showing it.
     */
    private AlertDialog mShowSendUsageInfoDialog = null;

    /**
     * Set by setUserVisibleHint when the fragment becomes visible before its view exists; onResume
     * and onDataAgreementClose read it to decide whether to wait for a running analysis before
     * updating.
     */
    private boolean bVisibleButNotUpdated = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once per activity creation so that a click on a fact without data can show it
        // directly.
        mShowSendUsageInfoDialog = PhoneFactsCollector.createDialog(StartPageFragment.this);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container; the framework attaches the returned view itself.
        return inflater.inflate(R.layout.start_page_tab_fragment, null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts a fresh analysis on every resume, with this fragment as the done listener so the
        // result arrives in onAnalyzeDone; SERIAL_EXECUTOR queues it behind other tasks on that
        // executor instead of running them in parallel.
        new AnalyzeTask(getActivity().getApplicationContext(), (DiagnosticsApplication) getActivity().getApplication(),
                this)
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);

        // True when the fragment became visible before its view existed, so the update deferred in
        // setUserVisibleHint is carried out here.
        if (bVisibleButNotUpdated) {
            MainActivity activity = (MainActivity) getActivity();
            // While analysis runs, the list waits for fresh values: either through the progress
            // dialog or, if the data agreement dialog is open, through onDataAgreementClose, which
            // this fragment registers for.
            if ((activity != null) && activity.isAnalyzing()) {
                // If dialog is currently shown it will be closed and the UI update will be called after that.
                if (!activity.isSendingDataAgreementDialogVisible()) {
                    activity.showProgressDialog();
                    // updateUI runs only when the progress dialog is dismissed, so the list is
                    // built after the analysis results are in.
                    activity.mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateUI();
                        }
                    });
                } else {
                    activity.setDataAgreementDialogCloseListener(this);
                }
            } else {
                // Safe to call already here since analysing is done.
                updateUI();
            }
        } else {
            // Fills the list right away with whatever values the analysis currently holds;
            // onAnalyzeDone rebuilds it once the task started above finishes.
            updateUI();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a true hint does anything; becoming hidden neither clears the flag nor changes the
        // list.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // A non-null view means onCreateView has run, so updateUI can find the list; otherwise
            // the work is left to onResume.
            if (getView() != null) {
                MainActivity activity = (MainActivity) getActivity();
                // Unlike onResume, an open data agreement dialog here leads straight to updateUI
                // instead of registering for its close.
                if ((activity != null) && activity.isAnalyzing() && !activity.isSendingDataAgreementDialogVisible()) {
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
                // Fragment not created yet. The hint that this fragment should be
                // updated is available in onResume()
                bVisibleButNotUpdated = true;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items already in the menu are not duplicated by the inflation below.
        menu.clear();
        inflater.inflate(R.menu.option_menu, menu);

        CTA cta = CTA.getInstance(getActivity());
        // The disclaimer item is removed only when sending data is disabled and no CTA dialog is
        // shown.
        if (!getResources().getBoolean(R.bool.enable_send_data) && !cta.showCTADialog()) {
            menu.removeItem(R.id.options_disclaimer);
        }

        // CTA shown with sending data disabled keeps the item but retitles it as settings; with
        // sending data enabled, the item keeps its original title in either CTA case.
        if (cta.showCTADialog() && !getResources().getBoolean(R.bool.enable_send_data)) {
            menu.findItem(R.id.options_disclaimer).setTitle(R.string.opions_menu_settings);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not handled below go to the superclass, whose return value is passed on.
        boolean returnValue = false;
        switch (item.getItemId()) {
            // The action bar home button acts as the back key.
            case android.R.id.home:
                ((AbstractDiagnosticsActivity) getActivity()).onBackPressed();
                returnValue = true;
                break;
            case R.id.options_about:
                ((MainActivity) getActivity()).showAbout();
                returnValue = true;
                break;
            case R.id.options_help:
                Help help = new Help();
                help.getHelp(getActivity(), Constants.HELP_ABOUT_START_PAGE, StartPageFragment.this);
                returnValue = true;
                break;
            case R.id.options_disclaimer:
                ((MainActivity) getActivity()).showSendingDataAgreementDialog(true);
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Help method to get the product name followed by the phone model name.
     *
     * @return Device name / model
     */
    private String getCommercialNameAndModel() {
        // Read through the system properties proxy and joined unchanged, so a name "A" with model
        // "B" gives "A (B)".
        String name = SystemPropertiesProxy.get(getActivity(), "ro.semc.product.name");
        String model = Build.MODEL;
        return name + " (" + model + ")";
    }

    @Override
    public void onClick(View view) {
        // These row controls reach here because updateUI registers this fragment as the adapter's
        // button click listener; other ids are only logged.
        switch (view.getId()) {
            case R.id.software_version_row:
                Intent intent = new Intent(getActivity(), DetailViewActivity.class);
                // The viewToDisplay extra tells DetailViewActivity which fact view to open.
                intent.putExtra("viewToDisplay", R.id.fact_software_update);
                getActivity().startActivity(intent);
                break;
            case R.id.software_version_download:
                AnalysisManager analysisManager = AnalysisManager.getInstance(view.getContext());
                // May be null; the click then does nothing.
                Intent launcherIntent = analysisManager.getSoftwareUpdateServiceIntent(view.getContext());
                if (launcherIntent != null) {
                    startActivity(launcherIntent);
                }
                break;
            case R.id.transferDataButton:
                // Started by implicit action; checkIfTransferDataExist separately reports to the
                // memory row whether any activity handles this action.
                Intent intentStartDataTransfer = new Intent("com.velnenor.storagechecker.intent.action.TRANSFER_DATA");
                getActivity().startActivity(intentStartDataTransfer);
                break;
            default:
                Log.e("CLIENT", "Unhandled view click " + view);
                break;

        }
    }

    /**
     * Returns network type name.
     */
    private String networkType(Context context) {
        // Maps the current network type constant to a localized label; NETWORK_TYPE_UNKNOWN and
        // any constant not listed, for example a newer radio type, yield the Unknown string, while
        // NETWORK_TYPE_LTE yields R.string.lte.
        TelephonyManager teleMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = teleMan.getNetworkType();
        String networkTypeStr = "";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeStr = context.getString(R.string.cdma);
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypeStr = context.getString(R.string.edge);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeStr = context.getString(R.string.evdo_rev_0);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypeStr = context.getString(R.string.evdo_rev_a);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypeStr = context.getString(R.string.evdo_rev_b);
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeStr = context.getString(R.string.onexrtt);
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypeStr = context.getString(R.string.gprs);
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypeStr = context.getString(R.string.hsdpa);
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypeStr = context.getString(R.string.hspa);
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeStr = context.getString(R.string.hsupa);
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypeStr = context.getString(R.string.umts);
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypeStr = context.getString(R.string.ehrdp);
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeStr = context.getString(R.string.hspa_plus);
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeStr = context.getString(R.string.iden);
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeStr = context.getString(R.string.lte);
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                networkTypeStr = context.getString(R.string.Unknown);
                break;

        }
        return networkTypeStr;
    }

    private void updateUI() {

        // Both checks are needed because the dismiss listeners and onAnalyzeDone can fire when the
        // fragment is detached or its view does not exist yet.
        if (getActivity() != null && getView() != null) {

            ListView deviceFactsList = (ListView) getView().findViewById(R.id.device_facts_list);
            final Activity activity = getActivity();

            if (deviceFactsList != null) {

                // Registered anew on each update; it routes fact rows by comparing their label
                // text with localized strings.
                deviceFactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(activity, DetailViewActivity.class);
                        // A row that is not of the fact item type, or a fact-type row without a
                        // PhoneFact, skips the branches and starts DetailViewActivity without a
                        // viewToDisplay extra.
                        StartFact item = (StartFact) mAdapter.getItem(position);
                        if (item != null
                                && item.getItemType() == activity.getResources().getInteger(R.integer.phone_fact_item_type_fact)) {
                            PhoneFact fact = item.getPhoneFact();
                            if (fact != null) {
                                String factLabel = fact.getLabel();
                                // Each of the four known labels follows one pattern: a value equal
                                // to the information-not-available string shows the send usage
                                // dialog and stops; otherwise the matching detail id is set and an
                                // analytics view is pushed.
                                if (factLabel.contentEquals(activity.getString(R.string.dropped_call_header))) {
                                    if (fact.getValue().contentEquals(activity.getString(R.string.information_not_available))) {
                                        showSendUsageInformationDialog();
                                        return;
                                    }
                                    intent.putExtra("viewToDisplay", R.id.fact_dropped_calls);
                                    GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "Dropped calls");
                                    Log.v("CLIENT", "Dropped calls");
                                } else if (factLabel.contentEquals(activity.getString(R.string.anr_heading_text))) {
                                    if (fact.getValue().contentEquals(activity.getString(R.string.information_not_available))) {
                                        showSendUsageInformationDialog();
                                        return;
                                    }
                                    intent.putExtra("viewToDisplay", R.id.fact_application_not_responding);
                                    GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "Application not responding");
                                    Log.v("CLIENT", "Application not responding");

                                } else if (factLabel.contentEquals(activity.getString(R.string.application_incidents))) {
                                    if (fact.getValue().contentEquals(activity.getString(R.string.information_not_available))) {
                                        showSendUsageInformationDialog();
                                        return;
                                    }
                                    intent.putExtra("viewToDisplay", R.id.fact_application_crashes);
                                    GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "Application crash");
                                    Log.v("CLIENT", "Application crash");

                                } else if (factLabel.contentEquals(activity.getString(R.string.system_incidents))) {
                                    if (fact.getValue().contentEquals(activity.getString(R.string.information_not_available))) {
                                        showSendUsageInformationDialog();
                                        return;
                                    }
                                    intent.putExtra("viewToDisplay", R.id.fact_system_restarts);
                                    GaGtmUtils.pushAppView(getActivity().getApplicationContext(), "System restarts");
                                    Log.v("CLIENT", "System restarts");

                                } else {
                                    // Other labelled facts, such as restart and running time, are
                                    // only logged and open nothing.
                                    Log.e("CLIENT", "Unhandled list item position " + position);
                                    return;
                                }
                            }
                        }
                        activity.startActivity(intent);
                    }
                });
            }

            // A fresh adapter per update replaces the previous rows entirely instead of merging
            // into them.
            mAdapter = new StartPageDeviceFactsListAdapter(getView().getContext());
            if (deviceFactsList != null) {
                ArrayList<StartFact> deviceFacts = getStartPageDeviceFactsSorted(getView().getContext());
                // Routes the row buttons to this fragment's onClick.
                mAdapter.setOnStartPageButtonClickListener(this);
                mAdapter.addRange(deviceFacts);
                deviceFactsList.setAdapter(mAdapter);
            }
        }
    }

    private int getTransferDataToSDCardVisibility() {
        // Counts as present only when the path exists, is a directory and reports non-zero total
        // space, so an empty mount point with 0 total space gives GONE.
        File file = new File("/storage/sdcard1");
        if (file.exists() && file.isDirectory() && (file.getTotalSpace() > 0)) {
            return View.VISIBLE;
        }
        return View.GONE;
    }

    private boolean checkIfTransferDataExist() {
        Intent intentStartDataTransfer = new Intent("com.velnenor.storagechecker.intent.action.TRANSFER_DATA");
        PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
        // Flags 0 apply no filter; one or more matching activities means a handler for the
        // transfer action is installed.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intentStartDataTransfer, 0);
        return (list.size() > 0);
    }

    /**
     * Shows the send usage information dialog.
     */
    private void showSendUsageInformationDialog() {
        // Null when onActivityCreated has not run yet, in which case nothing is shown.
        if (mShowSendUsageInfoDialog != null) {
            mShowSendUsageInfoDialog.show();
        }
    }

    /**
     * Checks if the device has a phone or not
     *
     * @param context The context used to get the telephony service
     * @return true if the device has a phone type other than none
     */
    private boolean hasPhoneAbility(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone type other than PHONE_TYPE_NONE counts as having a phone.
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? false : true;
    }

    /**
     * Getter for the device facts list. The method instantiates a new array
     * where it will place all {@link StartFact} objects in the correct sorted
     * order.
     *
     * @param context The app context
     * @return new ArrayList.
     */
    private ArrayList<StartFact> getStartPageDeviceFactsSorted(Context context) {

        // The system, ANR and crash facts are added only when the software update value is
        // positive.
        boolean showSWInformation = false;
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        if (0 < analysisManager.getSoftwareUpdateValue()) {
            showSWInformation = true;
        }
        int phoneFactItemType = context.getResources().getInteger(R.integer.phone_fact_item_type_fact);

        // Fixed rows and facts with status 0 go into sortedDeviceFacts; facts with any other
        // status collect in deviceFacts and are appended at the end, so status-0 facts always come
        // first.
        ArrayList<StartFact> sortedDeviceFacts = new ArrayList<StartFact>();
        ArrayList<StartFact> deviceFacts = new ArrayList<StartFact>();

        // The summary combines product name and model, IMEI, IDID, total internal memory and the
        // current network type label.
        DeviceSummaryFact deviceSummaryFact = new DeviceSummaryFact(getCommercialNameAndModel(),
                Utilities.getImeiNumber(getActivity()), Utilities.getIDID(getActivity()),
                PhoneFactsCollector.getTotalInternalMemory(getActivity()), networkType(getActivity()));
        sortedDeviceFacts.add(
                new StartFact(context.getResources().getInteger(R.integer.phone_fact_item_type_device_info_summary),
                        deviceSummaryFact));

        SoftwareAvailableFact softwareUpdate = new SoftwareAvailableFact(analysisManager.getUpdateCenterExists(),
                analysisManager.getSoftwareUpdateValue());
        sortedDeviceFacts.add(
                new StartFact(context.getResources().getInteger(R.integer.phone_fact_item_type_software_update_available),
                        softwareUpdate));

        String totalInternalMemory = analysisManager.getTotalMemoryOnData();
        String usedInternalMemory = analysisManager.getUsedMemoryOnData();
        long totalInternalMemoryValue = analysisManager.getTotalMemoryOnDataValue();
        long usedInternalMemoryValue = analysisManager.getUsedMemoryOnDataValue();
        // Used share as a whole percent, for example 12e9 used of 32e9 gives 0.375 * 100 = 37.5,
        // rounded to 38; a total of 0 gives no exception but NaN (rounded to 0) or Infinity
        // (rounded to Long.MAX_VALUE).
        double progress = Math.round(((double) usedInternalMemoryValue / (double) totalInternalMemoryValue) * 100);
        MemoryFact memoryFact = new MemoryFact(usedInternalMemory, totalInternalMemory, progress, checkIfTransferDataExist(),
                getTransferDataToSDCardVisibility());
        sortedDeviceFacts
                .add(new StartFact(context.getResources().getInteger(R.integer.phone_fact_item_type_memory), memoryFact));

        boolean usageAndDiagnosticsSettingsEnabled;
        // Defaults to 1 when the setting is missing, so an absent key counts as enabled; the
        // result is passed to each usage-based fact collector.
        usageAndDiagnosticsSettingsEnabled = (Settings.System.getInt(getActivity().getContentResolver(),
                "somc.google_analytics_enabled", 1) == 1);

        // Dropped calls are added only on devices with telephony and when Utilities.getIsMcc234
        // reports false.
        if (hasPhoneAbility(context) && !Utilities.getIsMcc234(context)) {
            PhoneFact fact = PhoneFactsCollector.getPhoneFactDroppedCalls(context,
                    usageAndDiagnosticsSettingsEnabled);
            if (fact.getStatus() == 0) {
                sortedDeviceFacts.add(new StartFact(phoneFactItemType, fact));
            } else {
                deviceFacts.add(new StartFact(phoneFactItemType, fact));
            }
        }

        if (showSWInformation) {
            PhoneFact fact = PhoneFactsCollector.getPhoneFactSystem(context, usageAndDiagnosticsSettingsEnabled);
            if (fact.getStatus() == 0) {
                sortedDeviceFacts.add(new StartFact(phoneFactItemType, fact));
            } else {
                deviceFacts.add(new StartFact(phoneFactItemType, fact));
            }
            fact = PhoneFactsCollector.getPhoneFactApplicationNotResponding(context,
                    usageAndDiagnosticsSettingsEnabled);
            if (fact.getStatus() == 0) {
                sortedDeviceFacts.add(new StartFact(phoneFactItemType, fact));
            } else {
                deviceFacts.add(new StartFact(phoneFactItemType, fact));
            }
            fact = PhoneFactsCollector.getPhoneFactApplicationCrashes(context,
                    usageAndDiagnosticsSettingsEnabled);
            if (fact.getStatus() == 0) {
                sortedDeviceFacts.add(new StartFact(phoneFactItemType, fact));
            } else {
                deviceFacts.add(new StartFact(phoneFactItemType, fact));
            }
        }


        // Restart time and running time are always added, with no status split, just before the
        // deferred facts.
        PhoneFact fact = PhoneFactsCollector.getPhoneFactTimeSinceLastRestart(context);
        sortedDeviceFacts.add(new StartFact(phoneFactItemType, fact));
        fact = PhoneFactsCollector.getPhoneFactActualRunningTime(context);
        sortedDeviceFacts.add(new StartFact(phoneFactItemType, fact));

        // Facts with a non-zero status follow in the order they were collected.
        sortedDeviceFacts.addAll(deviceFacts);

        return sortedDeviceFacts;
    }

    @Override
    public void onDataAgreementClose() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setIsSendingDataAgreementDialogVisible(false);
        }
        // Same decision as in onResume: wait for a running analysis through the progress dialog,
        // otherwise update at once.
        if (bVisibleButNotUpdated) {
            MainActivity activityUpdate = (MainActivity) getActivity();
            if ((activityUpdate != null) && activityUpdate.isAnalyzing()) {
                activityUpdate.showProgressDialog();
                activityUpdate.mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateUI();
                    }
                });
            } else {
                updateUI();
            }
        } else {
            // Should not be needed but UI update needs to run.
            updateUI();
        }
    }

    @Override
    public void onAnalyzeDone() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.closeProgressDialog();
        }
        updateUI();
    }
}
