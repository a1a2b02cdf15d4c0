package com.velnenor.androidapp.diagnostics.event;

import java.util.ArrayList;

/**
 * ApplicationTimeEvent contains an ArrayList of Long that are times when a ApplicationCrash event happened.
 * It also contains a status for grouping different package-specific crashes as well as saving the name of the actual package
 */
public class ApplicationTimeEvent {

    private ArrayList<Long> mTimeList = new ArrayList<Long>();
    private int mStatus;
    private String mPackageName;

    /**
     * Creates an instance of ApplicationTimeEvent.
     *
     * @param eventTime the time of the application event.
     */
    public ApplicationTimeEvent(Long eventTime) {
        mTimeList.add(eventTime);
        // The status starts at 3 and stays there until setStatus is called.
        mStatus = 3;
        mPackageName = "";
    }

    /**
     * Add another crash event with same package name in the list (sorted, newest first)
     *
     * @param eventTime the time of the application event.
     */
    public void addTime(Long eventTime) {
        // The list stays sorted newest first. The new time goes in front of the first entry that
        // is not newer. Example: adding 30 to [50, 30, 10] stops at index 1 (30 <= 30), giving
        // [50, 30, 30, 10]. An equal time goes ahead of existing ones.
        int pos = 0;
        // The list always holds at least the constructor's time, so a null eventTime throws
        // NullPointerException when unboxed for this comparison.
        for (long time : mTimeList) {
            if (time <= eventTime) {
                break;
            }
            pos++;
        }
        mTimeList.add(pos, eventTime);
    }

    /**
     * Return the number of times for a specific package
     *
     * @return the number of times in list
     */
    public int getNbrOfTimes() {
        return mTimeList.size();
    }

    /**
     * Getter for ArrayList of time
     *
     * @return ArrayList of Long that are times
     */
    public ArrayList<Long> getTimeList() {
        // This is the live list, not a copy, so callers that modify it change this event and can
        // break the newest-first order.
        return mTimeList;
    }

    /**
     * Get status of the application crash event
     *
     * @return integer status value
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * Set status of the application crash event
     *
     * @param status integer status value
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Set name of the package of this event
     *
     * @param packageName name of package
     */
    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    /**
     * Get name of the package of this event
     *
     * @return The package name
     */
    public String getPackageName() {
        return mPackageName;
    }


}
