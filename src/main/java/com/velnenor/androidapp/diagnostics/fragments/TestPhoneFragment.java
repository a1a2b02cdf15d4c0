/*
 * Runs one diagnostic test as a dialog-style fragment over a DetailViewActivity host. On first
 * creation it adds a headless IntermediateTestResultFragment that holds the test id and start
 * time. The view then builds the test through TestFactory and inflates the test's content layout,
 * in a full-screen or a normal layout. Each resume binds that content and registers the test as a
 * broadcast receiver; each pause unregisters it. The test reports back through onTestCompleted,
 * which shows any result image and posts a one-minute auto-close. The OK and Fail buttons call
 * onTestConcluded, which stores the outcome, tells the list fragment and opens TestDoneActivity.
 * onPause writes completion state, test id and result image into the "prefs" shared preferences,
 * and onResume reads them back.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.TestDoneActivity;
import com.velnenor.androidapp.diagnostics.content.ResultContentProvider;
import com.velnenor.androidapp.diagnostics.content.TestResult;
import com.velnenor.androidapp.diagnostics.report.ReportContent;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.OnTestCompletionListener;
import com.velnenor.androidapp.diagnostics.tests.TestFactory;
import com.velnenor.androidapp.diagnostics.tests.impl.DisplayTestActivity;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;
import com.velnenor.androidapp.diagnostics.utilities.Constants;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;
import com.velnenor.androidapp.diagnostics.views.RotatedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

/**
 * The fragment is its own click handler and test completion listener, so the test's callback and
 * the OK, Fail, next and end-test buttons all end up in methods of this class.
 */
public class TestPhoneFragment extends DialogFragment implements
        View.OnClickListener, OnTestCompletionListener {

    /**
     * Delay between a completion and mFinisher closing the test on its own: 60 * 1000 = 60000 ms.
     */
    private static final long CLOSE_DELAY_MILLISECONDS = 60 * 1000; /* 1min */
    /**
     * Created once in onCreate with this fragment's arguments and added to the fragment manager,
     * so the test id and start time are kept apart from this fragment's views.
     */
    private IntermediateTestResultFragment mIntermediateResult;
    /**
     * Built in onCreateView and torn down and set to null in onDestroyView, so each new view
     * normally gets a new test instance.
     */
    private AbstractTest mTest;

    private FrameLayout mTestContent;
    private RotatedImageView mImageView = null;
    /**
     * Bitmap decoded from the result image file named in the results bundle, shown in mImageView.
     */
    private Bitmap mBitmap = null;
    private TextView mTitle;
    private LinearLayout mCardView;
    /**
     * True from onPause until the next onResume; mFinisher checks it, so a delayed close that
     * fires while paused does nothing.
     */
    private boolean mPaused = false;
    /**
     * Completion flag; persisted by saveSharedPrefsValues and restored in onResume, which decides
     * whether the results or a running test are shown.
     */
    private boolean mTestCompleted = false;
    /**
     * Results bundle from the test; its "imageResult" Uri and "imageRotationCorrection" int are
     * the only keys persisted or displayed.
     */
    private Bundle mTestResults;
    /**
     * Set to this fragment in onCreate so mFinisher can dismiss it.
     */
    private DialogFragment mDialog = null;
    private LinearLayout mButtonBar;
    private View mButtonBarHolder;
    private View mTestDisplayButtonBar;
    private Button mTestDisplay;
    /**
     * Root of the test's content layout; re-added to mTestContent on each resume so the test can
     * bind to it again.
     */
    private View mContent;
    private Button mOkButton;
    private Button mFailButton;
    private LinearLayout.LayoutParams mainLayoutParam;
    private DetailViewActivity mParentActivity;
    /**
     * Handler on the thread that constructs the fragment; it runs mFinisher after
     * CLOSE_DELAY_MILLISECONDS.
     */
    private Handler mFinishHandler = new Handler();
    private boolean mIsScreenSizeTablet = false;
    /**
     * Auto-close posted by testCompleted. It marks the test canceled by back press, returns to the
     * list entry, resets the test and dismisses the dialog if it is showing.
     */
    private Runnable mFinisher = new Runnable() {

        @Override
        public void run() {
            if (!mPaused) {
                if (mParentActivity != null) {
                    mParentActivity.setTestCanceledByBackPressed(true);
                }
                // popBackStack with a name and flags 0 pops every entry above the one named
                // "listTestFragment" and leaves that entry in place.
                getFragmentManager().popBackStack(
                        "listTestFragment", 0);
                if (mTest != null) {
                    mTest.resetTest();
                }
                // getDialog returns null when the fragment is not shown as a dialog, so dismiss is
                // only called while a dialog is on screen.
                if (mDialog != null && mDialog.getDialog() != null) {
                    mDialog.dismiss();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With an options menu, onCreateOptionsMenu can clear the menu and the home button reaches
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        mDialog = this;

        // Only a new fragment adds the result fragment. It is added with no container, so it has
        // no view. commitAllowingStateLoss lets the commit go through even after the activity
        // state has been saved.
        if (mIntermediateResult == null) {
            mIntermediateResult = new IntermediateTestResultFragment();
            mIntermediateResult.setArguments(getArguments());
            getFragmentManager()
                    .beginTransaction()
                    .add(mIntermediateResult,
                            "intermediateTestResultFragmentTag")
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;
        int savedTestId = 0;
        int testId = 0;
        Long testStartTime = 0L;
        SharedPreferences.Editor savedSharedPreferences;
        // Inflated with a null root, so no parent layout params are applied to the layout's root
        // view.
        v = inflater.inflate(R.layout.test_phone, null);
        View divider = v.findViewById(R.id.divider);
        if (divider != null) {
            divider.setBackgroundColor(Colorize.setDefaultColorAlpha(Colorize.getAccentColor(getActivity())));
        }

        mTitle = (TextView) v.findViewById(R.id.title);
        mCardView = (LinearLayout) v.findViewById(R.id.cardview);
        setupViewObjects(v);

        // A missing argument gives -1. Any id of 0 or less is treated as no test, and a null view
        // is returned.
        testId = getArguments().getInt("testIdArgument", -1);
        if (testId <= 0) {
            // No test selected, pop from stack and return null
            getFragmentManager().popBackStack(
                    "listTestFragment", 0);
            v = null;
        } else {
            if (mParentActivity != null) {
                // A start time of 0 in prefs means no test is running. The first view stamps the
                // current time and commits it. Later views reuse it until resetTestStartTime
                // writes 0 again.
                SharedPreferences prefs = mParentActivity.getSharedPreferences("prefs",
                        Context.MODE_PRIVATE);
                testStartTime = prefs.getLong("TEST_START_TIME", 0L);
                // Id saved by saveSharedPrefsValues. It is compared with testId below so that a
                // stored completion is only shown again for the same test.
                savedTestId = prefs.getInt("TestNr", 0);
                if (testStartTime == 0L) {
                    testStartTime = Calendar.getInstance().getTimeInMillis();
                    savedSharedPreferences = prefs.edit();
                    savedSharedPreferences.putLong("TEST_START_TIME",
                            testStartTime);
                    savedSharedPreferences.commit();
                }
                if (mIntermediateResult != null) {
                    mIntermediateResult.setTestId(testId);
                    mIntermediateResult.setTestStartTime(testStartTime);
                }

                // The factory gets the test id from the result fragment and whether the screen
                // diagonal is at least 9 inches; a null return means this device has no test for
                // that id.
                if (mTest == null) {
                    mTest = TestFactory.getInstance().createTest(
                            mParentActivity, mIntermediateResult.getTestId(),
                            isCameraPositionTablet());
                    if (mTest != null) {
                        // Analytics records the device model and test class name. The host's title
                        // becomes the test's name.
                        GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                                "Xperia Diagnostics",
                                "Sending Data Agreement Dialog", "Disagreed",
                                null);
                        GaGtmUtils.pushAppView(getActivity().getApplicationContext(),
                                "Test prepared in " + Build.MODEL + ": " + mTest.getClass().getSimpleName());
                        mParentActivity.setTitle(mTest.getName());
                    }
                }
            }

            mOkButton.setOnClickListener(this);
            mFailButton.setOnClickListener(this);
            if (mTest == null) {
                // No test of that id on this phone: pop back to the list, as for no test selected
                getFragmentManager().popBackStack(
                        "listTestFragment", 0);
                v = null;
            } else if (mTestCompleted && (savedTestId == testId)) {
                testCompleted(mTestResults);
            } else {
                // Full-screen tests hide the title and OK/Fail bar and show the next-button bar.
                // Normal tests keep the title and let the test choose which bars appear.
                if (mTest.fullScreen()) {
                    setupFullScreen(inflater);
                } else {
                    setupNormalScreen(inflater);
                }
            }
        }
        return v;
    }

    @Override
    public void onResume() {

        super.onResume();

        SharedPreferences prefs;
        int savedTestId = 0;

        // Cleared first so a pending mFinisher can close the test again after the resume.
        mPaused = false;
        if (mTest != null && mParentActivity != null) {
            // Set on every resume so the test reports completion to this fragment.
            mTest.setCompletionListener(this);

            // Stored completion is restored only when the user did not cancel with back and the
            // test is not one-view. Otherwise the completed flag is cleared and the test starts
            // over.
            if (!mParentActivity.getTestCanceledByBackPressed() && !mTest.isOneView()) {
                prefs = mParentActivity.getSharedPreferences("prefs",
                        Context.MODE_PRIVATE);
                // The image keys are restored only when the rotation key exists. The stored path
                // is the Uri path written by saveSharedPrefsValues, rebuilt here as a file Uri.
                if (prefs.contains("imageRotationCorrection")) {
                    if (mTestResults == null) {
                        mTestResults = new Bundle();
                    }

                    mTestResults.putInt("imageRotationCorrection", prefs
                            .getInt("imageRotationCorrection", 0));
                    Uri theUri = Uri.parse("file://"
                            + prefs.getString("imageResult", ""));
                    mTestResults.putParcelable("imageResult", theUri);
                }
                mTestCompleted = prefs.getBoolean(
                        "savedInstanceStateTestCompleted", false);
                savedTestId = prefs.getInt("TestNr", 0);
            } else {
                mTestCompleted = false;
            }

            // removeAllViews detaches mContent before it is added again; adding a view that still
            // has a parent would throw IllegalStateException.
            if (mTestContent != null) {
                mTestContent.removeAllViews();
                if (mContent != null) {
                    mTestContent.addView(mContent);

                    // Binding, a fresh start time and resetTest together restart the test's run
                    // from now on each resume.
                    mTest.bindView(mParentActivity, mContent);
                    mIntermediateResult.setTestStartTime(System
                            .currentTimeMillis());

                    mTest.resetTest();
                    mTestContent.setVisibility(View.VISIBLE);
                    View endButton = mContent
                            .findViewById(R.id.button_end_test);
                    if (endButton != null) {
                        endButton.setOnClickListener(this);
                    }

                }
            }
            // A completed run of the same test shows its results again. This branch registers no
            // receiver, so onPause's unregister can throw and is caught there.
            if ((mIntermediateResult != null)
                    && (mTestCompleted && (savedTestId == mIntermediateResult.getTestId()))) {
                mTestContent.removeAllViews();
                if (mContent != null) {
                    mTestContent.addView(mContent);

                    mTest.bindView(mParentActivity, mContent);
                    mTestContent.setVisibility(View.VISIBLE);
                    View endButton = mContent
                            .findViewById(R.id.button_end_test);
                    if (endButton != null) {
                        endButton.setOnClickListener(this);
                    }
                }

                testCompleted(mTestResults);
            } else {
                // Otherwise the test resumes from the stored start time and is registered as a
                // receiver with the filter it supplies; onPause unregisters it.
                if (mIntermediateResult != null) {
                    mTest.onResume(mParentActivity,
                            mIntermediateResult.getTestStartTime());
                }

                Log.v("XD", "registerReceiver");
                mParentActivity.registerReceiver(mTest,
                        mTest.broadcastsWantedFilter());
            }
             // Only when shown as a dialog: the action bar shows the test's display name, back
             // cancels the dialog (reaching onCancel), and keys go to the test first, which
             // consumes them by returning true.
             if (getDialog() != null) {
                getActivity()
                        .getActionBar()
                        .setTitle(
                                mTest.getTestResources()
                                        .getTestDisplayName(
                                                mParentActivity
                                                        .getApplicationContext()));
                getDialog().setCancelable(true);
                final Context context = mParentActivity.getApplicationContext();
                getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        if (mTest != null
                                && mTest.onKeyPress(context, keyCode, event)) {
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // State is written before the test pauses, so onCreateView and onResume can restore
        // completion and the result image.
        saveSharedPrefsValues();

        mPaused = true;
        if (mTest != null) {
            mTest.onPause();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example after the completed branch of onResume. It is logged, and an
        // IllegalStateException is ignored.
        try {
            if (mParentActivity != null) {
                try {
                    mParentActivity.unregisterReceiver(mTest);
                } catch (IllegalStateException e) {
                    // Ignore 'Already unregistered' errors.
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e("CLIENT", "Error unregisterReceiver", e);
        }
    }

    @Override
    public void onDestroyView() {
        // The test is released here, and the pending auto-close is removed, so mFinisher cannot
        // run after the view is gone.
        if (mTest != null) {
            mTest.tearDown(mParentActivity);
            mTest = null;
        }
        unbindDrawables(this.getView());
        if (mFinishHandler != null) {
            mFinishHandler.removeCallbacks(mFinisher);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops items added by the host or other fragments, leaving an empty menu while a
        // test runs.
        if (menu != null) {
            menu.clear();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Home does the same reset as a back key in onKeyUp: clears completion, resets the
            // test and zeroes the start time before passing back handling to the host.
            case android.R.id.home:
                mTestCompleted = false;
                if (mTest != null) {
                    mTest.resetTest();
                }
                resetTestStartTime();
                if (mParentActivity != null) {
                    mParentActivity.onBackPressed();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_DISPLAY_TEST_FINISH is handled. It is treated as a completion with no results
        // bundle that did not time out.
        switch (resultCode) {
            case Constants.RESULT_DISPLAY_TEST_FINISH:
                onTestCompleted(null, false);
                break;
            default:
                Log.e("CLIENT", "Unhandled activity result code" + requestCode);
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mParentActivity != null) {
            mParentActivity.setTestCanceledByBackPressed(true);
        }
        mTestCompleted = false;
        if (mTest != null) {
            mTest.resetTest();
        }
        resetTestStartTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // End test returns to the list, pauses the test before dismissing the dialog, and
            // clears the results so the next saveSharedPrefsValues removes the stored image keys.
            case R.id.button_end_test:
                // End test -> go back to list test fragment
                getFragmentManager()
                        .popBackStack(
                                "listTestFragment", 0);
                if (getDialog() != null) {
                    if (mTest != null) {
                        mTest.onPause();
                    }
                    getDialog().dismiss();
                }
                if (mTest != null) {
                    mTest.resetTest();
                }
                mTestCompleted = false;
                mTestResults = null;

                break;
            // Next stops the test's timer and starts DisplayTestActivity from the host with
            // request code 3, passing the test id.
            case R.id.testButtonNext:
                if(mTest != null){
                    mTest.stopTimer();
                }
                // Start display test activity
                if (mParentActivity != null) {
                    Intent intent = new Intent(mParentActivity,
                            DisplayTestActivity.class);
                    intent.putExtra("testIdArgument",
                            mIntermediateResult.getTestId());
                    mParentActivity.startActivityForResult(intent, 3);
                }
                break;
            // Fail records an analytics event, concludes with false, then finishes the host when
            // this fragment has arguments.
            case R.id.testFailed:
                if (mTest != null) {
                    GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                            "Xperia Diagnostics",
                            "Test failed on " + Build.MODEL,
                            mTest.getClass().getSimpleName(), null);
                }
                if (mIntermediateResult != null) {
                    onTestConcluded(mIntermediateResult.getTestId(), false);
                }
                if (mParentActivity != null && this.getArguments() != null) {
                    mParentActivity.finish();
                }
                break;
            // OK mirrors Fail with a success outcome.
            case R.id.testOk:
                if (mTest != null) {
                    GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                            "Xperia Diagnostics",
                            "Test succeed on " + Build.MODEL,
                            mTest.getClass().getSimpleName(), null);
                }
                if (mIntermediateResult != null) {
                    onTestConcluded(mIntermediateResult.getTestId(), true);
                }
                if (mParentActivity != null && this.getArguments() != null) {
                    mParentActivity.finish();
                }
                break;
            default:
                Log.e("CLIENT", "Unhandled view click " + v);
        }
    }

    @Override
    public void onTestCompleted(Bundle testResults, boolean timedOut) {
        if (mTest != null) {
            GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                    "Xperia Diagnostics",
                    "Test completed on " + Build.MODEL,
                    mTest.getClass().getSimpleName(), null);
        }
        resetTestStartTime();
        mTestResults = testResults;
       

        mTestCompleted = true;
        saveSharedPrefsValues();
        testCompleted(testResults);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a DetailViewActivity host; any other activity throws
        // ClassCastException here.
        mParentActivity = (DetailViewActivity) activity;
    }

    /**
     * Handle physical key presses; back resets the test
     * 
     * @param context
     * @return true if event was handled
     */
    public boolean onKeyUp(Context context, int keyCode, KeyEvent event) {
        // Public so the host can forward key events. Back resets the test and start time, but the
        // result is true only when the test itself consumes the key.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mTestCompleted = false;
            if (mTest != null) {
                mTest.resetTest();
            }
            resetTestStartTime();
        }
        if (mTest != null && mTest.onKeyPress(context, keyCode, event)) {
            result = true;
        }
        return result;
    }

    /**
     * Use screen size to detect tablets
     * 
     * @return true if the screen diagonal is at least 9 inches.
     */
    private boolean isCameraPositionTablet() {
        // Example: 1080x1920 at 400 dpi on both axes is 2.7 by 4.8 inches, diagonal about 5.5, so
        // false. 2560x1600 at 300 dpi is about 8.53 by 5.33 inches, diagonal about 10.06, so true.
        // xdpi and ydpi are the physical dots per inch on each axis.
        boolean result = true;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        float widthInInches = metrics.widthPixels / metrics.xdpi;
        float heightInInches = metrics.heightPixels / metrics.ydpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInInches, 2)
                + Math.pow(heightInInches, 2));

        if (diagonalInches >= 9.0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Save Instance Bundle in shared preferences.
     */
    private void saveSharedPrefsValues() {
        // Results holding an image Uri write both image keys. Results with no Uri leave stored
        // image keys untouched. Null results remove them. commit writes synchronously before
        // returning.
        if (mParentActivity != null) {
            SharedPreferences prefs = mParentActivity.getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor saveSharedPrefs = prefs.edit();
            if (saveSharedPrefs != null) {
                if (mTestResults != null) {
                    Uri theUri = mTestResults.getParcelable("imageResult");
                    if (theUri != null) {
                        saveSharedPrefs.putInt("imageRotationCorrection",
                                mTestResults.getInt("imageRotationCorrection"));
                        saveSharedPrefs.putString("imageResult",
                                theUri.getPath());
                    }
                } else {
                    saveSharedPrefs.remove("imageRotationCorrection");
                    saveSharedPrefs.remove("imageResult");
                }

                saveSharedPrefs.putBoolean("savedInstanceStateTestCompleted",
                        mTestCompleted);

                if (mIntermediateResult != null) {
                    saveSharedPrefs.putInt("TestNr",
                            mIntermediateResult.getTestId());
                }
                saveSharedPrefs.commit();
            }
        }
    }

    /**
     * Depth-first walk: each child is handled before its group's children are removed. Background
     * drawables lose their callback to the view.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * Writing 0 marks no test running, so the next onCreateView stamps a new start time.
     */
    private void resetTestStartTime() {
        if (mParentActivity != null) {
            SharedPreferences prefs = mParentActivity.getSharedPreferences("prefs",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor saveSharedPrefs = prefs.edit();
            saveSharedPrefs.putLong("TEST_START_TIME", 0L);
            saveSharedPrefs.commit();
        }
    }

    /**
     * Display test results and start autoclose timer
     * 
     * @param testResults
     */
    private void testCompleted(Bundle testResults) {
        // Each call posts another mFinisher. All of them are removed in onDestroyView. The
        // next-button bar becomes INVISIBLE and keeps its space, and the OK/Fail holder is shown.
        if (mParentActivity != null) {
            mFinishHandler.postDelayed(mFinisher, CLOSE_DELAY_MILLISECONDS);
            if (mTest != null) {
                mTest.testCompleted(mParentActivity.getApplicationContext());
            }
            if (mTestDisplay != null) {
                mTestDisplay.setVisibility(View.GONE);
            }
            if (mTestDisplayButtonBar != null) {
                mTestDisplayButtonBar.setVisibility(View.INVISIBLE);
            }
            if (mButtonBarHolder != null) {
                mButtonBarHolder.setVisibility(View.VISIBLE);
            }
            if (testResults != null) {
                for (String key : testResults.keySet()) {
                    // Only the "imageResult" key is shown, and only when the layout has an image
                    // view. The rotation is set before the bitmap.
                    if ("imageResult".equals(key) && (mImageView != null)) {
                        mImageView.setVisibility(View.VISIBLE);
                        mImageView.setImageRotation(testResults
                                .getInt("imageRotationCorrection"));
                        Log.d("CLIENT", "Going to BMP");
                        Uri theUri = testResults.getParcelable(key);
                        File outputFile = new File(theUri.getPath());

                        // decodeFile returns null for a missing file, so the image view stays
                        // visible without a new bitmap.
                        mBitmap = decodeFile(outputFile);

                        if (mBitmap != null) {
                            Log.d("CLIENT", "Setting image to BMP");
                            mImageView.setImageBitmap(mBitmap);
                            mImageView.setVisibility(View.VISIBLE);
                        }

                    }
                }

            }
        }
    }

    /**
     * position is the test id. The saver is built on this thread, so its report post runs here,
     * while the database work runs on the new thread.
     */
    private void onTestConcluded(int position, boolean testSuccess) {
        if (mParentActivity != null) {
            new Thread(new TestResultSaver(mParentActivity, position,
                    testSuccess)).start();

            mParentActivity.setResult(testSuccess ? Constants.TEST_RESULT_OK
                    : Constants.TEST_RESULT_FAIL);
            getFragmentManager().popBackStack(
                    "listTestFragment", 0);

            Intent i = new Intent(getActivity(), TestDoneActivity.class);
            i.putExtra("testIdArgument", position);
            i.putExtra("viewToDisplay", R.id.test);
            i.putExtra("testStringArgument",
                    mTest.getTestResources().getTestDisplayName(mParentActivity));
            i.putExtra("testErrorStringArgument",
                    mTest.getErrorStringId());
            i.putExtra("success", testSuccess);
            // The list fragment, found by its tag, gets the request code from the shared arguments
            // and the same result code given to setResult.
            ListTestFragment listFrag = (ListTestFragment) getFragmentManager()
                    .findFragmentByTag("listTestFragment");

            if (listFrag != null) {
                // Tells the list fragment the outcome directly, using the request code from the
                // arguments and the same result passed to setResult above.
                int request = mIntermediateResult.getArguments().getInt(
                        "requestTypeCode");
                int result = testSuccess ? Constants.TEST_RESULT_OK : Constants.TEST_RESULT_FAIL;

                listFrag.onActivityResult(request, result, null);
            }

            // The test is paused before the dialog is dismissed, then reset, and completion and
            // results are cleared so the saved state no longer marks this test completed.
            if (getDialog() != null) {
                if (mTest != null) {
                    mTest.onPause();
                }
                getDialog().dismiss();
            }
            if (mTest != null) {
                mTest.resetTest();
            }
            mTestCompleted = false;
            mTestResults = null;

            // TestDoneActivity starts from the host with request code 0, carrying the id, display
            // name, error string id and success flag.
            getActivity().startActivityForResult(i, 0);

        }
    }

    /**
     * Stores one test outcome. The constructor captures the end time and sends the report; run()
     * updates the results table.
     */
    private static class TestResultSaver implements Runnable {

        private ContentResolver mContentResolver;
        private String mTestIdName;
        private boolean mTestSuccess;
        private long mEndTime;

        TestResultSaver(Context context, int position, boolean testSuccess) {
            mContentResolver = context.getContentResolver();
            // getResourceEntryName needs a valid resource id and throws
            // Resources.NotFoundException otherwise, so the test id must be a resource id.
            mTestIdName = context.getResources().getResourceEntryName(position);
            mTestSuccess = testSuccess;
            mEndTime = Calendar.getInstance().getTimeInMillis();
            String status = testSuccess ? "ok" : "fail";

            new ReportContent(context).postTestResult(mTestIdName, status, mEndTime);
        }

        @Override
        public void run() {
            // Keep only the 99 most recent results
            String whereString = "testCompletedAt NOT IN ( SELECT testCompletedAt"
                    + " FROM testResult"
                    + " ORDER BY testCompletedAt"
                    + " DESC" + " LIMIT 99" + ")";
            if (mContentResolver != null) {
                mContentResolver.delete(ResultContentProvider.TEST_RESULTS_URI,
                        whereString, null);

                mContentResolver.insert(
                        ResultContentProvider.TEST_RESULTS_URI,
                        new TestResult(mTestIdName, mEndTime, mTestSuccess)
                                .toContentValues());
            }
        }
    }

    /**
     * The first pass sets inJustDecodeBounds, which reads only the image size and returns no
     * bitmap. The second pass opens the file again and decodes the full image with default
     * options. A missing file returns null.
     */
    private Bitmap decodeFile(File f) {
        Bitmap bm;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);

            BitmapFactory.Options o2 = new BitmapFactory.Options();

            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileInputStream fis2 = new FileInputStream(f);
            bm = BitmapFactory.decodeStream(fis2, null, o2);
            try {
                fis2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            bm = null;
        }

        return bm;
    }

    /**
     * Any id absent from the layout leaves its field null; later code checks most of these fields
     * before use.
     */
    private void setupViewObjects(View v) {
        mTestContent = (FrameLayout) v.findViewById(R.id.testContent);
        mImageView = (RotatedImageView) v.findViewById(R.id.imageResult);
        mButtonBar = (LinearLayout) v.findViewById(R.id.buttonBar);
        mButtonBarHolder = v.findViewById(R.id.buttonBarHolder);
        mTestDisplayButtonBar = v
                .findViewById(R.id.testDisplayButtonBar);
        mOkButton = (Button) v.findViewById(R.id.testOk);
        mFailButton = (Button) v.findViewById(R.id.testFailed);
        mTestDisplay = (Button) v.findViewById(R.id.testButtonNext);
    }

    /**
     * Shows the next button and its bar in place of the OK/Fail holder, then inflates the test's
     * content layout into the content frame.
     */
    private void setupFullScreen(LayoutInflater inflater) {
        setFullScreen(true);

        if (mTitle != null) {
            mTitle.setVisibility(View.GONE);
        }

        if (mTestDisplay != null) {
            mTestDisplay.setVisibility(View.VISIBLE);
            mTestDisplay.setOnClickListener(this);
        }

        if (mButtonBarHolder != null) {
            mButtonBarHolder.setVisibility(View.GONE);
        }

        if (mTestDisplayButtonBar != null) {
            mTestDisplayButtonBar.setVisibility(View.VISIBLE);
        }

        if (mParentActivity != null) {
            if (mTestContent != null) {
                mContent = inflater.inflate(mTest.getTestContentViewResourceId(
                        mParentActivity.getApplicationContext()), null);
                mTestContent.addView(mContent);
            }
        }

    }

    @SuppressLint("InlinedApi")
    public final void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            mParentActivity.setFullScreen();

            if (mCardView != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                mCardView.setLayoutParams(params);
            }

            // Hide both the navigation bar and the status bar.
            View decorView = mParentActivity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            decorView.setSystemUiVisibility(uiOptions);

        } else {
            mParentActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * Restores the title and lets the test choose whether the OK/Fail bar and the next-button bar
     * appear, then inflates the test's content layout.
     */
    private void setupNormalScreen(LayoutInflater inflater) {
        setFullScreen(false);

        if (mainLayoutParam != null && mCardView != null) {
            mCardView.setLayoutParams(mainLayoutParam);
        }

        if (mTitle != null) {
            mTitle.setVisibility(View.VISIBLE);
        }

        if (mTest != null) {
            if (null != mButtonBarHolder) {
                if (mTest.showNormalButtonBar()) {
                    mButtonBar.setVisibility(View.VISIBLE);
                } else {
                    mButtonBar.setVisibility(View.GONE);
                }

                if (mTest.showNextButtonBar()) {
                    mTestDisplayButtonBar.setVisibility(View.VISIBLE);
                    mTestDisplay.setOnClickListener(this);
                } else {
                    mTestDisplayButtonBar.setVisibility(View.GONE);
                }
            }

            if (mParentActivity != null) {
                if (mTestContent != null) {
                    mContent = inflater.inflate(mTest
                            .getTestContentViewResourceId(mParentActivity
                                    .getApplicationContext()), null);
                    mTestContent.addView(mContent);
                }
            }
        }

    }

}
