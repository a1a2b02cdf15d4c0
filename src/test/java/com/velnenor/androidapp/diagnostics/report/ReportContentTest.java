/*
 * Robolectric tests of ReportContent, which posts device facts and test results to a test
 * ReportServer. Each setUp clears the CTA singleton and the static credential-manager key. It then
 * gives the shadow telephony manager a fixed device id, registers an API key, stores consent in
 * the "prefs" preferences, and starts the server with the same key. Each post is followed by
 * finishUploads, so the background upload has ended before the server's record or the preferences
 * are read. The cases cover the once-a-day rule for device facts, the fields of a test result, how
 * the server's answer is read, consent and enable_send_data, a missing credential, and a server
 * with a different certificate.
 */
package com.velnenor.androidapp.diagnostics.report;

import static com.velnenor.androidapp.diagnostics.TestHost.finishUploads;
import static com.velnenor.androidapp.diagnostics.TestHost.registerCredentialManager;
import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.utilities.CTA;

import host.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportContentTest {

    private static final String API_KEY = "report-key-1";
    private static final String IMEI = "356938035643809";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        resetSingleton(CTA.class, "mInstance");
        // The static key is cleared too, so a key read in an earlier test is not carried into this
        // one.
        APIKeyService.sCredentialManagerAPIKey = null;
        // The posted imei and deviceId fields are compared against this value.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        registerCredentialManager(app, API_KEY);
        agree(true);
        // The server is started last, with the same key that was registered above.
        server = ReportServer.start(API_KEY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deviceFactsArePostedOncePerDay() throws Exception {
        new ReportContent(app).postDeviceFacts();
        finishUploads();

        List<JsonObject> posted = server.getDeviceFacts();
        assertEquals(1, posted.size());
        assertEquals(IMEI, posted.get(0).get("imei").getAsString());
        assertTrue(posted.get(0).getAsJsonArray("list").size() > 0);
        // A successful facts post saves its time, and the second post below is judged against that
        // saved time.
        assertTrue(prefs().getLong("deviceFactsPostTime", 0) > 0);

        new ReportContent(app).postDeviceFacts();
        finishUploads();
        // The count stays at 1: the second call, made right after a successful post, sends
        // nothing.
        assertEquals(1, server.getPostCount());
    }

    @Test
    public void testResultIsPosted() throws Exception {
        new ReportContent(app).postTestResult("test_vibrator", "OK", 1234L);
        finishUploads();

        List<JsonObject> posted = server.getTestResults();
        assertEquals(1, posted.size());
        assertEquals(IMEI, posted.get(0).get("deviceId").getAsString());
        assertEquals("test_vibrator", posted.get(0).get("testName").getAsString());
        assertEquals("OK", posted.get(0).get("testResult").getAsString());
        // testDate carries the completion time passed as the third argument.
        assertEquals(1234L, posted.get(0).get("testDate").getAsLong());
    }

    @Test
    public void serverCodeIsReadUpToItsEnd() throws Exception {
        // A text after the code: the facts count as accepted.
        server.setAnswer("{\"responseCode\":0,\"responseText\":\"Successful\"}");
        new ReportContent(app).postDeviceFacts();
        finishUploads();
        assertTrue(prefs().getLong("deviceFactsPostTime", 0) > 0);

        // An answer that is no JSON: the upload ends with the HTTP code and no server code.
        server.setAnswer("Service temporarily unavailable");
        // A one-element array lets the lambda store the callback's code, since a lambda may
        // capture only effectively final locals.
        PostResponseCode[] answer = new PostResponseCode[1];
        String result = "{\"deviceId\":\"" + IMEI + "\",\"testName\":\"test_vibrator\","
                + "\"testResult\":\"OK\",\"testDate\":1}";
        // The uploader is driven directly with a hand-built result JSON, so the PostResponseCode
        // handed to the callback can be inspected.
        new SecureReportUploader(false, (isDeviceFacts, code) -> answer[0] = code, result, app,
                app.getString(R.string.upload_url_test_result)).execute();
        finishUploads();
        // HTTP status 200 with a null server code: the body arrived, but no responseCode could be
        // read from it.
        assertEquals(200, answer[0].getHttpPostCode());
        assertNull(answer[0].getResponseCode());
    }

    @Test
    public void nothingIsSentWithoutConsentOrWhenSendingIsOff() throws Exception {
        // With consent off, both calls below must send nothing.
        agree(false);
        new ReportContent(app).postDeviceFacts();
        new ReportContent(app).postTestResult("test_vibrator", "OK", 1234L);
        agree(true);
        // A wrapper context whose resources report enable_send_data as false, while every other
        // boolean comes from the real resources.
        Context sendingOff = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources real = super.getResources();
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // For enable_send_data the && short-circuits to false. Any other id falls
                        // through to the real value.
                        return id != R.bool.enable_send_data && super.getBoolean(id);
                    }
                };
            }
        };
        new ReportContent(sendingOff).postDeviceFacts();
        new ReportContent(sendingOff).postTestResult("test_vibrator", "OK", 1234L);
        finishUploads();

        assertEquals(0, server.getPostCount());
        // contains is false, so neither blocked facts call wrote a post time.
        assertFalse(prefs().contains("deviceFactsPostTime"));
    }

    @Test
    public void noCredentialMeansNothingIsSent() throws Exception {
        // Registering null replaces the key from setUp, leaving the app with no credential.
        registerCredentialManager(app, null);
        new ReportContent(app).postTestResult("test_vibrator", "OK", 1234L);
        finishUploads();

        assertEquals(0, server.getPostCount());
    }

    @Test
    public void serverWithAnotherCertificateIsRefused() throws Exception {
        // The default server is stopped first. The field is then reassigned, so tearDown stops the
        // new server instead.
        server.stop();
        char[] password = "other-pass".toCharArray();
        File keyStore = new File(folder.getRoot(), "other.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
                "-storepass", new String(password), "-alias", "other", "-keyalg", "EC",
                "-dname", "CN=localhost", "-ext", "SAN=IP:127.0.0.1,DNS:localhost", "-validity", "2")
                .inheritIO().start();
        // Exit code 0 means the store was written. Any other code fails here rather than later,
        // when the store is loaded.
        assertEquals(0, keytool.waitFor());
        KeyStore identity = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            identity.load(in, password);
        }
        // This server presents the newly made certificate instead of the default server's one.
        server = ReportServer.start(API_KEY, identity, password);

        new ReportContent(app).postTestResult("test_vibrator", "OK", 1234L);
        finishUploads();

        // Zero posts: no report reached a server presenting this certificate.
        assertEquals(0, server.getPostCount());
    }

    private void agree(boolean agreed) {
        // commit writes synchronously, so the flag is in place before the next ReportContent call
        // reads it.
        prefs().edit().putBoolean("userAgreedToSendData", agreed).commit();
    }

    private SharedPreferences prefs() {
        // This is the preference file the assertions read the post time from.
        return app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }
}
