/*
 * Holds the stored state of one test for the UI: its id, category, latest result, end time and
 * display or permission flags. All of these are set by the constructor, and only the latest result
 * can change later through its setter. The TestResources are not passed in; getTestResources
 * fetches them from TestFactory by test id on first use and caches them.
 */
package com.velnenor.androidapp.diagnostics.tests;

import android.content.Context;

/**
 * Stores information about a test.
 */
public class TestInfo {

    /**
     * Null until the first getTestResources call fills it.
     */
    private TestResources mTestResources;
    private int mTestId;

    private int mCategoryId;
    /**
     * This is the only constructor field that can change later, through setLatestTestResult.
     */
    private int mLatestTestResult;
    private boolean mClickable;
    private boolean mHasCorrectPermission;
    private long mLatestTestEndTime;
    private boolean mControlledByCTAAlwaysShow;
    private boolean mControlledByCTAShowIfNotAgreed;

    /**
     * Contains information needed to run a test.
     */
    public TestInfo(int category, int testId, int latestTestResult,
            long latestTestEndTime, boolean clickable, boolean hasCorrectPermission, boolean controlledByCTAAlwaysShow,
            boolean controlledByCTAShowIfNotAgreed) {
        mCategoryId = category;
        mTestId = testId;
        mLatestTestResult = latestTestResult;
        mClickable = clickable;
        mHasCorrectPermission = hasCorrectPermission;
        mLatestTestEndTime = latestTestEndTime;
        mControlledByCTAAlwaysShow = controlledByCTAAlwaysShow;
        mControlledByCTAShowIfNotAgreed = controlledByCTAShowIfNotAgreed;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    /**
     * Get a unique identifier
     * @return A test id
     */
    public int getTestId() {
        return mTestId;
    }

    /**
     * Returns the test resources for the test
     * @param context
     * @return Test Resources
     */
    public TestResources getTestResources(Context context) {
        // Only the first call uses the context; later calls return the cached object even when
        // given a different context. If the factory returns null, the lookup is simply repeated on
        // the next call.
        if (mTestResources == null) {
            mTestResources = TestFactory.getInstance().getTestResources(context, mTestId);
        }
        return mTestResources;
    }

    public String getCategoryName(Context context) {
        // The category id is first mapped to a string resource id by TestFactory, and that id is
        // then resolved to text through the given context.
        return context.getString(TestFactory.getCategoryDisplayNameResource(mCategoryId));
    }

    public int getLatestTestResult() {
        return mLatestTestResult;
    }

    public long getLatestTestEndTime() {
        return mLatestTestEndTime;
    }

    // Not thread safe
    public void setLatestTestResult(int result) {
        mLatestTestResult = result;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public boolean getHasCorrectPermission() {
        return mHasCorrectPermission;
    }

    public boolean getControlledByCTAAlwaysShow() {
        return mControlledByCTAAlwaysShow;
    }

    public boolean getControlledByCTAShowIfNotAgreed() {
        return mControlledByCTAShowIfNotAgreed;
    }
}
