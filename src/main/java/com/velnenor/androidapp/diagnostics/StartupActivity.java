/*
 * Startup screen that starts the background analysis, loads the Tag Manager container and then
 * routes the user onward. onCreate queues AnalyzeTask on the serial executor and starts the
 * container load. The container callback runs on success or failure and calls
 * startMyFirstActivity. That method either shows the data-agreement dialog, shows an intro screen
 * with agree and disagree buttons, or goes straight to MainActivity. isAnalyzing starts true and
 * is cleared through the application's analyze-done listener. Its value at the moment of
 * navigation is handed to MainActivity as the "isAnalyzing" extra.
 */
package com.velnenor.androidapp.diagnostics;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.analysis.AnalyzeTask;
import com.velnenor.androidapp.diagnostics.fragments.CTADataAgreementDialog;
import com.velnenor.androidapp.diagnostics.listeners.OnAnalyzeDoneListener;
import com.velnenor.androidapp.diagnostics.listeners.OnDataAgreementDialogCloseListener;
import com.velnenor.androidapp.diagnostics.report.ReportContent;
import com.velnenor.androidapp.diagnostics.utilities.CTA;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmExceptionParser;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;

import java.util.concurrent.TimeUnit;

public class StartupActivity extends Activity implements View.OnClickListener,
        OnDataAgreementDialogCloseListener, OnAnalyzeDoneListener {


    private static final String LOG_TAG = "GaGtmHelper";
    private static final String CONTAINER_ID = "GTM-XXXXXX";
    /**
     * Upper bound on how long setResultCallback waits for the container; when it runs out, the
     * callback receives a non-success status.
     */
    private static final int MY_WANTED_TIMEOUT_MILLISECONDS = 2000;

    /**
     * True from onCreate until onAnalyzeDone; it is read only when the intent for MainActivity is
     * built.
     */
    private boolean isAnalyzing;

    private AnalysisManager mAnalysisManager;
    /**
     * Kept so the close listener can be attached to the dialog after it has been shown.
     */
    private CTADataAgreementDialog dlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "GaGtmInitActivity.onCreate");

        // Set the initial value once in app startup
        GaGtmUtils.readAndSetGaEnabled(this);

        DiagnosticsApplication application = (DiagnosticsApplication) getApplication();
        // The application holds only one listener, so this registration replaces any earlier one.
        // MainActivity later replaces it with itself.
        application.registerAnalyzeDoneListener(this);

        mAnalysisManager = AnalysisManager.getInstance(getApplicationContext());

        // Set before the task starts, so a user who gets through the startup flow quickly reaches
        // MainActivity flagged as still analyzing.
        isAnalyzing = true;

        AnalyzeTask task = new AnalyzeTask(getApplicationContext() , (DiagnosticsApplication) getApplication(), this);
        // The serial executor runs this task only after any task queued earlier on the same
        // executor has finished; null varargs means no parameters are passed.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);

        // onCreate sets no layout; the screen content is chosen only once the container callback
        // calls startMyFirstActivity.
        loadGtmContainer();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Loads the GTM container, which is required to establish a connection to the GTM platform
     */
    private void loadGtmContainer() {
        TagManager tagManager = TagManager.getInstance(this);

        // Verbose Tag Manager logging is enabled unconditionally, not only in debug builds.
        tagManager.setVerboseLoggingEnabled(true);

        // Open the container.
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(
                CONTAINER_ID, R.raw.container);

        // The load prefers a saved or fetched container and falls back to the bundled
        // R.raw.container resource.
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
            Log.d(LOG_TAG, "onResult:");
            // On failure the error is logged and the app goes on without the container.
            if (!containerHolder.getStatus().isSuccess()) {
                Log.e(LOG_TAG, "failure loading container");
                // On this path no holder is stored, no defaults are pushed and exception parsing
                // is not enabled, yet navigation still continues.
                startMyFirstActivity();
            } else {
                // check for the current status, e.g. if it holds the default data
                Container container = containerHolder.getContainer();
                if (container != null) {
                    Log.d(LOG_TAG, "container is default = " + container.isDefault());
                }
                // The holder is stored first; the data-layer defaults and container defaults are
                // then pushed using the application context.
                GaGtmUtils.setContainerHolder(containerHolder);

                GaGtmUtils.pushInitDefaultsToDataLayer(getApplicationContext());
                GaGtmUtils.setContainerDefaults(getApplicationContext());

                // Hook up the uncaught exception handler
                GaGtmExceptionParser.enableExceptionParsing(getApplicationContext());

                // Continue to the first screen
                startMyFirstActivity();

            }
            }
        }, MY_WANTED_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        // The same "prefs" file is read by startMyFirstActivity and written by MainActivity's
        // setAppActive.
        SharedPreferences pref = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        switch (view.getId()) {
            case R.id.disagree_button:
                editor.putBoolean("userAgreedToSendData", false);
                editor.putBoolean("appActive", true);
                // commit() writes synchronously, so the choice is on disk before the next activity
                // starts.
                editor.commit();

                GaGtmUtils.pushEvent(this, "Xperia Diagnostics", "Intro screen sending data",
                        "Disagreed", null);

                showMyFirstActivity();
                break;
            case R.id.agree_button:
                editor.putBoolean("userAgreedToSendData", true);
                editor.putBoolean("appActive", true);
                editor.commit();

                // Device facts are posted only on the agree path.
                new ReportContent(this).postDeviceFacts();

                GaGtmUtils.pushEvent(this, "Xperia Diagnostics", "Intro screen sending data",
                        "Agreed", null);

                showMyFirstActivity();
                break;
            default:
                // Any other clicked view is only logged; the activity stays on the intro screen.
                Log.e("CLIENT", "Unhandled view click " + view);
                break;
        }
    }


    /**
     * Uses the physical screen diagonal to pick the orientation. For example, 1080×1920 pixels at
     * 480 dpi gives 2.25 × 4.0 inches and a diagonal of about 4.59, which is below 7.5, so the
     * screen is locked to portrait.
     */
    private void startMyFirstActivity() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float widthInches = dm.widthPixels / dm.xdpi;
        float heightInches = dm.heightPixels / dm.ydpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        boolean isTabletLayout = diagonalInches >= 7.5;
        // Use the screen diagonal to determine the layout (a tablet has a diagonal of >= 7.5 inches)
        if (isTabletLayout) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SharedPreferences pref = getSharedPreferences("prefs", MODE_PRIVATE);
        boolean userAgreedToSendData = pref.getBoolean("userAgreedToSendData", false);

        CTA cta = CTA.getInstance(this);
        boolean dataTransferIsEnabled = getResources()
                .getBoolean(R.bool.enable_send_data);
        // Consent UI is shown when the enable_send_data resource is true and the user has not
        // agreed, or whenever the CTA remember flag is false. If transfer is enabled, the user
        // agreed and the flag is true, the app goes straight on.
        if ((dataTransferIsEnabled && !userAgreedToSendData) || !cta.getRememberThisSelection()) {

            // CTA decides between the dialog and the intro layout with its two buttons.
            if (cta.showCTADialog()) {
                // Show dialog
                showCTADialog(false);

            } else {

                setContentView(R.layout.intro_screen);
                findViewById(R.id.disagree_button).setOnClickListener(this);
                findViewById(R.id.agree_button).setOnClickListener(this);
                TextView dataDisclaimer = (TextView) findViewById(R.id.data_disclaimer_text);
                // LinkMovementMethod makes the links in the HTML disclaimer clickable.
                dataDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
                dataDisclaimer.setText(Html.fromHtml(getResources().getString(
                        R.string.by_clicking_disclaimer_privacy_consent)));
            }
        } else {
            showMyFirstActivity();
        }
    }

    private void showMyFirstActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // This is a snapshot: if analysis finishes after this point, MainActivity learns of it
        // only through its own listener registration.
        intent.putExtra("isAnalyzing", isAnalyzing);
        startActivity(intent);

        // Finishing removes the startup screen, so back from MainActivity does not return here.
        finish();
    }



    private void showCTADialog(boolean startedFromOptionsMenu) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Bundle args = new Bundle();
        // Always false on the path shown, where the dialog comes from startMyFirstActivity.
        args.putBoolean("startFromOptionsMenu", startedFromOptionsMenu);

        dlg = CTADataAgreementDialog
                .newInstance();
        dlg.setArguments(args);
        dlg.show(ft, "dataAgreementDialog");

        // Closing the dialog leads to onDataAgreementClose, which continues to MainActivity.
        dlg.setCTADataAgreementDialogCloseListener(this);
    }

    @Override
    public void onDataAgreementClose() {
        showMyFirstActivity();
    }


    @Override
    public void onAnalyzeDone() {
        // Only clears the flag; it neither navigates nor updates any UI.
        isAnalyzing = false;
    }


}
