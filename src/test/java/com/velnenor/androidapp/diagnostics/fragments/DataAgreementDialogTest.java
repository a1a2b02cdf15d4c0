/*
 * Drives the data-sharing agreement dialog that showSendingDataAgreementDialog(true) opens on a
 * DetailViewActivity. Each test ticks boxes, presses a dialog button and lets the uploads finish
 * through finishUploads. It then checks the prefs shared preferences and what the local
 * ReportServer received. setUp clears the CTA instance and the cached API key, gives the telephony
 * shadow a device id, and registers the credential manager before starting the server with the
 * same key. tearDown stops the server and clears CTA again, since the CTA tests build an instance
 * after installing the CTA package.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import static com.velnenor.androidapp.diagnostics.TestHost.finishUploads;
import static com.velnenor.androidapp.diagnostics.TestHost.installCta;
import static com.velnenor.androidapp.diagnostics.TestHost.registerCredentialManager;
import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.report.APIKeyService;
import com.velnenor.androidapp.diagnostics.utilities.CTA;

import host.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data agreement opened from the options menu: AbstractDiagnosticsActivity.showSendingDataAgreementDialog(true). */
@RunWith(RobolectricTestRunner.class)
public class DataAgreementDialogTest {

    private static final String API_KEY = "menu-agreement-key";
    private static final String IMEI = "356938035643809";

    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        resetSingleton(CTA.class, "mInstance");
        // Cleared so the key is read again from the credential manager registered next, not kept
        // from an earlier test.
        resetSingleton(APIKeyService.class, "sCredentialManagerAPIKey");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        registerCredentialManager(app, API_KEY);
        server = ReportServer.start(API_KEY);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetSingleton(CTA.class, "mInstance");
    }

    @Test
    public void agreeIsEnabledByTheBoxAndStoresConsentAndPostsDeviceFacts() throws Exception {
        AlertDialog dialog = openFromMenu();
        TextView consentText = (TextView) dialog.findViewById(R.id.disclaimer_i_consent_text);
        assertTrue(consentText.getMovementMethod() instanceof LinkMovementMethod);
        // The consent text handles link taps, and Agree starts disabled until the disclaimer box
        // is ticked.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        dialog.findViewById(R.id.disclaimer_checkbox).performClick();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishUploads();

        assertTrue(prefs().getBoolean("userAgreedToSendData", false));
        assertEquals(1, server.getDeviceFacts().size());
        // One device-facts post arrives, carrying as imei the device id set on the telephony
        // shadow in setUp.
        assertEquals(IMEI, server.getDeviceFacts().get(0).get("imei").getAsString());
    }

    @Test
    public void disagreeStoresNoConsent() throws Exception {
        // A stored consent shows the box ticked. The check after Disagree reads with a default of
        // true, so it passes only if false was stored.
        prefs().edit().putBoolean("userAgreedToSendData", true).commit();
        AlertDialog dialog = openFromMenu();
        assertTrue(((CheckBox) dialog.findViewById(R.id.disclaimer_checkbox)).isChecked());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        finishUploads();

        assertFalse(prefs().getBoolean("userAgreedToSendData", true));
        // Disagreeing still marks the app active and posts nothing to the server.
        assertTrue(prefs().getBoolean("appActive", false));
        assertEquals(0, server.getPostCount());
    }

    @Test
    public void withCtaTheDialogShowsAndStoresTheChoices() throws Exception {
        installCta(app);
        // With the CTA package installed, the dialog shows CTA boxes preset from these grants:
        // record audio ticked, take pictures not. Its consent box is agree_checkbox rather than
        // disclaimer_checkbox.
        CTA cta = CTA.getInstance(app);
        cta.setRecordAudioGranted(true);
        cta.setTakePicturesGranted(false);

        AlertDialog dialog = openFromMenu();
        assertTrue(((CheckBox) dialog.findViewById(R.id.cta_record_audio_checkbox)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.cta_take_pictures_checkbox)).isChecked());
        dialog.findViewById(R.id.cta_take_pictures_checkbox).performClick();
        dialog.findViewById(R.id.agree_checkbox).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishUploads();

        // Ticking take pictures before agreeing stores ctaTakePictures as true along with the
        // consent.
        assertTrue(prefs().getBoolean("ctaTakePictures", false));
        assertTrue(prefs().getBoolean("userAgreedToSendData", false));
        assertEquals(1, server.getDeviceFacts().size());
    }

    @Test
    public void withCtaAGivenConsentShowsTickedAndNextKeepsIt() throws Exception {
        installCta(app);
        prefs().edit().putBoolean("userAgreedToSendData", true).commit();

        AlertDialog dialog = openFromMenu();
        assertTrue(((CheckBox) dialog.findViewById(R.id.agree_checkbox)).isChecked());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishUploads();

        assertTrue(prefs().getBoolean("userAgreedToSendData", false));
    }

    private AlertDialog openFromMenu() {
        DetailViewActivity activity = Robolectric.buildActivity(DetailViewActivity.class,
                new Intent(app, DetailViewActivity.class).putExtra("viewToDisplay", R.id.menu_about))
                .setup().get();
        activity.showSendingDataAgreementDialog(true);
        // Idling lets the dialog fragment's transaction run, so the fragment can be found by the
        // dataAgreementDialog tag on the platform FragmentManager.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isSendingDataAgreementDialogVisible());
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("dataAgreementDialog")).getDialog();
    }

    /**
     * The preferences file named prefs, where the dialog's choices are checked.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }
}
