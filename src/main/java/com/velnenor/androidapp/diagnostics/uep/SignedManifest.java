package com.velnenor.androidapp.diagnostics.uep;

/**
 * Class that contain SignedManifest.
 */
public class SignedManifest {
    private String imei;
    private String checksum;
    private Manifest manifest;
    private Signature signature;
    private String sessionId;

    /**
     * Constructor that sets checksum, manifest, signature and sessionId.
     * @param checksum
     * @param manifest
     * @param signature
     * @param sessionId
     */
    public SignedManifest(String checksum, Manifest manifest, Signature signature,
            String sessionId) {
        this.checksum = checksum;
        this.manifest = manifest;
        this.signature = signature;
        this.sessionId = sessionId;
    }

    /**
     * Get the check sum.
     * @return The check sum
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * Get the manifest.
     * @return The manifest
     */
    public Manifest getManifest() {
        return manifest;
    }

    /**
     * @return The signature
     */
    public Signature getSignature() {
        return signature;
    }

    /**
     * @return The session identification number
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Setting session Id.
     * @param value Session Id.
     */
    public void setSessionId(String value) {
        this.sessionId = value;
    }

    /**
     * @return The Imei number.
     */
    public String getIMEI() {
        return imei;
    }

    /**
     *
     * @param imei Imei number to set.
     */
    public void setIMEI(String imei) {
        this.imei = imei;
    }
}
