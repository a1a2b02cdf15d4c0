package com.velnenor.androidapp.diagnostics.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnenor.androidapp.diagnostics.tests.TestFactory;
import com.velnenor.androidapp.diagnostics.tests.TestResources;

/**
 * A trivial intermediate result fragment to keep information between
 * onPause() and onResume().
 */
public class IntermediateTestResultFragment extends Fragment {
    private int mTestId;
    private long mTestStartTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the test ID and start time
        // survive activity recreation without a saved-state bundle.
        setRetainInstance(true);
    }

    /**
     * @return The time when the test was started.
     */
    public long getTestStartTime() {
        return mTestStartTime;
    }

    /**
     * @param startTime
     *            Time when test was started.
     */
    public void setTestStartTime(long startTime) {
        mTestStartTime = startTime;
    }

    /**
     * @return The test ID of the test which results are saved in the fragment.
     */
    public int getTestId() {
        return mTestId;
    }

    /**
     * Sets the test ID of the test which results are saved in the fragment.
     * @param testId
     *            Test ID of test
     */
    public void setTestId(int testId) {
        mTestId = testId;
    }

    /**
     * Get the test resources for the test result currently displayed by the fragment.
     * @param context A context
     * @return test resources
     */
    public TestResources getTestResources(Context context) {
        // Resources are looked up on each call from the current test ID; before setTestId is
        // called the ID is 0.
        return TestFactory.getInstance().getTestResources(context, mTestId);
    }

}
