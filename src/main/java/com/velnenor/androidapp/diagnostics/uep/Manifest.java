package com.velnenor.androidapp.diagnostics.uep;

import java.util.List;

/**
 * Stores the enclosed data of the manifest from the UEP server.
 */
public class Manifest {
    private String expires;
    private Firmware firmware;
    private String updateInterval;
    private List<Param> params;

    /**
     * Constructor.
     * @param expires
     * @param firmware
     * @param updateInterval
     * @param params
     */
    public Manifest(String expires, Firmware firmware, String updateInterval,
            List<Param> params) {
        this.expires = expires;
        this.firmware = firmware;
        this.updateInterval = updateInterval;
        this.params = params;
    }

    /**
     * Get the date and time after which the manifest is no longer valid.
     * @return the date and time the manifest expires.
     */
    public String getExpires() {
        return expires;
    }

    /**
     * @return the firmware object.
     */
    public Firmware getFirmware() {
        return firmware;
    }

    /**
     * @return the  minimum time before the next <code>check for available FOTA packages</code> should be called.
     */
    public String getUpdateInterval() {
        return updateInterval;
    }

    /**
     * @return List of Param objects.
     */
    public List<Param> getParams() {
        return params;
    }
}
