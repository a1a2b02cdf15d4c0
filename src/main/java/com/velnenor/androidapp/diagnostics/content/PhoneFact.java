package com.velnenor.androidapp.diagnostics.content;

/**
 * PhoneFact model, used for information in scan phone
 */
public class PhoneFact {
    private int mItemType = 1;
    /**
     * Set only by the section constructor. Facts built with the other constructors return null
     * here.
     */
    private String mCategory;

    /**
     * Final and set by every constructor. Sections use an empty string.
     */
    private final String mLabel;
    private String mIdentifier;
    private String mValue;
    private int mStatus;
    private boolean mClickable;
    private boolean mCanBeSent;

    private ValueUpdatedHandler mUpdatedHandler;

    private boolean mShowCollectionTime;
    private boolean mSingleLine = false;


    /**
     * These defaults remain for facts built with a single value, so their used and total values
     * read as empty strings and their progress as 0.
     */
    private String mUsedValue = "";
    private String mTotalValue = "";
    private int mProgress = 0;

    private String mNonFormattedValue;

    /**
     * Simple constructor, used for sections
     * @param itemType
     *            itemType It can be 0-3
     * @param category
     *            Category
     */
    public PhoneFact(int itemType, String category) {
        // A section has an empty label and identifier, a null value and non-formatted value,
        // status 0, and cannot be sent.
        mItemType = itemType;
        mCategory = category;
        mLabel = "";
        mClickable = false;
        mIdentifier = "";
        mShowCollectionTime = false;
        mCanBeSent = false;
    }
    /**
     * Constructor
     * @param itemType
     *            It can be 0-3
     * @param label
     *            Label
     * @param identifier
     *            Identifier e.g. software
     * @param usedValue
     *            Used value
     * @param totalValue
     *            Total value
     * @param progress
     *            Progress value
     * @param nonFormattedValue
     *            Non formatted value
     * @param status
     *            Status for color and icon(top right corner)
     * @param canBeSent
     *            to indicate if can be sent or not
     */
    public PhoneFact(int itemType, String label, String identifier,
            String usedValue, String totalValue, int progress,
            String nonFormattedValue, int status, boolean canBeSent) {
        // A used/total fact has a null value and neither shows collection time nor is single-line.
        mItemType = itemType;
        mLabel = label;
        mIdentifier = identifier;
        mUsedValue = usedValue;
        mTotalValue = totalValue;
        mProgress = progress;
        mNonFormattedValue = nonFormattedValue;
        mStatus = status;
        mClickable = false;
        mCanBeSent = canBeSent;
    }

    /**
     * Constructor
     * @param itemType
     *            itemType It can be 0-3
     * @param label
     *            Label
     * @param identifier
     *            Identifier e.g. software
     * @param value
     *            Value
     * @param nonFormattedValue
     *            Non formatted value
     * @param status
     *            Status for color and icon(top right corner)
     * @param singleLine
     *            If on one line only
     * @param canBeSent
     *            to indicate if can be sent or not
     */
    public PhoneFact(int itemType, String label, String identifier,
            String value, String nonFormattedValue, int status,
            boolean showCollectionTime, boolean singleLine, boolean canBeSent) {
        mItemType = itemType;
        mLabel = label;
        mIdentifier = identifier;
        mValue = value;
        mNonFormattedValue = nonFormattedValue;
        mStatus = status;
        mClickable = false;
        mShowCollectionTime = showCollectionTime;
        mSingleLine = singleLine;
        mCanBeSent = canBeSent;
    }

    /**
     * Constructor
     * @param itemType
     *            It can be 0-3
     * @param label
     *            Label
     * @param identifier
     *            Identifier e.g. software
     * @param value
     *            Value
     * @param nonFormattedValue
     *            Non formatted value
     * @param singleLine
     *            If on one line only
     * @param canBeSent
     *            to indicate if can be sent or not
     */
    public PhoneFact(int itemType, String label, String identifier,
            String value, String nonFormattedValue,
            boolean showCollectionTime, boolean singleLine, boolean canBeSent) {
        // This form fixes the status at 3. Use the overload with a status argument to choose
        // another.
        mItemType = itemType;
        mLabel = label;
        mIdentifier = identifier;
        mValue = value;
        mNonFormattedValue = nonFormattedValue;
        mStatus = 3;
        mClickable = false;
        mShowCollectionTime = showCollectionTime;
        mSingleLine = singleLine;
        mCanBeSent = canBeSent;
    }

    /**
     * @return The item type and can be 0-3
     */
    public int getItemType() {
        return mItemType;
    }

    /**
     * @return The category and it's not null in case of section
     */
    public String getCategory() {
        return mCategory;
    }
    /**
     * @return The label
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * @return The identifier
     */
    public String getIdentifier() {
        return mIdentifier;
    }
    /**
     * @return The value
     */
    public String getValue() {
        return mValue;
    }
    /**
     * @return The used value
     */
    public String getUsedValue() {
        return mUsedValue;
    }
    /**
     * @return The total value
     */
    public String getTotalValue() {
        return mTotalValue;
    }
    /**
     * @return The progress value
     */
    public int getProgress() {
        return mProgress;
    }
    /**
     * @return nonFormattedValue
     */
    public String getNonFormattedValue() {
        return mNonFormattedValue;
    }
    /**
     * @return The status
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * Set value
     * @param value
     *            including the current value
     */
    public void setValue(String value) {
        // A null value is ignored and the handler is not called. Otherwise the handler runs after
        // the value is stored, on the calling thread, even when the value did not change.
        if (value != null) {
            mValue = value;
            if (mUpdatedHandler != null) {
                mUpdatedHandler.onValueUpdated();
            }
        }
    }
    /**
     * Set clickable
     * @param clickable
     *            true if clickable
     */
    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    /**
     * If clickable,return true.
     * @return true if clickable
     */
    public boolean isClickable() {
        return mClickable;
    }

    /**
     * @return true if should show collection time
     */
    public boolean showCollectionTime() {
        return mShowCollectionTime;
    }

    /**
     * @return mSingleLine
     */
    public boolean isSingleLine() {
        return mSingleLine;
    }

    public boolean getCanBeSent() {
        return mCanBeSent;
    }

    /**
     * Sets the handler that is to receive a callback each time the
     * value of this fact is updated.
     *
     * @param handler the handler to notify, or null for none.
     */
    public void setUpdatedHandler(ValueUpdatedHandler handler) {
        // Only one handler is kept, and setting a new one replaces the previous one.
        mUpdatedHandler = handler;
    }

    /**
     * A callback handler for receiving updates when a fact of this type
     * has been updated.
     */
    public interface ValueUpdatedHandler {
        void onValueUpdated();
    };
}
