package com.velnenor.androidapp.diagnostics.content;

import android.content.ContentValues;

/**
 * {@link TestResult} contains the name of the test and if the test was ok or not
 */
public class TestResult {
    /** The database field for the test name */
    public static final String FIELD_TEST_NAME = "testName";

    /** The database field for the time of completion */
    public static final String FIELD_TEST_COMPLETION_TIME = "testCompletedAt";

    /** The database field for test success information */
    public static final String FIELD_TEST_SUCCESSFUL = "testSuccessful";

    /**
     * All fields are final, so a result cannot change after construction.
     */
    private final String mTestName;

    private final long mTestEndTime;

    private final boolean mTestOk;

    /**
     * The constructor.
     *
     * @param testName the name of the test
     * @param testEndTime when the test was completed
     * @param successful true if the test was ok, false if not
     */
    public TestResult(String testName, long testEndTime, boolean successful) {
        mTestName = testName;
        mTestEndTime = testEndTime;
        mTestOk = successful;
    }

    /** @return the name of the test */
    public String getTestName() {
        return mTestName;
    }

    /** @return true if the test was ok, false otherwise */
    public boolean isTestOk() {
        return mTestOk;
    }

    /** @return the time of completion of the test */
    public long getTestEndTime() {
        return mTestEndTime;
    }

    /** @return the object as a ContentValues */
    public ContentValues toContentValues() {
        ContentValues ret = new ContentValues();
        // Keys must match the testResult column names. The provider groups by "testName" and the
        // result list reads "testName" by that literal.
        ret.put(TestResult.FIELD_TEST_NAME, mTestName);
        ret.put(TestResult.FIELD_TEST_COMPLETION_TIME, mTestEndTime);
        // Stored as a Boolean in ContentValues. SQLite keeps it as the integer 1 or 0.
        ret.put(TestResult.FIELD_TEST_SUCCESSFUL, mTestOk);
        return ret;
    }
}
