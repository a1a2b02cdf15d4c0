package com.velnenor.androidapp.diagnostics.content;

/**
 * DeviceSummaryFact model, used for My device fragment
 */
public class DeviceSummaryFact {
    /**
     * Fields are set only in the constructor, and the class has no setters.
     */
    private String mCommercialNameAndModel;
    private String mImeiNumber;
    private String mIdidNumber;
    private String mCapacity;
    private String mData;

    /**
     * Constructor
     * @param commercialNameAndModel
     *            Commercial name and model
     * @param imeiNumber
     *            IMEI_NUMBER
     * @param ididNumber
     *            IDID_NUMBER
     * @param capacity
     *            The capacity
     * @param data
     *            The data
     */
    public DeviceSummaryFact(String commercialNameAndModel, String imeiNumber, String ididNumber, String capacity, String data) {
        // All five arguments are Strings stored as given, so callers must keep the order name,
        // IMEI, IDID, capacity, data. A swap still compiles. Nulls are kept and returned.
        mCommercialNameAndModel = commercialNameAndModel;
        mImeiNumber = imeiNumber;
        mIdidNumber = ididNumber;
        mCapacity = capacity;
        mData = data;
    }

    /**
     * @return The Commercial name and model
     */
    public String getCommercialNameAndModel() {
        return mCommercialNameAndModel;
    }

    /**
     * @return IMEI Number
     */
    public String getImeiNumber() {
        return mImeiNumber;
    }

    /**
     * @return The capacity
     */
    public String getCapacity() {
        return mCapacity;
    }

    /**
     * @return The data
     */
    public String getData() {
        return mData;
    }

    /**
     * @return IDID number
     */
    public String getIdidNumber() {
        return mIdidNumber;
    }
}
