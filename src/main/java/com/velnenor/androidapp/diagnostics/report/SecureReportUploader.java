package com.velnenor.androidapp.diagnostics.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.utilities.CTA;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * AsyncTask to publish data (e.g. device facts) to a server, trusting only a bundled root certificate.
 */
public class SecureReportUploader extends AsyncTask<Void, Void, PostResponseCode> {

    /**
     * Listener for receiving responses from post requests.
     */
    public interface OnSecureReportUploaderResponseListener {

        /**
         * Post device facts or test result responses come here
         *
         * @param isDeviceFacts true if the response is from a device facts post, false for a test result
         * @param code          containing the response code and response message from the server.
         */
        void onSecureReportUploaderResponse(boolean isDeviceFacts, PostResponseCode code);
    }

    private static String TAG = "SecureReportUploader";

    /**
     * Asset path, also used as the cache key in SSLCertificateUtils.
     */
    private static String sRootCertificatePath = "certificates/digicert.crt";

    // JSON string containing data to be uploaded
    private String message;
    // weak reference to the context so we can release it when it is being destroyed
    private WeakReference<Context> mContextReference;
    private OnSecureReportUploaderResponseListener listener;
    private boolean mHasInternetConnection = false;
    private Context mContext;
    private boolean mIsDeviceFacts = false;
    private String mUrl = "";

    /**
     * Instantiate an AsyncTask to report facts (for now device facts and test result) to a server.
     *
     * @param isDeviceFacts flag to indicate whether this is device facts or test result (speaks for itself).
     * @param listener      the listener that waits for the eventual response from the server.
     * @param message       string in JSON format containing device facts or test result.
     * @param context       context of the invoker
     * @param url           url of the server to post to.
     */
    public SecureReportUploader(boolean isDeviceFacts, OnSecureReportUploaderResponseListener listener,
                                String message, Context context, String url) {
        super();
        mIsDeviceFacts = isDeviceFacts;
        this.listener = listener;
        this.message = message;
        // Get a weak reference - when the context is being destroyed the weak reference will be nulled automatically
        mContextReference = new WeakReference<Context>(context);
        // Connectivity is sampled once, when the task is created on the caller's thread, not when
        // doInBackground runs.
        mHasInternetConnection = isNetworkAvailable(context);
        mContext = context;
        this.mUrl = url;
    }

    @Override
    protected PostResponseCode doInBackground(Void... req) {
        PostResponseCode status = null;

        // The gates from ReportContent are checked again here. A task queued on the serial
        // executor may start later, after the setting or the consent has changed.
        CTA cta = CTA.getInstance(mContext);
        SharedPreferences prefs = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Send data only if enabled and the user agreed to send data.
        if (mContext.getResources().getBoolean(R.bool.enable_send_data) &&
                prefs.getBoolean("userAgreedToSendData", false) && cta.getUseWifiMobileDataGranted()) {

            URL url = null;
            try {
                url = new URL(mUrl);
            } catch (MalformedURLException mue) {
                Log.e(TAG, "Malformed url, exception ", mue);
                // status is still null here, so the listener receives null.
                return status;
            }
            String credentialManagerAPIKey = "";
            try {
                // A RuntimeException leaves the key empty, and the empty-key check below then
                // skips the post.
                credentialManagerAPIKey = APIKeyService.getCredentialManagerAPIKey(mContext);
            } catch (RuntimeException re) {
                // Unable to get api key
                Log.e(TAG, "exception in getting the api key");
            }

            if (mHasInternetConnection && credentialManagerAPIKey != null && !credentialManagerAPIKey.isEmpty()) {
                status = sendOverHttps(sRootCertificatePath, url, credentialManagerAPIKey);
            }
        }

        return status;
    }


    /**
     * Send http post using https protocol.
     *
     * @param certificateFileName String containing name of certificate to be used for https.
     * @param url                 The url to post the data to.
     * @param apiKey              The api key to be sent as the "Authorization".
     */
    private PostResponseCode sendOverHttps(final String certificateFileName, final URL url, final String apiKey) {
        HttpsURLConnection httpsURLConnection = null;
        String response = "";
        // -1 is reported when the connection fails before a status is read.
        int httpResponseCode = -1;
        try {

            // Open the connection and set up the post request
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setDoOutput(true);
            // set the api key for https authorization.
            httpsURLConnection.setRequestProperty("Authorization", apiKey);
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            // 30000 ms = 30 s, applied to connecting only.
            httpsURLConnection.setConnectTimeout(30000);

            // The socket factory must be set before connect() opens the TLS session. If the
            // certificate cannot be loaded, nothing is sent and the listener gets null.
            if (!setSSLCertificateForCheck(httpsURLConnection, certificateFileName)) {
                Log.i(TAG, "certificate not ok");
                return null;
            }
            // start post
            httpsURLConnection.connect();

            // write json string
            try {
                // A write failure is only logged; the response and status are still read
                // afterwards.
                PrintWriter out = new PrintWriter(httpsURLConnection.getOutputStream());
                out.print(message);
                out.close();
                Log.i(TAG, "message posted");
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
            // Get the response from the server
            try {
                StringBuilder responseBuilder = new StringBuilder();
                // getInputStream throws IOException for error statuses of 400 and above. The
                // response then stays empty and the parsed response code is null, while the HTTP
                // code is still read below.
                Scanner inStream = new Scanner(httpsURLConnection.getInputStream());
                while (inStream.hasNextLine()) {
                    responseBuilder.append(inStream.nextLine());
                }
                response = responseBuilder.toString();
                Log.i(TAG, "response from server after post request = " + response);
                inStream.close();
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }

            httpResponseCode = httpsURLConnection.getResponseCode();

        } catch (IOException e) {
            Log.e(TAG, "Unable to open connection to url: " + url.toString(), e);
        } finally {
            if (httpsURLConnection != null) {
                // Runs on every path, including the early return when the certificate setup fails.
                httpsURLConnection.disconnect();
            }
        }
        return new PostResponseCode(httpResponseCode, getResponseCode(response));
    }

    /**
     * Sets up the connection so that the server certificate is checked against the one stored in the assets folder.
     *
     * @param connection          URL connection to be set for ssl check.
     * @param pathToCertificate   Path and file name of the certificate to be used.
     * @return true if the certificate check was set up, false otherwise.
     */
    private boolean setSSLCertificateForCheck(final HttpsURLConnection connection, final String pathToCertificate) {

        boolean result = false;
        // Just in case you use a https url which is actually not https!
        if (!(connection instanceof HttpsURLConnection)) {
            Log.e(TAG, "Scheme is not HTTPS");
        } else {
            // If the weak reference has been cleared, no socket factory is set and the post is
            // abandoned.
            Context context = mContextReference.get();
            if (context != null) {
                SSLContext sslContext = SSLCertificateUtils.getSSLContext(pathToCertificate, context.getAssets());
                if (sslContext != null) {
                    connection.setSSLSocketFactory(sslContext.getSocketFactory());
                    result = true;
                }
            }

        }
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(PostResponseCode code) {
        // Runs on the main thread, and the listener is called even when code is null.
        if (listener != null) {
            listener.onSecureReportUploaderResponse(mIsDeviceFacts, code);
        }
    }

    /**
     * Method used to check if a network connection is available.
     *
     * @param context Context (of the invoker).
     * @return true if the network is available, false otherwise
     */
    private boolean isNetworkAvailable(final Context context) {

        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there is no active network.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Get the response code from the string received from the server
     *
     * @param response Response string received ie {"responseCode":"00","responseText":"Successful"}.
     * @return response code as String, null if the response is empty or the code has no end.
     */
    private String getResponseCode(final String response) {
        if (!response.isEmpty()) {
            final String tag = "responseCode";
            // startPos skips the tag plus two more characters. If the tag is absent, indexOf gives
            // -1, so startPos is -1 + 12 + 2 = 13. The value then runs up to the next comma or
            // closing brace after startPos, without its quotes; with neither, null is returned.
            int startPos = response.indexOf(tag) + tag.length() + 2;
            if (startPos < response.length()) {
                String[] value = response.substring(startPos).split("[,}]", 2);
                if (value.length == 2) {
                    return value[0].replace("\"", "");
                }
            }
        }
        return null;
    }

}
