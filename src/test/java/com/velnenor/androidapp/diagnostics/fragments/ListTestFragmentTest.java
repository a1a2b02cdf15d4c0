/*
 * Robolectric tests of ListTestFragment on page 1 of MainActivity's pager. setUp clears the
 * AnalysisManager, CTA and TestFactory singletons and the fragment's static run fields, because
 * statics outlive a single test in the same JVM. It then fakes free memory, data storage and a
 * camera feature, and marks the about-testing dialog as already shown. Tests open the list with
 * openTestList and tap rows, which start DetailViewActivity for a result. deliver hands that
 * result back to MainActivity the way the system does, which lets the run-all chain be followed
 * one test at a time.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import static com.velnenor.androidapp.diagnostics.TestHost.installCta;
import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static com.velnenor.androidapp.diagnostics.TestHost.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.MainActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.TestDoneActivity;
import com.velnenor.androidapp.diagnostics.adapters.TestCategoryListAdapter;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.content.ResultContentProvider;
import com.velnenor.androidapp.diagnostics.content.TestResult;
import com.velnenor.androidapp.diagnostics.persistence.AiddaDBHelper;
import com.velnenor.androidapp.diagnostics.tests.TestFactory;
import com.velnenor.androidapp.diagnostics.tests.TestInfo;
import com.velnenor.androidapp.diagnostics.uep.UEPConstants;
import com.velnenor.androidapp.diagnostics.utilities.CTA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Date;

/**
 * The test list (tab 1 of the main screen): stored results, run all, the CTA dialogs and the
 * info dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ListTestFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openTestList; every helper that reads the fragment or started intents goes through
     * this controller.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        resetSingleton(AnalysisManager.class, "mInstance");
        resetSingleton(CTA.class, "mInstance");
        resetSingleton(TestFactory.class, "sInstance");
        // The fragment keeps its run-all state in static fields, so without these resets a run
        // left open by an earlier test could start a test here.
        setStatic(ListTestFragment.class, "bRunNextTest", false);
        setStatic(ListTestFragment.class, "mResultCode", -1);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        System.setProperty(UEPConstants.URL_PROPERTY, "http://127.0.0.1:9/signedManifest.jsp");
        // A phone with free memory and a main camera, but no gyroscope.
        setFreeMemory(1L << 30);
        // The data directory reports 1,048,576 blocks, with 524,288 free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Marked as shown so the about-testing dialog does not cover the list; the about test
        // clears it again.
        app.getSharedPreferences("prefs", 0).edit().putBoolean("aboutTestShown", true).commit();
    }

    @After
    public void tearDown() {
        // The database helper is a shared instance, so it is closed after each test.
        AiddaDBHelper.getInstance(app).close();
        System.clearProperty(UEPConstants.URL_PROPERTY);
    }

    @Test
    public void listShowsTheLastResultWithItsDateAndOnlyTestsThePhoneCanRun() {
        long day = 24L * 60 * 60 * 1000;
        // Two results for the same test, one day apart: an earlier pass and a later failure.
        long when = 1709634600000L;
        ListView list = openTestList();
        app.getContentResolver().insert(ResultContentProvider.TEST_RESULTS_URI,
                new TestResult("test_touch_screen", when - day, true).toContentValues());
        app.getContentResolver().insert(ResultContentProvider.TEST_RESULTS_URI,
                new TestResult("test_touch_screen", when, false).toContentValues());
        // Back on the list (e.g. from a test), it reads the stored results again.
        main.pause().resume();
        idle();
        TestCategoryListAdapter tests = adapter();

        View touch = tests.getView(position(tests, R.id.test_touch_screen), null, list);
        assertEquals(app.getString(R.string.test_displayname_touchscreen), text(touch, R.id.testItemNameText));
        // Only the newer result is shown: its date, a separator and the fail text, with the
        // warning image visible.
        assertEquals(DateFormat.getDateFormat(app).format(new Date(when)) + " | "
                + app.getString(R.string.test_result_fail), text(touch, R.id.testResultText));
        assertEquals(View.VISIBLE, touch.findViewById(R.id.warningImageView).getVisibility());
        View display = tests.getView(position(tests, R.id.test_display), null, list);
        // The display test has no stored result, so its result line is hidden.
        assertEquals(View.GONE, display.findViewById(R.id.testResultText).getVisibility());

        assertEquals(app.getString(R.string.test_category_camera), text(tests.getView(0, null, list), R.id.categoryNameText));
        assertTrue(position(tests, R.id.test_camera) > 0);
        // No gyroscope feature and no front-camera feature were set, so neither test is listed; -1
        // is what position returns when it finds nothing.
        assertEquals(-1, position(tests, R.id.test_gyroscope));
        assertEquals(-1, position(tests, R.id.test_front_camera));
    }

    @Test
    public void runAllMovesOnAfterEachVerdictAndStopsOnBack() {
        ListView list = openTestList();
        TestCategoryListAdapter tests = adapter();
        // The last adapter row starts the run; the result below must be the camera test, the first
        // test in the list.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        IntentForResult first = shadowOf(main.get()).getNextStartedActivityForResult();
        // Runs start tests with request code 2, while single taps in the CTA test use 1.
        assertEquals(2, first.requestCode);
        assertEquals(R.id.test, first.intent.getIntExtra("viewToDisplay", 0));
        assertEquals(R.id.test_camera, first.intent.getIntExtra("testIdArgument", 0));

        // The first test ends with a verdict; the list starts the one after it.
        ActivityController<DetailViewActivity> detail =
                Robolectric.buildActivity(DetailViewActivity.class, first.intent).setup();
        idle();
        // A verdict finishes the test screen and starts TestDoneActivity; the screen's result code
        // is then handed back to the list.
        detail.get().findViewById(R.id.testOk).performClick();
        assertTrue(detail.get().isFinishing());
        assertEquals(TestDoneActivity.class.getName(),
                shadowOf(detail.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Finished screens go down, so that their tests' timeouts cannot fail a later test.
        detail.pause().stop().destroy();
        IntentForResult second = deliver(first.intent, shadowOf(detail.get()).getResultCode());
        assertEquals(2, second.requestCode);
        // The next test is the row after the camera test, skipping one section head if a new
        // category starts there.
        int next = position(tests, R.id.test_camera) + 1;
        next += tests.isSectionHead(next) ? 1 : 0;
        assertEquals(((TestInfo) tests.getItem(next)).getTestId(), second.intent.getIntExtra("testIdArgument", 0));

        // Back in the second test ends the run.
        detail = Robolectric.buildActivity(DetailViewActivity.class, second.intent).setup();
        idle();
        // Back ends the test with result code 97; after that result is delivered, the list starts
        // nothing more.
        detail.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        detail.pause().stop().destroy();
        assertEquals(97, shadowOf(detail.get()).getResultCode());
        assertNull(deliver(second.intent, 97));
    }

    @Test
    public void ctaDialogsAskBeforeATestStarts() {
        installCta(app);
        ListView list = openTestList();
        TestCategoryListAdapter tests = adapter();

        // Wi-Fi asks every time; Allow starts the test.
        for (int round = 0; round < 2; round++) {
            // Each of the two rounds must show the dialog again, since Wi-Fi consent is never
            // kept.
            click(list, position(tests, R.id.test_wifi));
            // Nothing starts before the dialog is answered.
            assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Back does not close it; only its buttons answer.
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.cta_wifi_test), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
            assertEquals(R.id.test_wifi, started.intent.getIntExtra("testIdArgument", 0));
            assertEquals(1, started.requestCode);
        }

        // The camera asks until it is allowed once; Cancel starts nothing.
        click(list, position(tests, R.id.test_camera));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.cta_camera_test), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
        click(list, position(tests, R.id.test_camera));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(R.id.test_camera, shadowOf(main.get()).getNextStartedActivityForResult().intent.getIntExtra("testIdArgument", 0));
        // Allowing once stores the camera consent in CTA.
        assertTrue(CTA.getInstance(app).getTakePicturesGranted());
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        click(list, position(tests, R.id.test_camera));
        // The third tap shows no new dialog, because the latest dialog is still the previous one,
        // and it starts the camera test directly.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(R.id.test_camera, shadowOf(main.get()).getNextStartedActivityForResult().intent.getIntExtra("testIdArgument", 0));
    }

    @Test
    public void aboutTestingShowsOnceAndLowMemoryWarnsEachVisit() {
        app.getSharedPreferences("prefs", 0).edit().putBoolean("aboutTestShown", false).commit();
        // Only 100 bytes free, so the low-memory warning appears and memory-hungry tests are
        // disabled.
        setFreeMemory(100);
        openTestList();
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
        // Leaving page 1 and coming back counts as a second visit.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        idle();

        int about = 0;
        int memory = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
            about += app.getString(R.string.about_testing).equals(title.toString()) ? 1 : 0;
            memory += app.getString(R.string.not_enough_memory_to_perform_some_tests_dialog_title)
                    .equals(title.toString()) ? 1 : 0;
        }
        assertEquals(1, about);
        // About-testing was shown once; the memory warning was shown on both entries to the tab.
        assertEquals(2, memory);
        // Without the memory the camera test is listed but can't be started.
        assertFalse(adapter().isEnabled(position(adapter(), R.id.test_camera)));
    }

    private ListView openTestList() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        return listFragment().getListView();
    }

    private ListTestFragment listFragment() {
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ListTestFragment) {
                return (ListTestFragment) fragment;
            }
        }
        // Fails the test at once if the pager has not created the fragment.
        throw new AssertionError("no test list");
    }

    private TestCategoryListAdapter adapter() {
        return (TestCategoryListAdapter) listFragment().getListAdapter();
    }

    /** Hands a test's result back to the main screen as the system does, and returns what it starts next. */
    private IntentForResult deliver(Intent request, int resultCode) {
        // Takes the main screen through stop and restart as when a test covers it, so
        // onActivityResult arrives before resume, in the same order as on a device.
        main.pause().stop().restart();
        shadowOf(main.get()).receiveResult(request, resultCode, null);
        main.resume();
        idle();
        return shadowOf(main.get()).getNextStartedActivityForResult();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Section heads are skipped because their items are not TestInfo; returns -1 when the test is
     * not listed.
     */
    private static int position(TestCategoryListAdapter tests, int testId) {
        for (int i = 0; i < tests.getCount(); i++) {
            if (!tests.isSectionHead(i) && ((TestInfo) tests.getItem(i)).getTestId() == testId) {
                return i;
            }
        }
        return -1;
    }

    private void setFreeMemory(long bytes) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = bytes;
        // Only availMem is set; other memory fields keep their defaults.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
