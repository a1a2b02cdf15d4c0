/*
 * Drives the touch screen and display tests from the test screen that TestRun opens, into the
 * full-screen DisplayTestActivity and back. next clicks Next and checks that the activity started
 * for a result carries request code 3 and the test's id. It then builds DisplayTestActivity from
 * that same intent. back hands the finished screen's result code to the test screen through
 * Robolectric's receiveResult and runs the main looper. Each test then answers on the test screen
 * and lets TestRun.assertVerdict check the stored verdict and the result screen.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.androidapp.diagnostics.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The touch screen and display tests, each going through the full-screen DisplayTestActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTestsTest {

    @After
    public void tearDown() {
        // Runs after every test, a failing one included, so the next test starts without this
        // run's screen or open results database.
        TestRun.tearDown();
    }

    /** Next opens the full-screen part of the test; returns it, running. */
    private static DisplayTestActivity next(TestRun run, int testId) {
        run.click(R.id.testButtonNext);
        ShadowActivity.IntentForResult started = shadowOf(run.activity).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals(testId, started.intent.getIntExtra("testIdArgument", 0));
        // setup() runs create, start and resume, so the returned screen is the running full-screen
        // part, built from the very intent the test screen sent.
        return Robolectric.buildActivity(DisplayTestActivity.class, started.intent).setup().get();
    }

    /** The full-screen part finished: its result goes back to the test screen. */
    private static void back(TestRun run, DisplayTestActivity screen) {
        assertTrue(screen.isFinishing());
        // The screen's own intent stands in as the request, and no data intent is passed, so only
        // the result code that DisplayTestActivity set reaches the test screen.
        shadowOf(run.activity).receiveResult(screen.getIntent(),
                shadowOf(screen).getResultCode(), null);
        TestRun.idle();
    }

    @Test
    public void touchScreenGivesTenSecondsOfFullScreenThenTheUsersAnswer() {
        TestRun run = TestRun.start(R.id.test_touch_screen);
        assertEquals(View.GONE, run.view(R.id.buttonBarHolder).getVisibility());

        DisplayTestActivity screen = next(run, R.id.test_touch_screen);
        assertFalse(screen.isFinishing());
        // No touch is sent, so the screen finishes on its own. await advances the main looper 100
        // ms at a time and fails after 15 s of real time.
        TestRun.await(screen::isFinishing);
        back(run, screen);

        run.click(R.id.testPositive);
        run.assertVerdict("test_touch_screen", true);
    }

    @Test
    public void displayShowsItsColoursTapByTapThenAsksForDeadPixels() {
        TestRun run = TestRun.start(R.id.test_display);
        DisplayTestActivity screen = next(run, R.id.test_display);
        assertNull(screen.getActionBar());
        View content = screen.findViewById(android.R.id.content);
        // The first lifted finger moves the screen on to its next colour, white, without finishing
        // it. The second tap below ends the sequence, which back() asserts through isFinishing.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(Color.WHITE, ((ColorDrawable) content.getBackground()).getColor());
        assertFalse(screen.isFinishing());
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        back(run, screen);

        // After the colours the test screen asks about dead pixels, and its Yes answer is the
        // testFailed button, so seeing dead pixels fails the test.
        assertEquals(TestRun.app().getString(R.string.did_you_see_any_dead_pixels),
                run.text(R.id.testText2TextView));
        assertEquals(TestRun.app().getString(R.string.yes), run.text(R.id.testFailed));
        run.click(R.id.testFailed);
        run.assertVerdict("test_display", false);
    }
}
