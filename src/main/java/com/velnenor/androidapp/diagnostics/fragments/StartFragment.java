package com.velnenor.androidapp.diagnostics.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.adapters.SectionsPagerAdapter;
import com.velnenor.androidapp.diagnostics.utilities.CTA;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;
import com.velnenor.androidapp.diagnostics.views.SlidingTabLayout;

/**
 * Top-level screen that hosts the section pages in a ViewPager, with sliding tabs above them.
 */
public class StartFragment extends Fragment {

    /**
     * The adapter that will provide fragments for each of the sections.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link android.support.v4.view.ViewPager} that will host the section
     * contents.
     */
    private ViewPager mViewPager;

    private SlidingTabLayout mSlidingTabLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View returnView = inflater.inflate(R.layout.activity_main, container, false);

        // Enable the home button in the action bar.
        getActivity().getActionBar().setHomeButtonEnabled(true);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager(), getActivity().getApplicationContext());

        // Set up the ViewPager with the sections adapter.
        mViewPager = returnView.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mSlidingTabLayout = returnView.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);

        // The tab indicator is drawn in the app's accent color.
        mSlidingTabLayout.setSelectedIndicatorColors(Colorize.getAccentColor(getActivity()));



        return returnView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getResources().getString(R.string.diagnostics));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The main menu is rebuilt from scratch, so items added earlier by other fragments do not
        // remain.
        menu.clear();
        inflater.inflate(R.menu.options_menu_main, menu);
        CTA cta = CTA.getInstance(getActivity());
        try {
            // The disclaimer item changes only when sending data is disabled. If the CTA dialog is
            // not shown it is removed; if the dialog is shown it is renamed to settings. When
            // sending data is enabled, the item stays as inflated.
            if (!getResources().getBoolean(R.bool.enable_send_data)) {
                if (!cta.showCTADialog()) {
                    menu.removeItem(R.id.options_disclaimer);
                }
            }
            if (cta.showCTADialog() && !getResources().getBoolean(R.bool.enable_send_data)) {
                MenuItem menuItem = menu.findItem(R.id.options_disclaimer);
                menuItem.setTitle(R.string.opions_menu_settings);
            }
        } catch (IllegalStateException ex) {
            // getResources throws IllegalStateException if the fragment is no longer attached; the
            // menu is then left as far as it got.
            Log.e("CLIENT", "onCreateOptionsMenu exception", ex);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For items not handled here, the super implementation decides the result.
        boolean hasFinishedProperly = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                navigateToSettingsMainView();
                break;

            default:
                hasFinishedProperly = super.onOptionsItemSelected(item);
                break;
        }
        return hasFinishedProperly;
    }

    /**
     * Navigates up to the main view of Settings
     */
    private void navigateToSettingsMainView() {
        // Up leads to the system Settings screen rather than to a parent screen inside this app.
        Intent upIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        if (NavUtils.shouldUpRecreateTask(getActivity(), upIntent)) {
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            TaskStackBuilder.create(getActivity())
                    // Add all of this activity's parents to the back stack
                    .addNextIntent(upIntent)
                            // Navigate up to the closest parent
                    .startActivities();
            // After the new Settings task is started, this activity is finished so Back does not
            // return to it.
            getActivity().finish();
        } else {
            // This activity is part of this app's task, so simply
            // navigate up to the logical parent activity.
            NavUtils.navigateUpTo(getActivity(), upIntent);
        }
    }

    /**
     * Forwards a test result to the test list fragment.
     */
    public void setTestResult(int requestCode, int resultCode, Intent data) {
        // Get a reference to the test fragment
        ListTestFragment listTestFragment = (ListTestFragment)mSectionsPagerAdapter.getItem(1);
        // and forward request
        listTestFragment.onActivityResult(requestCode, resultCode, data);
    }
}
