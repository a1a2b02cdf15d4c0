/*
 * Holds a fact's type and name with a list of dates stored as Long values; the list reference is
 * kept and returned as given, not copied.
 */
package com.velnenor.androidapp.diagnostics.report;

import java.util.ArrayList;

public class DetailedDeviceFactBean {
    private String type;

    private String name;

    private ArrayList<Long> dateList;

    public DetailedDeviceFactBean(String type, String name, ArrayList<Long> dateList) {
        this.type = type;
        this.name = name;
        this.dateList = dateList;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Long> getDateList() {
        return dateList;
    }

}
