package com.velnenor.androidapp.diagnostics.tests;

import android.content.Context;

/**
 * Contains resources used to by UI to describe the test and how to run it
 */
public class TestResources {

    // Can be used to run the test
    private String mTestClassName;

    // Descriptive texts. Can be used by the UI
    private int mTestDisplayName;
    private int mTestDescription;
    private int mTestConclusionQuestion;
    /**
     * Not set by the constructor, so false until setIsCameraPositionTablet is called.
     */
    private boolean mIsCameraPositionTablet;

    // Resource id of the test timeout in milliseconds
    private int mTestTimeout;

    protected TestResources(String testClassName, int displayName, int description,
            int conclusionQuestion, int timeout) {
        mTestClassName = testClassName;
        mTestDisplayName = displayName;
        mTestDescription = description;
        mTestConclusionQuestion = conclusionQuestion;
        mTestTimeout = timeout;
    }

    String getTestClassName() {
        return mTestClassName;
    }

    public String getTestDisplayName(Context ctx) {
        // Resolved on each call. An invalid id throws Resources.NotFoundException.
        return ctx.getString(mTestDisplayName);
    }

    public String getTestDescription(Context ctx) {
        return ctx.getString(mTestDescription);
    }

    public String getTestConclusionQuestion(Context ctx) {
        return ctx.getString(mTestConclusionQuestion);
    }

    public int getTestTimeout(Context context) {
        // Reads an integer resource holding the timeout in milliseconds.
        return context.getResources().getInteger(mTestTimeout);
    }

    public boolean getIsCameraPositionTablet(){
        return mIsCameraPositionTablet;
    }

    public void setIsCameraPositionTablet(boolean isCameraPositionTablet){
        mIsCameraPositionTablet = isCameraPositionTablet ;
    }

}
