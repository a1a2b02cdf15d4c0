package com.velnenor.androidapp.diagnostics.uep;

/**
 * FOTAPackage represents a firmware package.
 */
public class FOTAPackage {
    private String sourceFW;
    private String targetFW;
    private String size;
    private String url;

    /**
     * Constructor for setting source firmware, target firmware, size and url.
     * @param sourceFW Source FW
     * @param targetFW Available FW
     * @param size
     * @param url
     */
    public FOTAPackage(String sourceFW, String targetFW, String size, String url) {
        this.sourceFW = sourceFW;
        this.targetFW = targetFW;
        this.size = size;
        this.url = url;
    }

    /**
     * @return The source firmware.
     */
    public String getSourceFW() {
        return sourceFW;
    }

    /**
     * @return The target firmware.
     */
    public String getTargetFW() {
        return targetFW;
    }

    /**
     * @return Size of firmware package.
     */
    public String getSize() {
        return size;
    }

    /**
     * @return Url of firmware package.
     */
    public String getUrl() {
        return url;
    }
}
