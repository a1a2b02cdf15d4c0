/*
 * Feeds fake readings through Robolectric's sensor manager into the accelerometer, light,
 * proximity and gyroscope tests, and checks how each reacts before the user answers. The sensors,
 * and for proximity and gyroscope the PackageManager features, are added before TestRun.start,
 * because a test for a part the phone lacks opens no test screen. TestRun.send delivers a reading
 * to every listener and idles the main looper, so the reaction can be asserted right after it.
 * Closing a run checks that the test's listeners are gone.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.widget.ImageView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.views.GyroscopeDrawView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The accelerometer, light sensor, proximity sensor and gyroscope tests, fed sensor readings. */
@RunWith(RobolectricTestRunner.class)
public class SensorTestsTest {

    @After
    public void tearDown() {
        TestRun.tearDown();
    }

    @Test
    public void accelerometerVibratesOnAShakeAndTheUserFailsIt() {
        Sensor accelerometer = TestRun.sensor(Sensor.TYPE_ACCELEROMETER);
        TestRun run = TestRun.start(R.id.test_accelerometer);

        // A reading of 9.5 on x does not vibrate and 12 does, so the shake threshold lies between
        // them. The vibration lasts 100 ms.
        TestRun.send(accelerometer, 1, 9.5f, 0, 0);
        assertFalse(TestRun.vibrator().isVibrating());
        TestRun.send(accelerometer, 2, 12f, 0, 0);
        assertTrue(TestRun.vibrator().isVibrating());
        assertEquals(100, TestRun.vibrator().getMilliseconds());

        run.click(R.id.testFailed);
        run.assertVerdict("test_accelerometer", false);
        run.close();
        // close() pauses, stops and destroys the screen, after which no listener is left on the
        // sensor manager.
        assertTrue(shadowOf(TestRun.sensorManager()).getListeners().isEmpty());
    }

    @Test
    public void lightSensorFadesTheIconWithTheLight() {
        Sensor light = TestRun.sensor(Sensor.TYPE_LIGHT);
        TestRun run = TestRun.start(R.id.test_light_sensor);

        TestRun.send(light, 1, 50f);
        // Readings of 50, 2 and 400 give alphas of 127, 25 and 255. Brighter light gives a more
        // opaque icon, and 400 reaches full opacity.
        assertEquals(127, iconAlpha(run));
        TestRun.send(light, 2, 2f);
        assertEquals(25, iconAlpha(run));
        TestRun.send(light, 3, 400f);
        assertEquals(255, iconAlpha(run));

        run.click(R.id.testOk);
        run.assertVerdict("test_light_sensor", true);
    }

    private static int iconAlpha(TestRun run) {
        // The icon is a LayerDrawable, and its top layer is the one whose alpha follows the light
        // reading.
        LayerDrawable icon = (LayerDrawable) ((ImageView) run.view(R.id.testTypeImage)).getDrawable();
        return icon.getDrawable(icon.getNumberOfLayers() - 1).getAlpha();
    }

    @Test
    public void proximityVibratesWhileTheSensorIsCovered() {
        TestRun.features(PackageManager.FEATURE_SENSOR_PROXIMITY);
        Sensor proximity = TestRun.sensor(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, a reading of 0 means covered and starts the vibration, and a
        // reading at the full range stops it.
        shadowOf(proximity).setMaximumRange(5f);
        TestRun run = TestRun.start(R.id.test_proximity);

        TestRun.send(proximity, 1, 0f);
        assertTrue(TestRun.vibrator().isVibrating());
        TestRun.send(proximity, 2, 5f);
        assertFalse(TestRun.vibrator().isVibrating());

        run.click(R.id.testOk);
        run.assertVerdict("test_proximity", true);
    }

    /**
     * Native graphics mode makes draw() really paint pixels, so the bitmaps before and after the
     * turns can be compared.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gyroscopeRollsTheBallAlongThePathWhenThePhoneTurns() {
        TestRun.features(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        Sensor gyroscope = TestRun.sensor(Sensor.TYPE_GYROSCOPE);
        TestRun.sensor(Sensor.TYPE_ACCELEROMETER);
        TestRun.sensor(Sensor.TYPE_MAGNETIC_FIELD);
        TestRun run = TestRun.start(R.id.test_gyroscope);
        GyroscopeDrawView view = run.view(R.id.gyroscopeImage);
        assertTrue(shadowOf(TestRun.sensorManager()).hasListener(view, gyroscope));
        Bitmap before = render(view);

        // The phone turns about its y and z axes, reported every 20 ms; each frame moves the ball.
        for (int i = 1; i <= 10; i++) {
            TestRun.send(gyroscope, i * 20_000_000L, 0f, 1f, 1f);
            render(view);
        }
        // sameAs compares pixels, so a different final bitmap shows that the ball moved.
        assertFalse(before.sameAs(render(view)));

        run.click(R.id.testOk);
        run.assertVerdict("test_gyroscope", true);
        run.close();
        // After close the view no longer listens to any sensor.
        assertFalse(shadowOf(TestRun.sensorManager()).hasListener(view));
    }

    @Test
    public void aTestForAPartThePhoneLacksOpensNoTestScreen() {
        // No gyroscope here, so there is no gyroscope test to make.
        TestRun run = TestRun.start(R.id.test_gyroscope);

        // With no gyroscope sensor or feature added, no test screen is built, so its Ok button is
        // not found and findViewById gives null.
        assertNull(run.view(R.id.testOk));
    }

    private static Bitmap render(GyroscopeDrawView view) {
        // createBitmap rejects a zero width or height, so the view must already have its laid-out
        // size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
