package com.velnenor.androidapp.diagnostics.uep;

/**
 * Has the strings that are used for UEP requests.
 */
public class UEPConstants {

    // Parameters for url request according to UEP specification
    public static final String MODEL = "model";
    public static final String SW_ID = "sw-id";
    public static final String SW_REVISION = "sw-revision";
    public static final String CUST_ID = "cust-id";
    public static final String CUST_REVISION = "cust-revision";
    public static final String ACTIVE_CUST_ID = "active-cust-id";
    public static final String ACTIVE_CUST_REVISION = "active-cust-revision";
    public static final String FS_REVISION = "fs-revision";
    public static final String FS_VARIANT = "fs-variant";
    public static final String SW_TYPE = "sw-type";
    public static final String MCC = "mcc";
    public static final String MNC = "mnc";
    public static final String SP = "sp";
    public static final String CMCC = "cmcc";
    public static final String CMNC = "cmnc";
    public static final String LANG = "lang";
    public static final String RN_FORMAT = "rnFormat";
    public static final String CONTENT = "content";
    public static final String CLIENT_CERT_ID = "clientCertId";
    public static final String CLIENT_CERT_TYPE = "clientCertType";
    public static final String TAC = "tac";
    public static final String GROUP = "group";
    public static final String PROTOCOL_REVISION = "protocolRevision";
    public static final String IS_ROOTED = "isRooted";
    public static final String CHANNEL_TYPE = "channelType";

    public static final String IMEI = "IMEI";

    /**
     * The default url to the UEP server from which the client requests information about
     * available updates.
     */
    public static final String DEFAULT_URL = "http://update.vendor.example/signedManifest.jsp";
    /**
     * System property that, when set, replaces DEFAULT_URL (e.g. a UEP server on this machine).
     */
    public static final String URL_PROPERTY = "diagnostics.uep.url";
    /**
     * The default url of the UEP server that handles UEP registration and download tracking.
     */
    public static final String TRACKING_REQUEST_DEFAULT_URL =
            "http://update.vendor.example/ueptracking";

    /**
     * Version of UEP specification.
     */
    public static final String PROTOCOL_REVISION_VALUE = "2.0";
}
