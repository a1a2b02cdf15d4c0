package com.velnenor.androidapp.diagnostics.event;

/**
 * SystemCrashEvent is a container for all system crash information
 */
public class SystemCrashEvent {

    /**
     * These fields are package-private, so classes in this package can read and change them
     * without using the getters.
     */
    boolean mIsSystemCrash;

    long mTime;

    String mNameOfCrash;

    /**
     * Creates an instance of SystemCrashEvent.
     *
     * @param isSystemCrash whether this event is a system crash
     * @param eventTimeStamp The associate time for this event
     * @param nameOfCrash Explicit name of this event
     */

    public SystemCrashEvent(boolean isSystemCrash, long eventTimeStamp, String nameOfCrash) {

        mIsSystemCrash = isSystemCrash;
        mTime = eventTimeStamp;
        mNameOfCrash = nameOfCrash;
    }

    /**
     * Get mIsSystemCrash
     *
     * @return true for system crash
     */
    public boolean getIsSystemCrash() {
        return mIsSystemCrash;
    }

    /**
     * The time is returned exactly as passed to the constructor, with no unit conversion.
     */
    public long getTime() {
        return mTime;
    }

    public String getNameOfCrash() {
        return mNameOfCrash;
    }
}
