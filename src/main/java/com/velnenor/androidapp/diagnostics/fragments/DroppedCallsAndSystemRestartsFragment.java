/*
 * Lists the timestamps of one kind of incident (dropped calls, system restarts or subsystem
 * restarts) as date and time rows. The kind comes from an id in the arguments and defaults to
 * system restarts. onCreateView fetches the matching list of millisecond times from
 * AnalysisManager and formats it through populateList into a ListItemAdapter. onResume puts the
 * matching title on the dialog when the fragment is shown as one, and on the activity otherwise.
 * getHelpId picks the matching help topic.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.adapters.ListItemAdapter;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.list.ListItem;
import com.velnenor.androidapp.diagnostics.utilities.Constants;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DroppedCallsAndSystemRestartsFragment extends AbstractDialogFragment implements View.OnClickListener {

    private ArrayList<Long> timeList;
    private int mTypeOfView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        mTypeOfView = getArguments().getInt("bundleParameterTypeOfView", R.id.fact_system_restarts);

        View view = inflater.inflate(R.layout.system_reboots_restarts_detail_fragment, null);

        // An id that no case matches leaves timeList unchanged, which is null on first creation.
        switch (mTypeOfView) {
            case R.id.fact_dropped_calls:
                timeList = AnalysisManager.getInstance(view.getContext())
                        .getDroppedCallsTimeList();
                break;
            case R.id.fact_system_restarts:
                timeList = AnalysisManager.getInstance(view.getContext())
                .getSystemRebootsRestartsTimeList();
                break;
            case R.id.fact_sub_system_restarts:
                timeList = AnalysisManager.getInstance(view.getContext())
                .getSubSystemRestartsTimeList();
                break;
       }

        ListItemAdapter adapter = new ListItemAdapter(getActivity());
        ListView timeListView = view.findViewById(android.R.id.list);
        // Only a non-null list gets an adapter; an empty list yields an adapter with no rows.
        if (timeList != null) {
            adapter.addRange(populateList());
            timeListView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An unmatched id leaves the title empty.
        String title = "";
        switch (mTypeOfView) {
            case R.id.fact_dropped_calls:
                title = getResources().getString(R.string.dropped_call_header);
                break;
            case R.id.fact_system_restarts:
                title = getResources().getString(R.string.system_incidents);
                break;
            case R.id.fact_sub_system_restarts:
                title = getResources().getString(R.string.sub_system_incidents);
                break;
        }

        if (getDialog() != null) {
            getDialog().setTitle(title);
            getDialog().setCancelable(true);
        } else {
            // Needed to make the title show in tablets
            getActivity().setTitle(title);
        }
    }

    @Override
    protected int getHelpId() {
        // System restarts is also the help for any unknown type.
        int helpAbout = Constants.HELP_ABOUT_SYSTEM_REBOOTS_RESTARTS;
        switch (mTypeOfView) {
            case R.id.fact_dropped_calls:
                helpAbout = Constants.HELP_ABOUT_DROPPED_CALLS;
                break;
            case R.id.fact_sub_system_restarts:
                helpAbout = Constants.HELP_ABOUT_SUB_SYSTEM_RESTARTS;
                break;
            case R.id.fact_system_restarts:
                helpAbout = Constants.HELP_ABOUT_SYSTEM_REBOOTS_RESTARTS;
                break;
        }

        return helpAbout;
    }

    @Override
    public void onClick(View view) {
        // The switch has no cases, so any click only logs an error.
        switch (view.getId()){
            default:
                Log.e("CLIENT", "Unhandled view click " + view);
        }
    }

    private List<ListItem> populateList() {
        List<ListItem> list = new ArrayList<ListItem>();

        // One calendar is reused for every entry, and each iteration resets its time before
        // formatting.
        Calendar cal = GregorianCalendar.getInstance();

        for (Long time : timeList) {
            cal.setTimeInMillis(time);

            // Each row pairs the date with the time, both in the default locale's medium style and
            // default time zone.
            list.add(new ListItem(DateFormat.getDateInstance().format(cal.getTime()),
                    DateFormat.getTimeInstance().format(cal.getTime())));
        }

        return list;
    }
}
