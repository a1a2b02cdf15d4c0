package com.velnenor.androidapp.diagnostics.uep;

import java.util.List;

/**
 * Firmware represents available firmware.
 */
public class Firmware {
    private String id;
    private String name;
    private String version;
    private String releaseNotesUrl;
    private List<InstallableElement> installationFiles;
    private String promotion;
    private List<Param> params;

    /**
     * Base constructor for Firmware.
     * @param id
     * @param name
     * @param version
     * @param releaseNotesUrl
     * @param installationFiles
     * @param promotion
     * @param params
     */
    public Firmware(String id, String name, String version, String releaseNotesUrl,
            List<InstallableElement> installationFiles, String promotion, List<Param> params) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.releaseNotesUrl = releaseNotesUrl;
        this.installationFiles = installationFiles;
        this.promotion = promotion;
        this.params = params;
    }

    /**
     *
     * @return Id of FW
     */
    public String getId() {
        return id;
    }

    /**
     *
     * @return Name of FW
     */
    public String getName() {
        return name;
    }

    /**
     * @return Version of FW
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return url to the notes containing the release notes for the software.
     */
    public String getReleaseNotesUrl() {
        return releaseNotesUrl;
    }

    /**
     * @return List of installation files.
     */
    public List<InstallableElement> getInstallationFiles() {
        return installationFiles;
    }

    /**
     * @return The promotion.
     */
    public String getPromotion() {
        return promotion;
    }

    /**
     * @return List of parameters.
     */
    public List<Param> getParams() {
        return params;
    }
}
