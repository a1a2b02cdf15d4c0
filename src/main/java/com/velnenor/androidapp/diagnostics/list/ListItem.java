package com.velnenor.androidapp.diagnostics.list;

/**
 * Class to store the properties of the listitems in the data structure
 * for the list
 */
public class ListItem {

    /**
     * Headline and value are stored as given, null included.
     */
    private String mHeadline;
    private String mValue;

    public ListItem(String headline, String value) {
        mHeadline = headline;
        mValue = value;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getValue() {
        return mValue;
    }
}
