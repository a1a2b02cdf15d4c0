/*
 * Starts the Wi-Fi, Bluetooth, NFC and GPS tests through TestRun against Robolectric's shadow
 * radios, each set up before the start, and checks the verdict that each test stores by itself.
 * Wi-Fi and Bluetooth are watched while the test toggles the radio. For NFC that is off and for
 * GPS with location off, the test shows a dialog asking to turn the radio on, and ignore() answers
 * it with the negative button. TestRun.await drives the main looper while the tests' background
 * timers run, and assertVerdict then checks the stored result and the result screen.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.TestDoneActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi, Bluetooth, NFC and GPS tests, which reach their verdict on their own. GPS runs with
 * location off only: Robolectric refuses the GpsStatus calls that the test makes once GPS is on.
 */
@RunWith(RobolectricTestRunner.class)
public class WirelessTestsTest {

    @After
    public void tearDown() {
        TestRun.tearDown();
    }

    @Test
    public void wifiIsTurnedOffAndOnAgainThenPasses() {
        WifiManager wifi = (WifiManager) TestRun.app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // states begins with the Wi-Fi state from before the test starts.
        List<Boolean> states = new ArrayList<>(List.of(wifi.isWifiEnabled()));
        TestRun run = TestRun.start(R.id.test_wifi);
        TestRun.await(() -> {
            // Polled on every await step. A state is added only when it differs from the last one,
            // so the list records transitions rather than samples. The loop ends once a verdict is
            // stored.
            if (states.isEmpty() || states.get(states.size() - 1) != wifi.isWifiEnabled()) {
                states.add(wifi.isWifiEnabled());
            }
            return run.storedResult("test_wifi") != null;
        });
        // The sequence true, false, true shows the test switched Wi-Fi off and back on before
        // passing.
        assertEquals(List.of(true, false, true), states);
        run.assertVerdict("test_wifi", true);
    }

    @Test
    public void wifiThatCannotBeSwitchedFailsAndNoLaterPassFollows() {
        WifiManager wifi = (WifiManager) TestRun.app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The shadow now refuses to switch Wi-Fi, so the test cannot toggle it and fails.
        shadowOf(wifi).setWifiModifiable(false);
        TestRun run = TestRun.start(R.id.test_wifi);
        run.assertVerdict("test_wifi", false);
        // The switch back and the pass were due 2 s and 4 s after the start.
        TestRun.idleFor(5000);
        // assertVerdict already took the first started activity, so a null here shows that no
        // second result screen followed the failure once the clock ran 5 s on.
        assertNull(shadowOf(run.activity).getNextStartedActivity());
    }

    @Test
    public void bluetoothIsTurnedOnAndOffAgainThenPasses() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off, and the two awaits in order see the test turn it on and then off
        // again before its verdict.
        shadowOf(bluetooth).setEnabled(false);
        TestRun run = TestRun.start(R.id.test_bluetooth);
        TestRun.await(bluetooth::isEnabled);
        TestRun.await(() -> !bluetooth.isEnabled());
        run.assertVerdict("test_bluetooth", true);
    }

    @Test
    public void bluetoothWithoutAnAdapterFails() {
        // With Bluetooth unsupported there is no default adapter, and the test fails by itself.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        TestRun run = TestRun.start(R.id.test_bluetooth);
        run.assertVerdict("test_bluetooth", false);
    }

    @Test
    public void nfcThatIsOnPasses() {
        nfc(true);
        TestRun run = TestRun.start(R.id.test_nfc);
        run.assertVerdict("test_nfc", true);
    }

    @Test
    public void nfcThatIsOffAsksForTheSettingsAndIgnoreFails() {
        nfc(false);
        TestRun run = TestRun.start(R.id.test_nfc);
        // await drives the looper until the test has shown its dialog.
        TestRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ignore(R.string.request_nfc_header);
        TestDoneActivity done = run.assertVerdict("test_nfc", false);
        // The result screen also shows the NFC-specific failure instruction.
        assertEquals(TestRun.app().getString(R.string.test_nfc_result_failed),
                ((TextView) done.findViewById(R.id.resultInstructionTextView)).getText().toString());
    }

    private static void nfc(boolean on) {
        // Declares NFC both as a system feature and as present hardware, then sets the default
        // adapter on or off.
        TestRun.features(PackageManager.FEATURE_NFC);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(TestRun.app())).setEnabled(on);
    }

    @Test
    public void gpsWithLocationOffAsksForTheSettingsAndIgnoreFails() {
        LocationManager location = (LocationManager) TestRun.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        TestRun run = TestRun.start(R.id.test_gps);
        // No await is needed here, because ignore() asserts that the location dialog is already
        // showing once start has idled the looper.
        ignore(R.string.request_location_header);
        run.assertVerdict("test_gps", false);
    }

    /** The dialog that asks to turn the radio on is showing; the user taps Ignore. */
    private static void ignore(int title) {
        // getLatestAlertDialog returns the last dialog shown, and the title check makes sure it is
        // the one asking for this radio.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(TestRun.app().getString(title), shadowOf(dialog).getTitle().toString());
        // BUTTON_NEGATIVE is Ignore. The idle lets the click's handler run before the dialog is
        // checked as dismissed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestRun.idle();
        assertFalse(dialog.isShowing());
    }
}
