/*
 * Robolectric tests of the software update detail screen, with and without an update app
 * installed. Each test first sets up the shadow package manager, then opens DetailViewActivity on
 * the fact_software_update view, then checks which views show and which activity a click starts.
 * The manager's update-center check runs inside the helper before the activity is built, so any
 * package a test needs must be installed before the helper is called.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdateFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // This runs before any getInstance call in the test, so the helper's check works on a
        // manager that no earlier test created.
        resetSingleton(AnalysisManager.class, "mInstance");
    }

    private DetailViewActivity openSoftwareUpdateScreen() {
        // The check runs before the activity exists, so the screen is built on whatever this call
        // found in the package manager.
        AnalysisManager.getInstance(app).checkAndSetIfUpdateCenterExists();
        Intent intent = new Intent(app, DetailViewActivity.class)
                .putExtra("viewToDisplay", R.id.fact_software_update);
        DetailViewActivity activity =
                Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
        // This runs the work posted to the main looper during setup, so the views have their final
        // visibility before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void buttonStartsTheInstalledUpdateApp() {
        // Only the package name is set, and registering it with the shadow package manager is
        // enough for the check to find it.
        PackageInfo updateApp = new PackageInfo();
        updateApp.packageName = AnalysisManager.COM_SONYERICSSON_UPDATECENTER;
        shadowOf(app.getPackageManager()).installPackage(updateApp);
        DetailViewActivity activity = openSoftwareUpdateScreen();

        assertEquals(View.GONE,
                activity.findViewById(R.id.software_update_no_update_center_pt1).getVisibility());
        View button = activity.findViewById(R.id.launchUpdateCenter);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Robolectric does not really start anything. The shadow records the intent, and its
        // action is the package name followed by .action.START.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnalysisManager.COM_SONYERICSSON_UPDATECENTER + ".action.START",
                started.getAction());
    }

    @Test
    public void withoutAnUpdateAppTheButtonIsHidden() {
        // No package is installed here, so the check finds none.
        DetailViewActivity activity = openSoftwareUpdateScreen();

        assertEquals(View.GONE, activity.findViewById(R.id.launchUpdateCenter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonBarUC).getVisibility());
        assertEquals(View.VISIBLE,
                activity.findViewById(R.id.software_update_no_update_center_pt1).getVisibility());
        // Null means no activity was started while opening the screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
