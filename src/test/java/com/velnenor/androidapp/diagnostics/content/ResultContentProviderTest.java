/*
 * Exercises ResultContentProvider through the app's ContentResolver. Rows are inserted at /Result
 * with store(), and a verdict given on DetailViewActivity's touch-screen test adds one more.
 * Queries then check that 100 rows stay and that /Result/Unique returns one row per test name.
 * setUp clears three singletons so each test builds them afresh, and tearDown closes the database
 * helper after each test.
 */
package com.velnenor.androidapp.diagnostics.content;

import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.persistence.AiddaDBHelper;
import com.velnenor.androidapp.diagnostics.tests.TestFactory;
import com.velnenor.androidapp.diagnostics.utilities.CTA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** The test results store: content://diagnostics.androidapp.velnenor.com/Result and /Result/Unique. */
@RunWith(RobolectricTestRunner.class)
public class ResultContentProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void setUp() throws Exception {
        resetSingleton(AnalysisManager.class, "mInstance");
        resetSingleton(CTA.class, "mInstance");
        resetSingleton(TestFactory.class, "sInstance");
    }

    @After
    public void tearDown() {
        AiddaDBHelper.getInstance(app).close();
    }

    @Test
    public void aVerdictIsStoredAndTheNewest99OthersKept() throws Exception {
        // Times 1 to 100 fill the store. The touch-screen verdict below makes 101, and the test
        // expects the row at time 1 to be dropped.
        for (int t = 1; t <= 100; t++) {
            store("test_nfc", t);
        }
        Intent intent = new Intent(app, DetailViewActivity.class).putExtra("viewToDisplay", R.id.test)
                .putExtra("testIdArgument", R.id.test_touch_screen).putExtra("requestTypeCode", 1);
        ActivityController<DetailViewActivity> detail =
                Robolectric.buildActivity(DetailViewActivity.class, intent).setup();
        // Idling runs the screen's pending main-looper work before testOk is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        detail.get().findViewById(R.id.testOk).performClick();
        // The finished screen goes down, so that its test's timeout cannot fail a later test.
        detail.pause().stop().destroy();

        // The verdict is saved on a thread of its own.
        Map<String, Long> newest = newest();
        // Polls up to 100 times at 50 ms, about 5 seconds, until the touch-screen row shows up.
        for (int wait = 0; wait < 100 && !newest.containsKey("test_touch_screen"); wait++) {
            Thread.sleep(50);
            newest = newest();
        }
        Cursor all = resolver.query(ResultContentProvider.TEST_RESULTS_URI, null, null, null, "testCompletedAt");
        assertEquals(100, all.getCount());
        all.moveToFirst();
        // Sorted by testCompletedAt, the first row is at time 2, so only the oldest of the 101
        // rows is gone.
        assertEquals(2L, all.getLong(all.getColumnIndex("testCompletedAt")));
        all.close();
        assertEquals(100L, (long) newest.get("test_nfc"));
    }

    @Test
    public void uniqueGivesOneRowPerTest() {
        for (int t = 1; t <= 30; t++) {
            // t % 3 == 0 picks 3, 6, …, 30, giving ten test_wifi rows. The other twenty are
            // test_nfc, so /Result/Unique gives 2 rows.
            store(t % 3 == 0 ? "test_wifi" : "test_nfc", t);
        }
        Cursor unique = resolver.query(ResultContentProvider.UNIQUE_TEST_RESULTS_URI, null, null, null, null);
        assertEquals(2, unique.getCount());
        unique.close();
        // Results are only added through /Result.
        assertNull(resolver.insert(ResultContentProvider.UNIQUE_TEST_RESULTS_URI,
                new TestResult("test_gps", 31, true).toContentValues()));
        assertNull(resolver.query(Uri.withAppendedPath(ResultContentProvider.UNIQUE_TEST_RESULTS_URI, "x"),
                null, null, null, null));
    }

    private void store(String testName, long time) {
        resolver.insert(ResultContentProvider.TEST_RESULTS_URI, new TestResult(testName, time, true).toContentValues());
    }

    /** The newest completion time of each test, from /Result in time order. */
    private Map<String, Long> newest() {
        Map<String, Long> newest = new HashMap<>();
        Cursor c = resolver.query(ResultContentProvider.TEST_RESULTS_URI, null, null, null, "testCompletedAt");
        while (c.moveToNext()) {
            newest.put(c.getString(c.getColumnIndex("testName")), c.getLong(c.getColumnIndex("testCompletedAt")));
        }
        c.close();
        return newest;
    }
}
