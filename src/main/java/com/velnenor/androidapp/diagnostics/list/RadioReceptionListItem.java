package com.velnenor.androidapp.diagnostics.list;

/**
 * Class to store the properties of the radio reception
 * listitems in the data structure for the list
 */
public class RadioReceptionListItem {

    /**
     * Antenna label and signal strength are stored unchanged, with no range check.
     */
    private String mAntenna;
    private int mSignalStrength;

    public RadioReceptionListItem(String antenna, int signalStrength) {
        mAntenna = antenna;
        mSignalStrength = signalStrength;
    }

    public String getAntenna() {
        return mAntenna;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }
}
