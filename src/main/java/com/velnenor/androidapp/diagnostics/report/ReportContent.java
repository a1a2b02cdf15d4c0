package com.velnenor.androidapp.diagnostics.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.content.PhoneFact;
import com.velnenor.androidapp.diagnostics.utilities.CTA;
import com.velnenor.androidapp.diagnostics.utilities.PhoneFactsCollector;
import com.velnenor.androidapp.diagnostics.utilities.Utilities;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;

import java.net.HttpURLConnection;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Responsible for posting the device facts and the test results to the server.
 */
public class ReportContent implements SecureReportUploader.OnSecureReportUploaderResponseListener {
    private static String TAG = "ReportContent";
    private Context mContext;

    /**
     * ReportContent constructor.
     *
     * @param context Context of the caller.
     */
    public ReportContent(Context context) {
        mContext = context;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onSecureReportUploaderResponse(boolean isDeviceFacts, PostResponseCode code) {
        // A null code means the uploader never reached the server or skipped the post: sending
        // disabled, no consent, no network, no API key, a bad URL, or the certificate could not be
        // loaded. Nothing is logged or reported then.
        if (code != null) {
            // Response from a device facts post
            if (isDeviceFacts) {
                if (code.getHttpPostCode() == HttpURLConnection.HTTP_OK) {
                    // device facts posted ok
                    Log.i(TAG, "device facts posted ok");
                    // Check if the server has accepted the device facts
                    if ("0".contentEquals(String.valueOf(code.getResponseCode()))) {
                        // device facts accepted
                        Log.i(TAG, "device facts accepted by the server");
                        // The post time is saved only when the HTTP status is 200 and the server's
                        // response code reads exactly "0". A rejected or failed post is therefore
                        // retried on the next postDeviceFacts call, without waiting 24 hours.
                        saveLastPostTimeInEpochMilliSeconds();
                    }
                }
                // Pushed for every device facts response that has a code, whether accepted or not.
                // An HTTP code of -1 means the connection failed before a status was read.
                GaGtmUtils.pushEvent(mContext.getApplicationContext(),
                        "Xperia Diagnostics",
                        "Sending DeviceFacts",
                        "HTTPPostCode: " + code.getHttpPostCode() + ", responseCode: " + code.getResponseCode(),
                        null);
                Log.i(TAG, "Post respose when sending device facts, httpPostCode = " + code.getHttpPostCode()
                        + " response code = " + code.getResponseCode());
            }
            // Response from a post of a test result
            else {
                GaGtmUtils.pushEvent(mContext.getApplicationContext(),
                        "Xperia Diagnostics",
                        "Sending TestResult",
                        "HTTPPostCode: " + code.getHttpPostCode() + ", responseCode: " + code.getResponseCode(),
                        null);
                Log.i(TAG, "Post respose when sending test result, httpPostCode = " + code.getHttpPostCode()
                        + " response code = " + code.getResponseCode());
            }
        }
    }

    /**
     * Post a test result if enabled.
     *
     * @param testName   name of the test.
     * @param testResult The result of the test.
     * @param testDate   The time of test execution.
     */
    public void postTestResult(String testName, String testResult, long testDate) {
        // Three gates must all hold: the enable_send_data resource flag,
        // cta.getUseWifiMobileDataGranted(), and the "userAgreedToSendData" preference. That
        // preference defaults to false, so a user who never answered sends nothing. Unlike device
        // facts, test results have no 24 hour limit.
        CTA cta = CTA.getInstance(mContext);
        if (mContext.getResources().getBoolean(R.bool.enable_send_data) && cta.getUseWifiMobileDataGranted()) {
            SharedPreferences prefs = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            if (prefs.getBoolean("userAgreedToSendData", false)) {

                String testResultJsonString = createTestResultString(testName, testResult, testDate);
                // An empty string means no device id was found or serialization failed; see
                // createTestResultString.
                if (!testResultJsonString.isEmpty()) {
                    Log.i(TAG, "postTestResult, there is data to send");
                    SecureReportUploader task = new SecureReportUploader(false, this, testResultJsonString,
                            mContext, mContext.getString(R.string.upload_url_test_result));
                    GaGtmUtils.pushEvent(mContext.getApplicationContext(),
                            "Xperia Diagnostics",
                            "Sending Data",
                            "Preparing to upload test result",
                            null);
                    // executeOnExecutor exists only from API 11. SERIAL_EXECUTOR runs queued
                    // uploads one at a time, in the order they were submitted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                } else {
                    GaGtmUtils.pushEvent(mContext.getApplicationContext(),
                            "Xperia Diagnostics",
                            "Sending Data",
                            "Preparing to upload test result",
                            null);
                    Log.i(TAG, "postTestResult, no data to send");
                }
            }
        }
    }

    /**
     * Post the device facts if enabled and if more than 24hrs since last post.
     */
    public void postDeviceFacts() {
        CTA cta = CTA.getInstance(mContext);
        if (mContext.getResources().getBoolean(R.bool.enable_send_data) && cta.getUseWifiMobileDataGranted()) {
            // The facts are collected and serialized before the consent and 24 hour checks below.
            // This work happens on every call, even when nothing is posted.
            String deviceFacts = createDeviceFactsString();
            SharedPreferences prefs = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // The 24 hour rule applies only to device facts. The time it reads is written in
            // onSecureReportUploaderResponse after an accepted post.
            if (prefs.getBoolean("userAgreedToSendData", false) && isIt24HourSinceLastPost()) {
                if (!deviceFacts.isEmpty()) {
                    GaGtmUtils.pushEvent(mContext.getApplicationContext(),
                            "Xperia Diagnostics",
                            "Sending Data",
                            "Preparing to upload device facts",
                            null);
                    Log.i(TAG, "postDeviceFacts, there is data to send.");
                    SecureReportUploader task = new SecureReportUploader(true, this, deviceFacts, mContext,
                            mContext.getString(R.string.upload_url_device_facts));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                } else {
                    GaGtmUtils.pushEvent(mContext.getApplicationContext(),
                            "Xperia Diagnostics",
                            "Sending Data",
                            "No device facts to send",
                            null);
                    Log.i(TAG, "postDeviceFacts, no data to send.");
                }
            }
        }
    }

    /**
     * Creates a JSON string describing the test result, to be posted to the server.
     *
     * @param testName   name of the test
     * @param testResult result of the test
     * @param testDate   time of test execution
     * @return String in JSON format ready to be posted to the server, if the data is invalid - return an empty string.
     */
    private String createTestResultString(String testName, String testResult, long testDate) {
        // The empty string is the "do not send" result; both callers check isEmpty() before
        // posting.
        String jsonStringObject = "";
        String deviceId = Utilities.getImeiNumber(mContext);
        if (deviceId == null || deviceId.isEmpty()) {
            // The IMEI is tried first; getIDID is used only when it is null or empty.
            deviceId = Utilities.getIDID(mContext);
        }

        // data doesn't make sense - don't send
        if (deviceId == null || deviceId.isEmpty()) {
            return jsonStringObject;
        }

        TestResultBean result = new TestResultBean(deviceId, testName, testResult, testDate);

        Gson gson;
        // On ConcurrentModificationException the empty string is kept, so the caller skips the
        // post.
        try {
            // create Gson instance
            gson = new Gson();
            // get json string
            jsonStringObject = gson.toJson(result);
        } catch (ConcurrentModificationException cme) {
            Log.e(TAG, "exception in createTestResultString", cme);
        }
        return jsonStringObject;
    }

    /**
     * Verifies when was the last post time and if is it more than 24hrs
     * since last time we sent device facts to the server.
     *
     * @return true if > 24hrs.
     */
    private boolean isIt24HourSinceLastPost() {

        long currentEpochMilliSeconds = System.currentTimeMillis();

        // With no stored time the default 0 makes the difference the whole current epoch time, so
        // the first call passes.
        // If the clock is set back before the stored time, the difference is negative and no post
        // happens until 24 hours after that stored time.
        if ((currentEpochMilliSeconds - getLastPostTimeInEpochMilliSeconds()) >= DateUtils.DAY_IN_MILLIS) {
            return true;
        }
        return false;
    }


    /**
     * Save the last time stamp (epoch) that the device facts were sent to the server.
     */
    private void saveLastPostTimeInEpochMilliSeconds() {
        SharedPreferences prefs = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // put the date/time in milliseconds (epoch format)
        editor.putLong("deviceFactsPostTime", System.currentTimeMillis());
        // commit() writes synchronously; it is reached from onPostExecute, so it runs on the main
        // thread.
        editor.commit();
    }

    /**
     * Returns the time in milliseconds when the last post to the server of the device facts occurred
     *
     * @return Time in milliseconds (epoch format).
     */
    private long getLastPostTimeInEpochMilliSeconds() {
        SharedPreferences prefs = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // 0 when nothing was saved yet, which makes isIt24HourSinceLastPost return true.
        return prefs.getLong("deviceFactsPostTime", 0);
    }

    /**
     * Creates a JSON string containing the current device facts, to be posted to the server.
     *
     * @return String in JSON format ready to be posted to the server, if the data is invalid - return an empty string.
     */
    private String createDeviceFactsString() {
        String jsonStringObject = "";
        // null when no device id is available; the result then stays the empty string.
        DeviceFactListBean deviceFactsListBean = getCurrentDeviceFacts();
        if (deviceFactsListBean != null) {
            Gson gson;
            try {
                // Create Json payload
                gson = new Gson();
                // get json string
                jsonStringObject = gson.toJson(deviceFactsListBean);
            } catch (ConcurrentModificationException cme) {
                Log.e(TAG, "exception in createDeviceFactsString", cme);
            }
        }
        return jsonStringObject;
    }

    /**
     * Get the current device facts with their status of ok/not ok
     *
     * @return A DeviceFactListBean object containing the device facts.
     */
    private DeviceFactListBean getCurrentDeviceFacts() {

        // Same fallback as createTestResultString: getIDID replaces a null or empty IMEI.
        String deviceId = Utilities.getImeiNumber(mContext);
        if (deviceId != null && deviceId.isEmpty()) {
            deviceId = Utilities.getIDID(mContext);
        } else if (deviceId == null) {
            deviceId = Utilities.getIDID(mContext);
        }
        // data doesn't make sense - don't send
        if (deviceId == null || deviceId.isEmpty()) {
            return null;
        }

        AnalysisManager analysisManager = AnalysisManager.getInstance(mContext);
        DeviceFactListBean deviceFactsListBean = new DeviceFactListBean(deviceId);

        boolean isAnalyticsAllowed = false;

        // The setting defaults to 1 when it is absent, so analytics is allowed unless the setting
        // holds another value.
        if (Settings.System.getInt(mContext.getContentResolver(),
                "somc.google_analytics_enabled", 1) == 1) {
            isAnalyticsAllowed = true;
        } else {
            isAnalyticsAllowed = false;
        }

        // Get the device facts
        List<PhoneFact> deviceFacts = PhoneFactsCollector.getPhoneFacts(mContext, false, true, isAnalyticsAllowed);

        // Go through all facts and insert the facts which have a non formatted value that is not a tag
        for (PhoneFact deviceFact : deviceFacts) {
            // Detail lists for matching incident labels are added before the category and
            // getCanBeSent checks below. They are included even when the summary fact itself is
            // skipped.
            if (deviceFact.getLabel().contentEquals(mContext.getString(R.string.system_incidents))) {
                deviceFactsListBean.addDetailedDeviceFactsList(analysisManager.getSystemRestartsDetailsList());
            } else if (deviceFact.getLabel().contentEquals(mContext.getString(R.string.sub_system_incidents))) {
                deviceFactsListBean.addDetailedDeviceFactsList(analysisManager.getSubsystemRestartsDetailsList());
            } else if (deviceFact.getLabel().contentEquals(mContext.getString(R.string.application_incidents))) {
                deviceFactsListBean.addDetailedDeviceFactsList(analysisManager.getApplicationCrashesDetailsList());
            } else if (deviceFact.getLabel().contentEquals(mContext.getString(R.string.anr_heading_text))) {
                deviceFactsListBean.addDetailedDeviceFactsList(analysisManager.getApplicationNotRespondingDetailsList());
            } else if (deviceFact.getLabel().contentEquals(mContext.getString(R.string.dropped_call_header))) {
                deviceFactsListBean.addDetailedDeviceFactsList(analysisManager.getDroppedCallsDetailsList());
            }

            String factId = deviceFact.getIdentifier();
            String factValue = deviceFact.getNonFormattedValue();
            // We do not send device fact categories (overview, reports, support)
            if (deviceFact.getItemType() == mContext.getResources()
                    .getInteger(R.integer.phone_fact_item_type_category)) {
                continue;
            } else if (!deviceFact.getCanBeSent()) {
                continue;
            } else if (factValue != null) {
                DeviceFactBean deviceFactBean = new DeviceFactBean(factId, deviceFact.getNonFormattedValue(),
                        getStatusString(deviceFact.getLabel(), deviceFact.getStatus()));
                deviceFactsListBean.addFact(deviceFactBean);
            }
        }
        return deviceFactsListBean;
    }

    /**
     * Get the status of a device fact, ok, not ok, warning etc.
     *
     * @param deviceFactLabel   Label of the device fact (e.g. GPS).
     * @param deviceFactsStatus status of the device fact (e.g. 0 => not ok)
     * @return String containing a human readable status.
     */
    private String getStatusString(String deviceFactLabel, int deviceFactsStatus) {
        String status = null;
        // Only statuses 0 and 2 are mapped; any other status returns null. Labels starting with
        // the version string get update wording: status 0 gives "update available", status 2 gives
        // "latest". Other labels get "not ok" and "ok".
        if (deviceFactsStatus == 0) {
            if (deviceFactLabel.startsWith(mContext.getResources().getString(R.string.version))) {
                status = "update available";
            } else {
                status = "not ok";
            }
        } else if (deviceFactsStatus == 2) {
            if (deviceFactLabel.startsWith(mContext.getResources().getString(R.string.version))) {
                status = "latest";
            } else {
                status = "ok";
            }
        }
        return status;
    }
}
