package com.velnenor.androidapp.diagnostics.content;

/**
 * SoftwareAvailableFact model, used for getting info about possible FW upgrade
 */
public class SoftwareAvailableFact {
    private int mUpdateCenterExists;
    private int mStatus;

    /**
     * Constructor
     * @param updateCenterExist
     *            Update Center Exists or not
     * @param status
     *            The status
     */
    public SoftwareAvailableFact(int updateCenterExist, int status) {
        // Both ints are stored as given, with no range check.
        mUpdateCenterExists = updateCenterExist;
        mStatus = status;
    }

    /**
     * @return mUpdateCenterExists
     */
    public int getUpdateCenterExists() {
        return mUpdateCenterExists;
    }

    /**
     * @return mStatus
     */
    public int getStatus() {
        return mStatus;
    }

}
