/*
 * Collects device facts for one IMEI: simple facts go in one list and detailed facts in another.
 * Each list is created on its first add, so both getters return null until something is added.
 */
package com.velnenor.androidapp.diagnostics.report;

import java.util.ArrayList;

public class DeviceFactListBean {
    private String imei;

    private ArrayList<DeviceFactBean> list;

    private ArrayList<DetailedDeviceFactBean> detailedDeviceFacts;

    public DeviceFactListBean(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    public ArrayList<DeviceFactBean> getList() {
        return list;
    }

    /**
     * Replaces the list outright; later addFact calls append to the list passed here.
     */
    public void setList(ArrayList<DeviceFactBean> list) {
        this.list = list;
    }

    public void addFact(DeviceFactBean fact) {
        if (list == null) {
            list = new ArrayList<DeviceFactBean>();
        }
        list.add(fact);
    }

    public ArrayList<DetailedDeviceFactBean> getDetailedDeviceFacts() {
        return detailedDeviceFacts;
    }

    public void addDetailedDeviceFactsList(ArrayList<DetailedDeviceFactBean> detailedDeviceFacts) {
        // A null argument is ignored; otherwise its items are appended to this bean's own list, so
        // later changes to the argument do not show here.
        if (detailedDeviceFacts != null) {
            if (this.detailedDeviceFacts == null) {
                this.detailedDeviceFacts = new ArrayList<DetailedDeviceFactBean>();
            }
            this.detailedDeviceFacts.addAll(detailedDeviceFacts);
        }
    }
}
