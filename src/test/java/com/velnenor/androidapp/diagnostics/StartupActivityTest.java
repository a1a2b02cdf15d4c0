/*
 * Each test resets the CTA and APIKeyService singletons and sets the device id. It also registers
 * the credential manager and starts a fresh report server with the same key. launch builds
 * StartupActivity and runs the main looper's pending tasks, so any loading result has arrived
 * before the first assertion. Outcomes are read from three places: the shared preferences file
 * named prefs, the facts and post count that the report server recorded, and the next activity the
 * startup screen started. tearDown stops the server, clears the update URL and resets CTA again.
 */
package com.velnenor.androidapp.diagnostics;

import static com.velnenor.androidapp.diagnostics.TestHost.finishUploads;
import static com.velnenor.androidapp.diagnostics.TestHost.installCta;
import static com.velnenor.androidapp.diagnostics.TestHost.registerCredentialManager;
import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.report.APIKeyService;
import com.velnenor.androidapp.diagnostics.uep.UEPConstants;
import com.velnenor.androidapp.diagnostics.utilities.CTA;

import host.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowResources;

import java.io.InputStream;

/** The launcher: the intro screen (or the CTA dialog), the consent it stores, and MainActivity after it. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    private static final String API_KEY = "startup-key";
    private static final String IMEI = "356938035643809";

    /**
     * JUnit makes a new instance for each test, so this is read from the application Robolectric
     * sets up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        resetSingleton(CTA.class, "mInstance");
        // Reset so that the key registered for this test is the one in effect, not one kept from
        // an earlier test.
        resetSingleton(APIKeyService.class, "sCredentialManagerAPIKey");
        // No update server answers here; the start-up analysis only finds the update state unknown.
        System.setProperty(UEPConstants.URL_PROPERTY, "http://127.0.0.1:9/signedManifest.jsp");
        // The same value is expected later under "imei" in the device facts the server receives.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        registerCredentialManager(app, API_KEY);
        server = ReportServer.start(API_KEY);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty(UEPConstants.URL_PROPERTY);
        // Reset after as well as before, so CTA state left by one test does not reach tests in
        // other classes.
        resetSingleton(CTA.class, "mInstance");
    }

    @Test
    public void launcherShowsTheIntroScreenWithThePrivacyLink() throws Exception {
        StartupActivity startup = launch();

        TextView disclaimer = (TextView) startup.findViewById(R.id.data_disclaimer_text);
        // Collects every URLSpan over the whole disclaimer text; exactly one link is expected.
        URLSpan[] links = ((Spanned) disclaimer.getText()).getSpans(0, disclaimer.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertTrue(startup.findViewById(R.id.agree_button).isShown());
        assertTrue(startup.findViewById(R.id.disagree_button).isShown());
        // Null means the intro stays open and nothing has been started yet.
        assertNull(shadowOf(startup).getNextStartedActivity());
    }

    @Test
    public void agreeStoresConsentPostsTheDeviceFactsAndOpensMain() throws Exception {
        StartupActivity startup = launch();
        startup.findViewById(R.id.agree_button).performClick();
        // Lets the device-facts post reach the server before its records are checked.
        finishUploads();

        assertTrue(prefs().getBoolean("userAgreedToSendData", false));
        assertEquals(1, server.getDeviceFacts().size());
        assertEquals(IMEI, server.getDeviceFacts().get(0).get("imei").getAsString());
        assertOpensMain(startup);
    }

    @Test
    public void disagreeStoresNoConsentSendsNothingAndOpensMain() throws Exception {
        StartupActivity startup = launch();
        startup.findViewById(R.id.disagree_button).performClick();
        finishUploads();

        // The default of true means a missing key fails this check; only a stored false passes.
        assertFalse(prefs().getBoolean("userAgreedToSendData", true));
        assertTrue(prefs().getBoolean("appActive", false));
        // Counts every post of any kind, so nothing at all may reach the server.
        assertEquals(0, server.getPostCount());
        assertOpensMain(startup);
    }

    @Test
    public void withCtaTheDialogShowsAndNextStoresTheChoicesAndOpensMain() throws Exception {
        // With CTA installed, start-up shows the dialog in place of the intro buttons, as the next
        // assertion confirms.
        installCta(app);
        StartupActivity startup = launch();
        assertNull(startup.findViewById(R.id.agree_button));

        // The dialog is found through the framework FragmentManager under the tag
        // "dataAgreementDialog", not through the support library.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) startup.getFragmentManager()
                .findFragmentByTag("dataAgreementDialog")).getDialog();
        assertTrue(dialog.isShowing());
        // After this click the take-pictures grant is expected to read false, while the untouched
        // grants read true, so this box starts checked.
        dialog.findViewById(R.id.cta_take_pictures_checkbox).performClick();
        dialog.findViewById(R.id.agree_checkbox).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishUploads();

        CTA cta = CTA.getInstance(app);
        assertFalse(cta.getTakePicturesGranted());
        assertTrue(cta.getRecordAudioGranted() && cta.getRetrieveLocationInfoGranted()
                && cta.getRememberThisSelection());
        assertTrue(prefs().getBoolean("userAgreedToSendData", false));
        assertEquals(1, server.getDeviceFacts().size());
        assertOpensMain(startup);
    }

    @Test
    public void secondStartWithConsentGoesStraightToMain() throws Exception {
        // commit writes synchronously, so the consent is stored before the activity reads it.
        prefs().edit().putBoolean("userAgreedToSendData", true).commit();
        StartupActivity startup = launch();

        assertNull(startup.findViewById(R.id.agree_button));
        assertOpensMain(startup);
    }

    /**
     * The shadow applies only to this test, so every raw resource read fails here.
     */
    @Test
    @Config(shadows = UnreadableRawResources.class)
    public void aContainerThatFailsToLoadStillLeadsToTheIntroScreen() throws Exception {
        StartupActivity startup = launch();

        assertTrue(startup.findViewById(R.id.agree_button).isShown());
    }

    /** The phone cannot read the app's raw resources, so the analytics container fails to load. */
    @Implements(Resources.class)
    public static class UnreadableRawResources extends ShadowResources {
        @Implementation
        protected InputStream openRawResource(int id) {
            // Every raw resource id throws, whichever resource is asked for.
            throw new Resources.NotFoundException("raw resource " + id);
        }
    }

    private StartupActivity launch() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The analytics container's result arrives on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return startup;
    }

    private static void assertOpensMain(StartupActivity startup) {
        // The intent is removed from Robolectric's queue; if none was started, next is null and
        // the following line throws.
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startup.isFinishing());
    }

    private SharedPreferences prefs() {
        // The file name must match the one the app writes its consent and appActive flags to.
        return app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }
}
