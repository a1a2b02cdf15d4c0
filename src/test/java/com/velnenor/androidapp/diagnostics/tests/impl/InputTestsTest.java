/*
 * Robolectric tests of the volume key, camera key and charger tests. Each is started through
 * TestRun and fed key presses or battery broadcasts, and then its text views, the vibrator and the
 * stored verdict are checked. A press of the other volume key leaves the prompt unchanged and does
 * not vibrate. The camera key test runs on a phone whose shadow input manager lists that key. The
 * charger texts follow each plug type. A press of back finishes the activity with result code 97
 * and leaves no stored verdict.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.BatteryManager;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.velnenor.androidapp.diagnostics.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The volume button, camera button and charger tests, fed key presses and battery broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class InputTestsTest {

    @After
    public void tearDown() {
        TestRun.tearDown();
    }

    @Test
    public void volumeUpIsDetectedOnlyForItsOwnKey() {
        TestRun run = TestRun.start(R.id.test_volume_up_button);
        // The wrong key comes first, and the prompt must still ask for volume up.
        run.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(TestRun.app().getString(R.string.tap_volume_up), run.text(R.id.testText1TextView));
        run.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(TestRun.app().getString(R.string.volume_button_detected),
                run.text(R.id.testText1TextView));
        // Detection also vibrates, for 500 ms as the shadow vibrator reports.
        assertEquals(500, TestRun.vibrator().getMilliseconds());

        run.click(R.id.testOk);
        run.assertVerdict("test_volume_up_button", true);
    }

    @Test
    public void volumeDownNotDetectedIsFailed() {
        TestRun run = TestRun.start(R.id.test_volume_down_button);
        run.key(KeyEvent.KEYCODE_VOLUME_UP);
        // No vibration, so the other volume key was not taken as a detection.
        assertFalse(TestRun.vibrator().isVibrating());

        run.click(R.id.testFailed);
        run.assertVerdict("test_volume_down_button", false);
    }

    @Test
    public void cameraButtonIsDetectedOnAPhoneWithThatKey() {
        InputManager input = (InputManager) TestRun.app().getSystemService(Context.INPUT_SERVICE);
        // Asked about a key, the phone looks at all its keyboards: device id -1.
        shadowOf(input).addInputDevice(new InputDevice.Builder().setId(-1).setName("keys").build());
        // KEYCODE_CAMERA is the only key listed for that device.
        shadowOf(input).addInputDeviceKeys(-1, new int[] {KeyEvent.KEYCODE_CAMERA});
        // The device and its key are registered before the test starts, so they are in place when
        // the test opens.
        TestRun run = TestRun.start(R.id.test_camera_button);
        run.key(KeyEvent.KEYCODE_CAMERA);
        assertEquals(TestRun.app().getString(R.string.button_test_camera),
                run.text(R.id.testText1TextView));

        run.click(R.id.testOk);
        run.assertVerdict("test_camera_button", true);
    }

    @Test
    public void chargerShowsThePlugAsItComesIn() {
        // A sticky broadcast with plug value 0, meaning no charger, is already there when the test
        // starts, so it opens on the connect prompt.
        TestRun.app().sendStickyBroadcast(battery(0));
        TestRun run = TestRun.start(R.id.test_charger);
        assertEquals(TestRun.app().getString(R.string.connect_a_charger), run.text(R.id.testText1TextView));

        TestRun.app().sendBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
        // Idling lets the receiver handle the broadcast before the texts are read.
        TestRun.idle();
        assertEquals(TestRun.app().getString(R.string.charging_detected), run.text(R.id.testText1TextView));
        assertEquals(TestRun.app().getString(R.string.charging_from_a_socket),
                run.text(R.id.testText2TextView));
        // Switching to USB changes the source line to the USB text.
        TestRun.app().sendBroadcast(battery(BatteryManager.BATTERY_PLUGGED_USB));
        TestRun.idle();
        assertEquals(TestRun.app().getString(R.string.charging_from_usb), run.text(R.id.testText2TextView));

        run.click(R.id.testOk);
        run.assertVerdict("test_charger", true);
    }

    private static Intent battery(int plugged) {
        // Only EXTRA_PLUGGED is set, and that extra is all these tests vary.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    @Test
    public void backLeavesATestWithoutAVerdict() {
        TestRun run = TestRun.start(R.id.test_volume_up_button);
        // key returns whether the key was handled, and back must be.
        assertTrue(run.key(KeyEvent.KEYCODE_BACK));
        assertTrue(run.activity.isFinishing());
        // After back, the activity is finishing with result code 97.
        assertEquals(97, shadowOf(run.activity).getResultCode());
        // Idling first lets any posted work run, so the null below means no result was saved at
        // all.
        TestRun.idleFor(1000);
        assertNull(run.storedResult("test_volume_up_button"));
    }
}
