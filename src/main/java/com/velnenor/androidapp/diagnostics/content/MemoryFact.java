package com.velnenor.androidapp.diagnostics.content;

/**
 * MemoryFact model, used for memory information
 */
public class MemoryFact {
    /**
     * Both amounts are kept as already formatted text, so nothing here can compute with them.
     */
    private String mUsedMemory;
    private String mTotalMemory;
    private double mProgress;
    private boolean mTransferDataExists;
    private int mTransferDataToSDCardVisibility;

    /**
     * Constructor
     * @param usedMemory
     *            Used memory as a formatted string
     * @param totalMemory
     *            Total memory as a formatted string
     * @param progress
     *            Progress value
     * @param transferDataExists
     *            If extra data exists, i.e. Transfer DATA
     * @param transferDataToSDCardVisibility
     *            Visible or not
     */
    public MemoryFact(String usedMemory, String totalMemory, double progress, boolean transferDataExists, int transferDataToSDCardVisibility) {
        // Values are stored without checks. Progress has no enforced range, and the visibility int
        // is handed back unchanged to whoever applies it.
        mUsedMemory = usedMemory;
        mTotalMemory = totalMemory;
        mProgress = progress;
        mTransferDataExists = transferDataExists;
        mTransferDataToSDCardVisibility = transferDataToSDCardVisibility;
    }

    /**
     * @return The used memory as a formatted string
     */
    public String getUsedMemory() {
        return mUsedMemory;
    }

    /**
     * @return The total memory as a formatted string
     */
    public String getTotalMemory() {
        return mTotalMemory;
    }

    /**
     * @return The progress as a double
     */
    public double getProgress() {
        return mProgress;
    }

    /**
     * @return if the extra data is shown, i.e. transfer data
     */
    public boolean getTransferDataExists() {
        return mTransferDataExists;
    }

    /**
     * Returns the visibility value passed to the constructor.
     */
    public int getTransferDataToSDCardVisibility(){
        return mTransferDataToSDCardVisibility;
    }

}
