/*
 * Hosts a single diagnostics detail screen, chosen by the viewToDisplay extra of the launching
 * intent. onCreate maps that id to a fragment, its arguments and a tag, and places the fragment in
 * the startupList container. The test screen's tag, testSetupFragment, is later used to route key
 * events and activity results to TestPhoneFragment. Back, whether pressed or received as a key-up,
 * ends the activity with TEST_CANCELLED. Orientation comes from AbstractDiagnosticsActivity, while
 * showAbout is overridden to swap the help screen in place instead of starting a new activity.
 */
package com.velnenor.androidapp.diagnostics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.velnenor.androidapp.diagnostics.fragments.AppCrashAndANRFragment;
import com.velnenor.androidapp.diagnostics.fragments.ContactUsFragment;
import com.velnenor.androidapp.diagnostics.fragments.DroppedCallsAndSystemRestartsFragment;
import com.velnenor.androidapp.diagnostics.fragments.HelpFragment;
import com.velnenor.androidapp.diagnostics.fragments.RadioReceptionFragment;
import com.velnenor.androidapp.diagnostics.fragments.SoftwareUpdateFragment;
import com.velnenor.androidapp.diagnostics.fragments.TestPhoneFragment;
import com.velnenor.androidapp.diagnostics.utilities.Constants;
import com.velnenor.ui.support.SystemUiVisibilityWrapper;

import java.util.Locale;

public class DetailViewActivity extends AbstractDiagnosticsActivity {
    /**
     * The activity never sets this to true itself; the setter, the getter and the reset below are
     * its only access points.
     */
    private boolean mTestCanceledByBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Fragment detailFragment;
        String detailFragmentTag;
        // Runs the base orientation setup first.
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        // Without extras, no layout is set and no fragment is added.
        if (intent != null && intent.getExtras() != null) {
            // A missing extra reads as 0, which matches no resource id case and ends in
            // IllegalArgumentException.
            int viewToDisplay = intent.getExtras().getInt("viewToDisplay");
            setContentView(R.layout.main);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            switch (viewToDisplay) {
                case R.id.test:
                    detailFragment = new TestPhoneFragment();
                    Bundle testBundle = new Bundle();
                    // The test id and the request type are copied through; each reads as 0 if the
                    // intent lacks it.
                    testBundle.putInt("testIdArgument", intent.getExtras().getInt("testIdArgument"));
                    testBundle.putInt("requestTypeCode", intent.getExtras().getInt("requestTypeCode"));
                    detailFragment.setArguments(testBundle);
                    // onKeyUp and onActivityResult look the test fragment up by this tag, so the
                    // three must agree.
                    detailFragmentTag = "testSetupFragment";
                    break;
                case R.id.fact_software_update:
                    detailFragment = new SoftwareUpdateFragment();
                    detailFragmentTag = "softwareUpdateFragment";
                    break;
                case R.id.fact_radio_reception:
                    detailFragment = new RadioReceptionFragment();
                    detailFragmentTag = "radioReceptionFragment";
                    break;
                case R.id.fact_application_crashes:
                    // Crashes and ANRs share one fragment class and one tag;
                    // bundleParameterShowCrashes, true here and false below, picks which list it
                    // shows.
                    detailFragment = new AppCrashAndANRFragment();
                    Bundle appCrashesBundle = new Bundle();
                    appCrashesBundle.putBoolean("bundleParameterShowCrashes", true);
                    detailFragment.setArguments(appCrashesBundle);
                    detailFragmentTag = "applicationFragment";
                    break;
                case R.id.fact_dropped_calls:
                    // The dropped-call and restart screens share one fragment class;
                    // bundleParameterTypeOfView passes the menu id so the fragment knows which
                    // list to show.
                    detailFragment = new DroppedCallsAndSystemRestartsFragment();
                    Bundle droppedCallBundle = new Bundle();
                    droppedCallBundle.putInt("bundleParameterTypeOfView", R.id.fact_dropped_calls);
                    detailFragment.setArguments(droppedCallBundle);
                    detailFragmentTag = "timeListDetailFragment";
                    break;
                case R.id.fact_system_restarts:
                    detailFragment = new DroppedCallsAndSystemRestartsFragment();
                    Bundle systemRebootsBundle = new Bundle();
                    systemRebootsBundle.putInt("bundleParameterTypeOfView", R.id.fact_system_restarts);
                    detailFragment.setArguments(systemRebootsBundle);
                    detailFragmentTag = "systemRebootsRestartsListDetailFragment";
                    break;
                case R.id.fact_application_not_responding:
                    detailFragment = new AppCrashAndANRFragment();
                    Bundle appAnrBundle = new Bundle();
                    appAnrBundle.putBoolean("bundleParameterShowCrashes", false);
                    detailFragment.setArguments(appAnrBundle);
                    detailFragmentTag = "applicationFragment";
                    break;
                case R.id.fact_sub_system_restarts:
                    detailFragment = new DroppedCallsAndSystemRestartsFragment();
                    Bundle subSystemBundle = new Bundle();
                    subSystemBundle.putInt("bundleParameterTypeOfView", R.id.fact_sub_system_restarts);
                    detailFragment.setArguments(subSystemBundle);
                    detailFragmentTag = "subSystemRestartsListDetailFragment";
                    break;
                case R.id.menu_about:
                    detailFragment = HelpFragment.newInstance(2, Constants.HELP_ABOUT, false, true, true);
                    detailFragmentTag = "helpFragment";
                    break;
                case R.id.menu_help:
                    // The topic defaults to 0 and both capability flags to false when the caller
                    // omits them, whereas the about screen above passes true for both.
                    int topic = intent.getExtras().getInt("helpTopic", 0);
                    boolean hasImeiCode = intent.getExtras().getBoolean("hasIMEI", false);
                    boolean hasIdd = intent.getExtras().getBoolean("hasIDD", false);
                    detailFragment = HelpFragment.newInstance(2, topic, false, hasImeiCode, hasIdd);
                    detailFragmentTag = "helpFragment";
                    break;
                case R.id.options_contact_us:
                    Locale currentLocale = getResources().getConfiguration().locale;
                    StringBuilder fileUrl = new StringBuilder();
                    // Anchors the bundled contact page at the locale's country code; e.g. a
                    // Germany locale ends the address in #DE.
                    fileUrl.append("file:///android_asset/contact_us/contacts_page.html#").append(currentLocale.getCountry());
                    detailFragment = ContactUsFragment.createInstance(fileUrl.toString());
                    detailFragmentTag = "contactUsFragment";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown id");
            }
        } else {
            detailFragment = null;
            detailFragmentTag = "";
        }
        View root = findViewById(android.R.id.content);
        SystemUiVisibilityWrapper systemUiWrapper = SystemUiVisibilityWrapper.newInstance(root);
        // Applied whether or not a fragment was chosen.
        systemUiWrapper.setLightBackground(true).setRoundedCorners(true).apply();
        if (detailFragment != null) {
            // commitAllowingStateLoss does not throw if the state was already saved; Back never
            // pops this back-stack entry, because onBackPressed finishes the activity.
            fragmentManager.beginTransaction().replace(R.id.startupList, detailFragment, detailFragmentTag).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean keyUsed = false;
        // Other keys go to the test fragment when it is present, and are otherwise reported as
        // unused.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on key-up follows the same path as a back press, so it also reports
            // TEST_CANCELLED.
            onBackPressed();
            keyUsed = true;
        } else {
            TestPhoneFragment testFragment = (TestPhoneFragment) getSupportFragmentManager().findFragmentByTag("testSetupFragment");
            if (testFragment != null) {
                // The fragment receives the application context, not this activity.
                testFragment.onKeyUp(getApplicationContext(), keyCode, event);
                keyUsed = true;
            }
        }
        return keyUsed;
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with TEST_CANCELLED instead of popping the fragment back stack.
        setResult(Constants.TEST_CANCELLED);
        finish();
    }

    @Override
    public void showAbout() {
        // Plain commit throws IllegalStateException if called after the activity state is saved,
        // unlike the commit used in onCreate.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment helpFragment = HelpFragment.newInstance(2, Constants.HELP_ABOUT, false, true, true);
        ft.replace(R.id.startupList, helpFragment, "helpFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void setTestCanceledByBackPressed(boolean testCanceled) {
        this.mTestCanceledByBackPressed = testCanceled;
    }

    public boolean getTestCanceledByBackPressed() {
        return this.mTestCanceledByBackPressed;
    }

    public void resetTestCanceledByBackPressed() {
        // Same effect as setTestCanceledByBackPressed(false).
        this.mTestCanceledByBackPressed = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only to the test fragment; when it is absent they are dropped.
        TestPhoneFragment testFragment = (TestPhoneFragment) getSupportFragmentManager().findFragmentByTag("testSetupFragment");
        if (testFragment != null) {
            testFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setFullScreen() {
        // Hides only the action bar; the system UI settings applied in onCreate are left as they
        // are.
        getActionBar().hide();
    }

    public void setNormalScreen() {
        getActionBar().show();
    }
}
