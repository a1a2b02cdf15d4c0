/*
 * Shows a single help page picked by an integer topic, either as a dialog or embedded in the host
 * activity. newInstance packs the topic and three display flags into the arguments bundle;
 * onCreateView unpacks them into the fields, and getHelpView inflates the matching layout,
 * trimming sections of the phone facts page by the flags. onResume then titles the dialog or the
 * activity and turns on the options menu, which onCreateOptionsMenu empties. A software license
 * link, where the layout has one, swaps a LicenseFragment into the startupList container on the
 * back stack.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.AbstractDiagnosticsActivity;
import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.MainActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.utilities.Constants;

/**
 * Util fragment for displaying the help text (content) for what-ever fragment.
 */
public class HelpFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Help state travels in the arguments bundle, so each HelpFragment keeps its own page, also
     * when it is restored; onCreateView reads it.
     */
    private int mHelpAbout;
    /**
     * When false, the phone facts page hides the IMEI header, the IMEI text and the dropped calls
     * section.
     */
    private boolean mHasImei;
    /**
     * When false, the phone facts page hides all four information not available notes.
     */
    private boolean mHasIdd;
    /**
     * When true, the phone facts page hides the dropped calls section, even when an IMEI exists.
     */
    private boolean mIsScreenSizeTablet;

    /**
     * Create a new instance of a HelpFragment.
     * @param num arbitrary argument
     * @param helpAbout helpAbout which help text to load into this fragment
     * @param isScreenSizeTablet true if screen size is tablet size
     * @param hasImei true if there is a valid IMEI to show
     * @param hasIdd true if there is a valid IDD to show
     * @return a new HelpFragment instance
     */
    public static HelpFragment newInstance(int num, int helpAbout,
            boolean isScreenSizeTablet, boolean hasImei, boolean hasIdd) {
        HelpFragment f = new HelpFragment();
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putInt("helpAbout", helpAbout);
        args.putBoolean("hasImei", hasImei);
        args.putBoolean("hasIdd", hasIdd);
        args.putBoolean("isScreenSizeTablet", isScreenSizeTablet);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The fields are filled from the arguments before getHelpView runs, because its switch and
        // the phone facts trimming read them.
        mHelpAbout = getArguments().getInt("helpAbout");
        mHasImei = getArguments().getBoolean("hasImei");
        mHasIdd = getArguments().getBoolean("hasIdd");
        mIsScreenSizeTablet = getArguments().getBoolean("isScreenSizeTablet");
        View v = getHelpView(inflater, container);
        // findViewById returns null when the inflated layout has no license link, so the click
        // listener is only attached where the link exists.
        View licenseView = v.findViewById(R.id.software_license);
        if (licenseView != null) {
            licenseView.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // HELP_ABOUT and the default case both inflate the about layout, but only HELP_ABOUT gets
        // the About title; every other value keeps the help title.
        String title = getResources().getString(R.string.help_label);
        if (mHelpAbout == Constants.HELP_ABOUT) {
            title = getResources().getString(R.string.about);
        }

        // getDialog() is null when the fragment is added as a plain fragment rather than shown as
        // a dialog, so the title then goes to the host activity instead.
        if (getDialog() != null) {
            getDialog().setTitle(title);
            getDialog().setCancelable(true);
        } else {
            getActivity().setTitle(title);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the items already placed in the menu before this call, so while help is shown
        // none of those options are offered.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The up arrow acts like Back on both host activity types; the event counts as handled
            // even when the host is neither, so nothing else acts on it.
            case android.R.id.home:
                if (getActivity() instanceof MainActivity) {
                    ((AbstractDiagnosticsActivity) getActivity()).onBackPressed();
                } else if (getActivity() instanceof DetailViewActivity) {
                    ((DetailViewActivity) getActivity()).onBackPressed();
                }
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        // Only the license link has this fragment as its click listener; any other view id is just
        // logged.
        switch (view.getId()) {
            case R.id.software_license:
                showLicenseView();
                break;

            default:
                Log.e("CLIENT", "Unhandled view click " + view);
        }
    }

    private void showLicenseView() {
        LicenseFragment fragment = new LicenseFragment();
        String tag = "licenseFragment";
        // The transaction swaps the startupList container's content for the license page and puts
        // it on the back stack, so Back undoes the swap.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.startupList, fragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    private String getVersionString(Context context) {
        String versionName = "";
        try {
            // Looks up this application's own package with no extra flags; if the lookup throws,
            // the stack trace is printed and the empty default is returned, so the version line
            // shows the label with nothing after it.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getApplicationContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private View getHelpView(LayoutInflater inflater, ViewGroup container) {
        View v;
        // Each help topic maps to one layout; HELP_ABOUT_RADIO_RECEPTION and any unknown value fall
        // through to the about layout without the version line.
        switch (mHelpAbout) {
            case Constants.HELP_ABOUT_TEST_PHONE:
                v = inflater.inflate(R.layout.help_test_phone, container,
                        false);
                break;
            case Constants.HELP_ABOUT_PHONE_FACTS:
                v = inflater.inflate(R.layout.help_phone_facts, container,
                        false);
                if (v != null) {
                    // Without an IMEI, the IMEI header, the IMEI text and the dropped calls
                    // section are hidden; each lookup is null-checked, so a layout lacking one of
                    // these views still works.
                    if (!mHasImei) {
                        View view = v.findViewById(R.id.imei_number_header);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        view = v.findViewById(R.id.imei_number_text);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        view = v.findViewById(R.id.dropped_calls_section);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    // Without an IDD, all four information not available notes are hidden.
                    if (!mHasIdd) {
                        View view = v.findViewById(R.id.information_not_available_text);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        view = v.findViewById(R.id.information_not_available_text_1);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        view = v.findViewById(R.id.information_not_available_text_2);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        view = v.findViewById(R.id.information_not_available_text_3);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    // Tablets hide the dropped calls section regardless of the IMEI, so it stays
                    // visible only on a non-tablet that has an IMEI.
                    if (mIsScreenSizeTablet) {
                        View view = v.findViewById(R.id.dropped_calls_section);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case Constants.HELP_ABOUT_TEST_RESULTS:
                v = inflater.inflate(R.layout.help_test_result, container,
                        false);
                break;
            case Constants.HELP_ABOUT_APPLICATION_DETAIL:
                v = inflater.inflate(R.layout.help_application_detail,
                        container, false);
                break;
            case Constants.HELP_ABOUT_SYSTEM_REBOOTS_RESTARTS:
                v = inflater.inflate(R.layout.help_system_reboots_restarts,
                        container, false);
                break;
            case Constants.HELP_ABOUT_DROPPED_CALLS:
                v = inflater.inflate(R.layout.help_dropped_calls,
                        container, false);
                break;
            case Constants.HELP_ABOUT:
                v = inflater.inflate(R.layout.help_about_fragment, container,
                        false);

                // Only HELP_ABOUT fills in the version line, read from the package manager each
                // time the view is created.
                TextView version = (TextView) v.findViewById(R.id.version_code);
                // The text is the version label, one space, then the package versionName; a
                // versionName of 2.1 gives the label followed by 2.1.
                version.setText(getString(R.string.version) + " "
                        + getVersionString(v.getContext()));

                break;
            case Constants.HELP_ABOUT_AVAILABLE_MEMORY:
                v = inflater.inflate(R.layout.help_available_memory, container,
                        false);
                break;
            case Constants.HELP_ABOUT_APPLICATION_CRASHES_DETAIL:
                v = inflater.inflate(R.layout.help_application_crashes_detail,
                        container, false);
                break;
            case Constants.HELP_ABOUT_APPLICATION_NOT_RESPONDING_DETAIL:
                v = inflater.inflate(R.layout.help_application_not_responding_detail,
                        container, false);
                break;
            case Constants.HELP_ABOUT_SUB_SYSTEM_RESTARTS:
                v = inflater.inflate(R.layout.help_sub_system_incidents, container,
                        false);
                break;
            case Constants.HELP_ABOUT_START_PAGE:
                v = inflater.inflate(R.layout.help_start_page, container,
                        false);
                break;
            default:
                v = inflater.inflate(R.layout.help_about_fragment, container,
                        false);
        }
        return v;
    }

}
