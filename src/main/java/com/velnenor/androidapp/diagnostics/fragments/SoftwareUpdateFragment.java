package com.velnenor.androidapp.diagnostics.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;

/**
 * A dialog UI that is triggered when the use wants extra information about
 * the software reported it the device.
 */
public class SoftwareUpdateFragment extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Update center availability as reported by the analysis manager, 0 when there is none
     */
    private int updateCenterExists = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.software_update_info, container,
                false);

        // Any nonzero value counts as an Update Center being present.
        updateCenterExists = AnalysisManager.getInstance(v.getContext()).getUpdateCenterExists();

        // The launch button only gets a click listener when an Update Center is present; otherwise
        // it is hidden and never wired.
        if (updateCenterExists != 0) {
            // Activate the button click for accessing the software for the Update Center
            v.findViewById(R.id.launchUpdateCenter).setOnClickListener(this);
            v.findViewById(R.id.software_update_no_update_center_pt1).
                    setVisibility(View.GONE);
        } else {
            // Using a text instead of a button
            v.findViewById(R.id.launchUpdateCenter).setVisibility(View.GONE);
            // This is where the buttons are added, if there is a button - hide the button list
            v.findViewById(R.id.buttonBarUC).setVisibility(View.GONE);
            // This leaves only the no-update-center text visible.
            v.findViewById(R.id.software_update_update_center).setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            getDialog().setCancelable(true);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.launchUpdateCenter :
                launchUpdateCenter(v);
                break;

            default:
                Log.e("CLIENT", "Unhandled view click " + v);
        }
    }

    /**
     * Launch the software update service if available on the device,
     * falling back to the Settings if it cannot be started.
     * Otherwise close the activity.
     * @param v A view that is connected to the pressed button
     */
    private void launchUpdateCenter(View v) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(v.getContext());
        Intent launcherIntent = analysisManager.
                getSoftwareUpdateServiceIntent(v.getContext());

        if (launcherIntent != null) {
            try {
                startActivity(launcherIntent);
            } catch (Exception e) {
                final Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        } else {
            // With no update service intent, the host activity is closed instead of opening
            // anything.
            getActivity().finish();
        }
    }

    @Override
    protected int getHelpId() {
        return -1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu keeps the host's options out of this dialog.
        menu.clear();
    }
}
