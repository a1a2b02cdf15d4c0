package com.velnenor.androidapp.diagnostics.report;

/**
 * Holds the Http response code and the response code returned by the server
 * for a post request.
 */
public class PostResponseCode {

    private int mHttpPostCode;

    private String mResponseCode;

    public PostResponseCode(int httpPostCode, String responseCode) {
        super();
        this.mHttpPostCode = httpPostCode;
        this.mResponseCode = responseCode;
    }

    /**
     * Retrieves the Http Post Code.
     */
    public int getHttpPostCode() {
        return mHttpPostCode;
    }

    /**
     * Retrieves the Response Code response by the server.
     */
    public String getResponseCode() {
        return mResponseCode;
    }

}
