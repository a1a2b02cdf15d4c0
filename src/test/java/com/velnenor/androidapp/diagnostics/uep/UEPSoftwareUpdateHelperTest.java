/*
 * Checks how UEPSoftwareUpdateHelper asks an update server for the latest software and what it
 * records, using a local UpdateServer whose URL is passed in through a JVM system property. setUp
 * fixes the device id and the software version properties, clears the prefs preferences and
 * forgets the AnalysisManager singleton, so each test starts with no history. The tests call
 * checkSWUpdate directly, feed anlyzeServerResult a raw answer, or run a whole AnalyzeTask. Status
 * 0 goes with an offered update, 1 with being up to date and 2 with no usable answer, both in
 * getServerStatus and in the softwareUpdate preference.
 */
package com.velnenor.androidapp.diagnostics.uep;

import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.velnenor.androidapp.diagnostics.DiagnosticsApplication;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.analysis.AnalyzeTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import host.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UEPSoftwareUpdateHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        server = UpdateServer.start();
        // Points the helper at the local server, and tearDown clears the property again.
        System.setProperty(UEPConstants.URL_PROPERTY, server.getUrl());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("358240051111110");
        // The phone runs software 1299-1234 at revision R1A, and setLatest entries are compared
        // against these.
        ShadowSystemProperties.override("ro.semc.version.sw", "1299-1234");
        ShadowSystemProperties.override("ro.semc.version.sw_revision", "R1A");
        // Removes softwareUpdate, latestSoftwareUpdate and the rest of the history an earlier test
        // may have written.
        prefs().edit().clear().commit();
        // AnalysisManager keeps its values in a singleton, and resetting it makes analyze() return
        // fresh results.
        resetSingleton(AnalysisManager.class, "mInstance");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(UEPConstants.URL_PROPERTY);
        // Drops the overrides so that later tests see Robolectric's default properties.
        ShadowSystemProperties.reset();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private UEPSoftwareUpdateHelper check() {
        UEPSoftwareUpdateHelper helper = new UEPSoftwareUpdateHelper(app);
        helper.checkSWUpdate();
        return helper;
    }

    private AnalysisManager analyze() throws Exception {
        // get() waits for the background work to finish, and idling the main looper then runs what
        // the task posted to the main thread, such as onPostExecute.
        new AnalyzeTask(app, (DiagnosticsApplication) app, null).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return AnalysisManager.getInstance(app);
    }

    @Test
    public void analysisOffersTheServersLatestToOlderSoftware() throws Exception {
        // The server's latest is revision R2A of the same 1299-1234 while the phone has R1A, so
        // 1.2.A.0.5 is offered with status 0.
        server.setLatest(Build.MODEL, "1299-1234", "R2A", "1.2.A.0.5");
        AnalysisManager manager = analyze();
        assertEquals(0, manager.getSoftwareUpdateValue());
        assertEquals("1.2.A.0.5", manager.getAvailableSoftwareVersion());
        assertEquals(0, prefs().getInt("softwareUpdate", -1));
    }

    @Test
    public void modelWithSpacesAndAmpersandIsAskedForWhole() {
        // A status of 0 shows the server matched its entry for the full model name, spaces and
        // ampersand included.
        ShadowBuild.setModel("Pad 10 & Pen");
        server.setLatest("Pad 10 & Pen", "1299-1234", "R2A", "1.2.A.0.5");
        assertEquals(0, check().getServerStatus());
    }

    @Test
    public void manifestWithoutExpiryOffersItsFirmware() {
        UEPSoftwareUpdateHelper helper = new UEPSoftwareUpdateHelper(app);
        // An empty expires attribute does not stop the firmware from being offered.
        assertTrue(helper.anlyzeServerResult("<signedManifest checksum=\"1\"><manifest expires=\"\">"
                + "<firmware version=\"1.2.A.0.5\"/></manifest></signedManifest>"));
        assertEquals(0, helper.getServerStatus());
        assertEquals("1.2.A.0.5", helper.getAvailableSoftwareVersion());
    }

    @Test
    public void latestSoftwareIsUpToDate() {
        // The server's revision R1A equals the phone's, giving status 1 and no offered version.
        server.setLatest(Build.MODEL, "1299-1234", "R1A", "1.1.A.0.3");
        UEPSoftwareUpdateHelper helper = check();
        assertEquals(1, helper.getServerStatus());
        assertNull(helper.getAvailableSoftwareVersion());
        assertEquals(1, prefs().getInt("softwareUpdate", -1));
    }

    @Test
    public void noAnswerLeavesTheStateUnknown() {
        // Unknown model: the server answers 404.
        assertEquals(2, check().getServerStatus());
        assertEquals(2, prefs().getInt("softwareUpdate", -1));
        // An answer without a manifest.
        UEPSoftwareUpdateHelper helper = new UEPSoftwareUpdateHelper(app);
        assertFalse(helper.anlyzeServerResult("<signedManifest checksum=\"1\"/>"));
        assertEquals(2, helper.getServerStatus());
        // No server.
        server.setLatest(Build.MODEL, "1299-1234", "R2A", "1.2.A.0.5");
        // An entry is set before the server stops, so the status of 2 comes from the missing
        // connection alone.
        server.stop();
        assertEquals(2, check().getServerStatus());
    }

    @Test
    public void changedSystemSoftwareResetsTheHistory() throws Exception {
        server.setLatest(Build.MODEL, "1299-1234", "R1A", "1.1.A.0.3");
        analyze();
        // The first analysis stamps latestSoftwareUpdate with a positive time.
        long first = prefs().getLong("latestSoftwareUpdate", 0);
        assertTrue(first > 0);
        prefs().edit().putLong("arRunningTime", 42).commit();
        analyze();
        // A second analysis with unchanged software keeps arRunningTime at 42.
        assertEquals(42, prefs().getLong("arRunningTime", 0));

        // A new software id makes the next analysis reset arRunningTime to 0 and record the new
        // version. systemSWVersion starts with the id, so only its first 9 characters are
        // compared.
        ShadowSystemProperties.override("ro.semc.version.sw", "1299-5678");
        analyze();
        assertEquals(0, prefs().getLong("arRunningTime", -1));
        assertTrue(prefs().getLong("latestSoftwareUpdate", 0) >= first);
        assertEquals("1299-5678", prefs().getString("systemSWVersion", "").substring(0, 9));
    }
}
