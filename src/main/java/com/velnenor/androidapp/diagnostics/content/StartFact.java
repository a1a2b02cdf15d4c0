package com.velnenor.androidapp.diagnostics.content;

/**
 * StartFact model, used for the first screen, My device
 *
 * Contains a DeviceSummaryFact or SoftwareUpdate or PhoneFact or MemoryFact
 */
public class StartFact {
    /**
     * Each constructor fills exactly one of these four, so the getters for the other three return
     * null.
     */
    private PhoneFact mPhoneFact;
    private DeviceSummaryFact mDeviceSummaryFact;
    private SoftwareAvailableFact mSoftwareUpdate;
    private MemoryFact mMemoryFact;

    private int mItemType = 1;
    private boolean mClickable;

    /**
     * Constuctor
     * @param itemType
     *            itemType can be 0-3
     * @param deviceSummaryFact
     *            DeviceSummaryFact
     */
    public StartFact(int itemType, DeviceSummaryFact deviceSummaryFact) {
        mItemType = itemType;
        mDeviceSummaryFact = deviceSummaryFact;
        mClickable = false;
    }

    /**
     * Constructor
     * @param itemType
     *            itemType can be 0-3
     * @param memoryFact
     *            MemoryFact
     */
    public StartFact(int itemType, MemoryFact memoryFact) {
        // Memory and software-update entries start out not clickable until setClickable is called.
        mItemType = itemType;
        mMemoryFact = memoryFact;
    }

    /**
     * Constructor
     * @param itemType
     *            itemType can be 0-3
     * @param phoneFact
     *            PhoneFact
     */
    public StartFact(int itemType, PhoneFact phoneFact) {
        mItemType = itemType;
        mPhoneFact = phoneFact;
        // Clickability is copied once here, so later setClickable calls on the PhoneFact are not
        // reflected. phoneFact must not be null.
        mClickable = mPhoneFact.isClickable();
    }

    /**
     * Constructor
     * @param itemType
     *            itemType can be 0-3
     * @param softwareUpdate
     *            SoftwareAvailableFact
     */
    public StartFact(int itemType, SoftwareAvailableFact softwareUpdate) {
        mItemType = itemType;
        mSoftwareUpdate = softwareUpdate;
    }

    /**
     * @return itemType
     */
    public int getItemType() {
        return mItemType;
    }

    /**
     * Set clickable
     * @param clickable
     *            boolean
     */
    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    /**
     * @return true or false
     */
    public boolean isClickable() {
        return mClickable;
    }

    /**
     * @return phonefact
     */
    public PhoneFact getPhoneFact() {
        return mPhoneFact;
    }

    /**
     * @return deviceSummaryFact
     */
    public DeviceSummaryFact getDeviceSummaryFact() {
        return mDeviceSummaryFact;
    }

    /**
     * @return softwareUpdate
     */
    public SoftwareAvailableFact getSoftwareUpdate() {
        return mSoftwareUpdate;
    }

    /**
     * @return memoryFact
     */
    public MemoryFact getMemoryFact() {
        return mMemoryFact;
    }
}
