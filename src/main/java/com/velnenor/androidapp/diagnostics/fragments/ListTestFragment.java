/*
 * Lists every test grouped under category heads, starts a tapped test in DetailViewActivity, and
 * adds a footer item that runs all clickable tests one after another. A run-all pass is carried
 * across activity round trips. The footer starts the first clickable test with
 * ALL_TEST_RESULT_REQUEST, and onActivityResult records the result in static state. The next
 * onResume then rebuilds the adapter and starts the following clickable test, unless the test was
 * cancelled. startTestAtPosition routes tests that need CTA consent through a dialog, which calls
 * onCTADialogClose to start them. Test and scroll positions are saved in the instance state.
 * Becoming visible may show a one-time about dialog and a low memory warning.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.adapters.TestCategoryListAdapter;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.listeners.OnCTADialogCloseListener;
import com.velnenor.androidapp.diagnostics.tests.TestFactory;
import com.velnenor.androidapp.diagnostics.tests.TestInfo;
import com.velnenor.androidapp.diagnostics.utilities.CTA;
import com.velnenor.androidapp.diagnostics.utilities.Constants;

import java.util.List;

/**
 * A fragment displaying the test information.
 */
public class ListTestFragment extends AbstractListFragment implements
        View.OnClickListener, OnCTADialogCloseListener {

    /**
     * Bundle key for the adapter index of the last started test; onCreate restores it so a run-all
     * pass continues from the right place.
     */
    private static final String KEY_CURRENT_TEST_POSITION = "currentPosition";
    /**
     * Bundle key for the first visible row; onCreateView restores it and onResume scrolls back to
     * it.
     */
    private static final String KEY_CURRENT_SCROLL_POSITION = "currentScrollPosition";

    private int mCurrentTestPosition;
    private int mCurrentScrollPosition;
    private ListView testListView;

    /**
     * These are static, so the flag and the result code are shared by every instance and outlive a
     * recreated fragment; -1 means no run-all result is waiting.
     */
    private static boolean bRunNextTest = false;
    private static int mResultCode = -1;

    private AlertDialog mAboutDialog = null;
    private AlertDialog mNotEnoughMemoryToPerformSomeTestsDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            mCurrentTestPosition = savedInstanceState
                    .getInt(KEY_CURRENT_TEST_POSITION, 0);
        }

        // Both info dialogs are built once here and are only shown later, from setUserVisibleHint.
        mAboutDialog = createInfoDialog(getResources().getString(R.string.about_testing),
                getResources().getString(R.string.about_testing_text));

        mNotEnoughMemoryToPerformSomeTestsDialog = createInfoDialog(getResources().getString(
                R.string.not_enough_memory_to_perform_some_tests_dialog_title),
                getResources().getString(
                R.string.not_enough_memory_to_perform_some_tests_dialog_message));

    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Converts 16 dp to pixels for the current screen, for example 32 px at density 2.0; only
        // the left and right padding are set.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        getListView().setPadding(padding, 0, padding, 0);

        getListView().setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_test_fragment, null);
        testListView = view.findViewById(android.R.id.list);
        // Add the Run all tests item
        View runAllView = View.inflate(getActivity(), R.layout.test_list_footer_item, null);
        ((TextView) runAllView.findViewById(R.id.categoryNameText))
                .setText(R.string.run_all_tests);
        ((TextView) runAllView.findViewById(R.id.testItemNameText))
                .setText(R.string.run_all_tests);
        ((TextView) runAllView.findViewById(R.id.testItemNameText))
                .setTextAppearance(view.getContext(), R.style.text_medium_clickable);
        // The footer reuses the test row layout, so its result text is hidden and its name fields
        // show the run-all label.
        runAllView.findViewById(R.id.testResultText).setVisibility(View.GONE);
        ((ImageView) runAllView.findViewById(R.id.testItemImage)).setImageResource(R.drawable.run_all);

        mCurrentScrollPosition = (savedInstanceState == null) ? 0 : savedInstanceState
                .getInt(KEY_CURRENT_SCROLL_POSITION, 0);

        // ALL_TEST_RESULT_REQUEST marks a run-all sequence; after each result, onResume starts the
        // next clickable item.
        runAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get the first clickable item (skipping category titles)
                int pos = 0;
                // Category titles are not clickable, so the loop stops at the first real test; for
                // example, a title at 0 and a test at 1 gives pos 1.
                while (getListAdapter().getCount() > pos) {
                    TestInfo testInfo = (TestInfo) getListAdapter().getItem(pos);
                    if (testInfo.isClickable()) {
                        break;
                    }
                    pos++;
                }
                startTestAtPosition(pos, Constants.ALL_TEST_RESULT_REQUEST);
            }

        });
        if (testListView != null) {
            // The footer sits below all adapter rows and is not among the positions that
            // getListAdapter returns, so the run-all logic never walks onto it.
            testListView.addFooterView(runAllView);
            testListView.setDivider(null);
            testListView.setDividerHeight(0);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is reloaded from TestFactory on every resume rather than kept from the previous
        // display.
        TestCategoryListAdapter adapter = new TestCategoryListAdapter();

        List<TestInfo> tests = TestFactory.getInstance().listAllTests(getActivity()
                .getApplicationContext());
        adapter.setTests(tests.toArray(new TestInfo[tests.size()]));

        setListAdapter(adapter);

        if (getRunNextTest()) {
            // A cancelled test ends the whole run-all pass: the state is cleared and no further
            // test starts.
            if (mResultCode == Constants.TEST_CANCELLED) {
                Log.i("CLIENT", "Test cancelled by user");
                setRunNextTest(false);
                mResultCode = -1;
                return;
            }
            // Advances past non-clickable items after the last started test. For example, with the
            // last test at 2, a category title at 3 and a test at 4, the index moves to 3 and the
            // next start is at 4.
            while (getListAdapter().getCount() > mCurrentTestPosition + 1) {
                TestInfo nextTest = (TestInfo) getListAdapter().getItem(
                        mCurrentTestPosition + 1);
                if (nextTest.isClickable()) {
                    break;
                }
                mCurrentTestPosition++;
            }

            startTestAtPosition(mCurrentTestPosition + 1, Constants.ALL_TEST_RESULT_REQUEST);
            // The flag and result code are cleared once this result is handled: the run ends on a
            // cancel, else the next test has been started.
            setRunNextTest(false);
            mResultCode = -1;
        }

        // Restores the scroll offset saved from the last tap or from the instance state; this is
        // skipped when the saved row lies beyond the item count.
        if (adapter.getCount() >= mCurrentScrollPosition) {
            testListView.setSelection(mCurrentScrollPosition);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The first visible row is remembered so that onResume can scroll back to it after the
        // test activity returns.
        mCurrentScrollPosition = testListView.getFirstVisiblePosition();
        startTestAtPosition(position, Constants.SINGLE_TEST_RESULT_REQUEST);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save current positions
        outState.putInt(KEY_CURRENT_TEST_POSITION, mCurrentTestPosition);
        // Stores the live first visible row rather than mCurrentScrollPosition, so scrolling done
        // after the last tap is kept as well.
        outState.putInt(KEY_CURRENT_SCROLL_POSITION, testListView.getFirstVisiblePosition());
        super.onSaveInstanceState(outState);
    }

    /**
     * A single test started by a click needs no follow-up; ALL_TEST_RESULT_REQUEST queues the next
     * test in the run-all sequence.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.SINGLE_TEST_RESULT_REQUEST:
                break;
            case Constants.ALL_TEST_RESULT_REQUEST:
                setRunNextTest(true);
                mResultCode = resultCode;
                break;
            default:
                Log.e("CLIENT", "Unhandled activity result code" + requestCode);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from option_menu each time, dropping anything added to it earlier.
        menu.clear();
        inflater.inflate(R.menu.option_menu, menu);

        CTA cta = CTA.getInstance(getActivity());
        // The disclaimer item is kept when sending data is enabled or the CTA dialog applies. With
        // sending off and CTA on, it is renamed to settings; with both off, it is removed.
        if (!getResources().getBoolean(R.bool.enable_send_data) && !cta.showCTADialog()) {
            menu.removeItem(R.id.options_disclaimer);
        }

        if (cta.showCTADialog() && !getResources().getBoolean(R.bool.enable_send_data)) {
            menu.findItem(R.id.options_disclaimer).setTitle(R.string.opions_menu_settings);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getHelpId() {
        return Constants.HELP_ABOUT_TEST_PHONE;
    }

    private static void setRunNextTest(boolean b) {
        bRunNextTest = b;
    }

    private static boolean getRunNextTest() {
        return bRunNextTest;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                Log.e("CLIENT", "Unhandled view click " + view);
        }
    }

    private void startTestAtPosition(int position, int requestTypeCode) {

        mCurrentTestPosition = position;

        // A section head at the requested position is skipped by one; for example, position 0 on a
        // title row starts the test at 1.
        if (((TestCategoryListAdapter) getListAdapter()).isSectionHead(mCurrentTestPosition)) {
            mCurrentTestPosition++;
        }

        if (getListAdapter().getCount() > mCurrentTestPosition) {
            TestInfo testInfo = (TestInfo) getListAdapter().getItem(mCurrentTestPosition);
            int testId = testInfo.getTestId();

            // CTA-always tests show their dialog every time, and CTA-if-not-agreed tests show it
            // only while ctaPermissionAgreed is false; other tests start directly. Either dialog
            // starts the test later through onCTADialogClose.
            if (testInfo.getControlledByCTAAlwaysShow()) {
                showCTAAlwaysShowDialog(testId, requestTypeCode);
            } else if (testInfo.getControlledByCTAShowIfNotAgreed()) {
                if (!ctaPermissionAgreed(testId)) {
                    showCTANotAgreedDialog(testId, requestTypeCode);
                } else {
                    startTest(testId, requestTypeCode);
                }
            } else {
                startTest(testId, requestTypeCode);
            }
        }
    }

    private void showCTAAlwaysShowDialog(int testId, int requestTypeCode) {
        Bundle args = new Bundle();
        args.putInt("ctaTestId", testId);
        args.putInt("ctaRequestTypeCode", requestTypeCode);
        CTAAlwaysShowDialog dialog = CTAAlwaysShowDialog.newInstance();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "ctaAlwaysShowDialog");
        dialog.setDialogCloseListener(this);
    }

    private void showCTANotAgreedDialog(int testId, int requestTypeCode) {
        Bundle args = new Bundle();
        args.putInt("ctaTestId", testId);
        args.putInt("ctaRequestTypeCode", requestTypeCode);
        CTANotAgreedShowDialog dialog = CTANotAgreedShowDialog.newInstance();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "ctaAlwaysShowDialog");
        dialog.setDialogCloseListener(this);
    }

    private boolean ctaPermissionAgreed(int testResId) {
        boolean testPermitted = false;
        CTA cta = CTA.getInstance(getActivity().getApplicationContext());
        // Test IDs are compared with view resource ids. The camera tests depend on the picture
        // grant, the microphone test on the audio grant and the GPS test on the location grant;
        // every other test counts as agreed.
        switch (testResId) {
            case R.id.test_camera:
            case R.id.test_front_camera:
                testPermitted = cta.getTakePicturesGranted();
                break;
            case R.id.test_microphone:
                testPermitted = cta.getRecordAudioGranted();
                break;
            case R.id.test_gps:
                testPermitted = cta.getRetrieveLocationInfoGranted();
                break;
            default:
                // No CTA permission required for test
                testPermitted = true;
        }
        return testPermitted;
    }

    private void startTest(int testId, int requestTypeCode) {
        // Reset the test start time since a new test starts
        SharedPreferences sp = getActivity().getSharedPreferences("prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // These values are written synchronously with commit before the activity starts, so they
        // are stored by the time the test screen opens.
        editor.putLong("TEST_START_TIME", 0);
        editor.putBoolean("savedInstanceStateTestCompleted", false);

        // Resetting mic states
        editor.putInt("MIC_END_SEC", -1);
        editor.putInt("MIC_END_MIN", -1);
        editor.putInt("MIC_STATE", 0);
        editor.commit();

        // Start test activity
        Intent intent = new Intent(getActivity(), DetailViewActivity.class);
        intent.putExtra("viewToDisplay", R.id.test);
        intent.putExtra("testIdArgument", testId);
        intent.putExtra("requestTypeCode", requestTypeCode);

        // Launched from the host activity with the request type as the request code, which is the
        // same value onActivityResult switches on.
        getActivity().startActivityForResult(intent, requestTypeCode);
    }

    @Override
    public void onCTADialogClose(boolean run, int testId, int requestTypeCode) {
        // Closing the dialog without run leaves the test unstarted; during a run-all pass no
        // result then arrives, so the flag stays unset and the pass does not continue.
        if (run) {
            startTest(testId, requestTypeCode);
        }
    }

    /**
     * Inflates about_testing_dialog and puts the message into its version text view; the OK button
     * only dismisses the dialog.
     */
    private AlertDialog createInfoDialog(String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialoglayout = getActivity().getLayoutInflater().inflate(
                R.layout.about_testing_dialog, null);

        TextView textView = (TextView) dialoglayout
                .findViewById(R.id.about_function_validation_tool_application_version);
        textView.setText(text);

        builder.setView(dialoglayout);
        builder.setTitle(title);
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    private void showAboutDialogIfFirstTime() {
        SharedPreferences sp = getActivity().getSharedPreferences("prefs",
                Context.MODE_PRIVATE);

        // The flag is written before the dialog is shown, so the dialog appears at most once while
        // these preferences are kept.
        boolean bAboutTestShown = sp.getBoolean("aboutTestShown", false);
        if (!bAboutTestShown) {
            // First time about test is shown, remember it
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("aboutTestShown", true);
            editor.commit();

            if (mAboutDialog != null) {
                mAboutDialog.show();
            }
        }
    }

    private void showDialogIfNotEnoughMemory(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);

        // The warning is shown each time the page becomes visible while memory is short, not only
        // the first time.
        if (!analysisManager.enoughMemoryToPerformTest()) {
            if (mNotEnoughMemoryToPerformSomeTestsDialog != null) {
                mNotEnoughMemoryToPerformSomeTestsDialog.show();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Both dialogs are tied to the page becoming visible to the user rather than to onResume.
        if (isVisibleToUser) {
            showAboutDialogIfFirstTime();
            showDialogIfNotEnoughMemory(getActivity());
        }
    }
}
