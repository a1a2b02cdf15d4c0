package com.velnenor.androidapp.diagnostics.tests.impl;

import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.TestDoneActivity;
import com.velnenor.androidapp.diagnostics.content.ResultContentProvider;
import com.velnenor.androidapp.diagnostics.fragments.TestPhoneFragment;
import com.velnenor.androidapp.diagnostics.persistence.AiddaDBHelper;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs one hardware test as the test list starts it: DetailViewActivity with viewToDisplay =
 * R.id.test and the test's id, then reads the verdict that the test stored and the result screen.
 */
final class TestRun {

    final ActivityController<DetailViewActivity> controller;
    final DetailViewActivity activity;
    private final long mStartedAt = System.currentTimeMillis();
    private boolean mClosed;
    private static TestRun sLast;

    private TestRun(int testId) {
        Intent intent = new Intent(app(), DetailViewActivity.class)
                .putExtra("viewToDisplay", R.id.test)
                .putExtra("testIdArgument", testId)
                .putExtra("requestTypeCode", 1);
        controller = Robolectric.buildActivity(DetailViewActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the test list of an earlier test (it is kept in a singleton) and starts the test. */
    static TestRun start(int testId) {
        resetSingleton(TestFactory.class, "sInstance");
        sLast = new TestRun(testId);
        return sLast;
    }

    /** The phone declares these parts (PackageManager system features). */
    static void features(String... features) {
        for (String feature : features) {
            shadowOf(app().getPackageManager()).setSystemFeature(feature, true);
        }
    }

    /** The phone gets a sensor of this type. */
    static Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    /** A reading of the sensor reaches whoever listens to it. */
    static void send(Sensor sensor, long timestampNanos, float... values) {
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(timestampNanos).build());
        idle();
    }

    static SensorManager sensorManager() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static ShadowVibrator vibrator() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock run on, delivering what falls due. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main thread in steps of 100 ms of its clock until the condition holds, while
     * background work (AsyncTask, Timer threads) goes on in real time; fails after 15 s.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The hardware test that the test screen runs. */
    AbstractTest test() {
        try {
            Field test = TestPhoneFragment.class.getDeclaredField("mTest");
            test.setAccessible(true);
            return (AbstractTest) test.get(activity.getSupportFragmentManager()
                    .findFragmentByTag("testSetupFragment"));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A key is pressed and let go on the phone. */
    boolean key(int keyCode) {
        boolean used = activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
        return used;
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Checks the verdict: stored under the test's name, the test screen closed and the result
     * screen (started by it) showing Passed or Failed.
     *
     * @return the result screen
     */
    TestDoneActivity assertVerdict(String testName, boolean passed) {
        await(() -> storedResult(testName) != null);
        assertEquals(passed ? 1 : 0, (int) storedResult(testName));
        assertTrue(activity.isFinishing());
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestDoneActivity.class.getName(), done.getComponent().getClassName());
        TestDoneActivity screen = Robolectric.buildActivity(TestDoneActivity.class, done).setup().get();
        assertEquals(app().getString(passed ? R.string.passed : R.string.test_result_fail),
                ((TextView) screen.findViewById(R.id.resultTextView)).getText().toString());
        return screen;
    }

    /** The system takes the finished test screen down. */
    void close() {
        mClosed = true;
        controller.pause().stop().destroy();
    }

    /**
     * The verdict of the test stored since this run started, 1 passed, 0 failed, null when there
     * is none (the results database is a singleton that an earlier test may have left open).
     */
    Integer storedResult(String testName) {
        Cursor c = app().getContentResolver().query(ResultContentProvider.TEST_RESULTS_URI, null,
                "testName = ? AND testCompletedAt >= ?",
                new String[] {testName, String.valueOf(mStartedAt)}, "testCompletedAt DESC");
        try {
            return c != null && c.moveToFirst() ? c.getInt(c.getColumnIndex("testSuccessful")) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Takes down the last test screen, so that its test's timer cannot fire into a later test,
     * and closes the results database, whose helper is a singleton.
     */
    static void tearDown() {
        try {
            if (sLast != null && !sLast.mClosed) {
                sLast.close();
            }
        } catch (UnsupportedOperationException e) {
            // Pausing the GPS test calls GpsStatus APIs that Robolectric refuses, before the test
            // cancels its timer; its timeout is stopped here, so that it cannot fire into a later
            // test.
            sLast.test().stopTimer();
        } finally {
            sLast = null;
            AiddaDBHelper.getInstance(app()).close();
        }
    }
}
