package com.velnenor.androidapp.diagnostics;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.fragments.StartFragment;
import com.velnenor.androidapp.diagnostics.fragments.TestPhoneFragment;
import com.velnenor.androidapp.diagnostics.listeners.OnAnalyzeDoneListener;
import com.velnenor.ui.support.SystemUiVisibilityWrapper;

/**
 * The main activity for the Diagnostics app, showing the list of tests.
 */
public class MainActivity extends AbstractDiagnosticsActivity implements OnAnalyzeDoneListener {

    private static final String LOG_TAG = "InitActivity";
    private StartFragment startFragment;
    private AnalysisManager mAnalysisManager = null;
    public ProgressDialog mProgressDialog = null;
    private boolean analyzing = false;

    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here replaces StartupActivity as the application's listener, so a later
        // analyze-done closes this activity's progress dialog instead.
        super.onCreate(savedInstanceState);
        DiagnosticsApplication application = (DiagnosticsApplication) getApplication();
        application.registerAnalyzeDoneListener(this);

        // Set by StartupActivity when the startup analysis is still running; false when started
        // any other way.
        analyzing = getIntent().getBooleanExtra("isAnalyzing", false);

        // Lock to landscape mode if we are running on a tablet
        if (isTabletLayout()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mAnalysisManager = AnalysisManager.getInstance(getApplicationContext());

        // Show main view
        setContentView(R.layout.main);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        View view = findViewById(android.R.id.content);
        SystemUiVisibilityWrapper systemUiVis = SystemUiVisibilityWrapper
                .newInstance(view);

        systemUiVis
                .setLightBackground(true)
                .setRoundedCorners(true)
                .apply();

            // Only on a fresh start; after recreation the fragment manager restores the start
            // fragment, and adding it again would stack a second copy. The tag is how
            // onActivityResult finds it later.
            if (savedInstanceState == null) {
                startFragment = new StartFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.startupList, startFragment, "mainListFragment")
                    .addToBackStack("mainListFragment")
                        .commitAllowingStateLoss();
            }

        // Runs after the layout and fragment are set up, on every create, including recreation.
        mAnalysisManager.checkAndSetIfUpdateCenterExists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    /*
     * Method is used to stop threads and release resources when the app go to background,
     * e.g. Timer and AudioTrack.
     */
    public void onUserLeaveHint() {

        // Releases audio and sampling resources when the user leaves. The timer flag is cleared
        // first, and the sampler thread is joined before the recorder is stopped, so the thread is
        // no longer running when the recorder stops.
        AnalysisManager analysisManager = AnalysisManager.getInstance(getApplicationContext());
        analysisManager.setTimerTaskShouldRun(false);
        AudioTrack track = analysisManager.getTrack();
        // Pause, flush and release are only valid on an initialized track; an uninitialized one is
        // left alone.
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.pause();
            track.flush();
            track.release();
        }
        Thread thread = analysisManager.getSamplerThread();
        if (thread != null) {
            thread.interrupt();
            try {
                // Blocks the UI thread until the sampler exits. If the join is interrupted, the
                // trace is printed and the reference is still cleared.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            analysisManager.setSamplerThread(null);
        }
        AudioRecord recorder = analysisManager.getRecorder();
        if (recorder != null) {
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.stop();
            }
            // The recorder is stopped only if initialized, but it is released and the manager's
            // reference is cleared either way.
            recorder.release();
            analysisManager.setRecorder(null);
        }
        setAppActive(false);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The application no longer notifies this activity once it is gone.
        ((DiagnosticsApplication) getApplication()).registerAnalyzeDoneListener(null);
        // Dismissed before the window goes away; the field is nulled so showProgressDialog creates
        // a new dialog.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super. Super would first pop the start fragment's
        // back-stack entry and leave the list container empty.
        finish();
        setAppActive(false);
    }

    /**
     * Forwards key events to current fragment if it has subscribed to them
     *
     *  @param keyCode The value in event.getKeyCode().
     * @param event   Description of the key event.
     * @return If you handled the event, return true, otherwise false
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean eventHandled;
        TestPhoneFragment currentTestPhoneFragment = (TestPhoneFragment)
                getSupportFragmentManager().findFragmentByTag(
                "testSetupFragment");
        // The test fragment gets the key first; BACK reaches onBackPressed only when the fragment
        // does not handle it.
        if ((currentTestPhoneFragment != null) &&
                currentTestPhoneFragment.onKeyUp(this, keyCode, event)) {
            eventHandled = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            eventHandled = true;
        } else {
            eventHandled = false;
        }

        return eventHandled;
    }

    /**
     * Forwards key events to current fragment if it has subscribed to them
     *
     *  @param keyCode The value in event.getKeyCode().
     * @param event   Description of the key event.
     * @return If you handled the event, return true, otherwise false
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventHandled;
        TestPhoneFragment currentTestPhoneFragment = (TestPhoneFragment)
                getSupportFragmentManager().findFragmentByTag(
                        "testSetupFragment");
        // The fragment handles each key once, in onKeyUp; here its key-down is only consumed.
        // Without the fragment every key, including BACK, is reported as unhandled here; BACK is
        // handled in onKeyUp.
        if (currentTestPhoneFragment != null) {
            eventHandled = true;
        } else {
            eventHandled = false;
        }

        return eventHandled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            // Request 4 is the data agreement dialog: cancelling it closes the app, and the dialog
            // is marked hidden in both cases.
            case 4:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                setIsSendingDataAgreementDialogVisible(false);
                break;
            default:
                // All other request codes are test results. They are dropped if the start fragment
                // is not attached.
                StartFragment startFragment = (StartFragment) getSupportFragmentManager().
                        findFragmentByTag("mainListFragment");
                if (startFragment != null) {
                    startFragment.setTestResult(requestCode, resultCode, intent);
                }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superClassHandledIt;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up leads to the system Settings screen. If that needs a new task, the stack is
                // built and this activity is finished.
                Intent upIntent = new Intent(Settings.ACTION_SETTINGS);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntent(upIntent)
                            .startActivities();
                    finish();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                setAppActive(false);
                superClassHandledIt = true;

                break;
            default:
                superClassHandledIt = super.onOptionsItemSelected(item);
                break;
        }

        return superClassHandledIt;
    }

    public boolean isAnalyzing(){
        return analyzing;
    }

    public void showProgressDialog() {
        // A new dialog is created only when none is showing, so repeated calls never stack
        // dialogs.
        if (mProgressDialog != null) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.starting_please_wait));
            }
        }else {
            mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.starting_please_wait));
        }
    }

    public void closeProgressDialog() {
        // The flag is cleared even when no dialog is showing.
        analyzing = false;
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void setAppActive(boolean active) {
        // StartupActivity writes the same "prefs" file. commit() writes synchronously before
        // returning.
        SharedPreferences pref = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("appActive", active);
        editor.commit();
    }

    @Override
    public void onAnalyzeDone() {
        analyzing = false;
        closeProgressDialog();
    }
}
