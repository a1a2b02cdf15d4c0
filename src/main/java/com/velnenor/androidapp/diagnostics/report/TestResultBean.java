package com.velnenor.androidapp.diagnostics.report;

/**
 * The result of one test as it is posted to the server (written by Gson).
 */
public class TestResultBean {
    private String deviceId;

    private String testName;

    private String testResult;

    private long testDate;

    public TestResultBean(String deviceId, String testName, String testResult, long testDate) {
        this.deviceId = deviceId;
        this.testName = testName;
        this.testResult = testResult;
        this.testDate = testDate;
    }
}
