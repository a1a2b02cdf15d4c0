package com.velnenor.androidapp.diagnostics.report;

/**
 * One device fact as it is posted to the server (written by Gson).
 */
public class DeviceFactBean {
    private String id;

    private String value;

    private String status;

    public DeviceFactBean(String id, String value, String status) {
        this.id = id;
        this.value = value;
        this.status = status;
    }
}
