package com.dc.bm6_ancel.mvp.model;

import app.core.BatteryUtils;

/**
 * The history status of one device on one day (recordDate "yyyy-MM-dd"): 1 when a temperature or
 * voltage reading of that day was out of range, else 0.
 */
public class DayItemStatus {
    private int batteryTempStatus;
    private int batteryVolStatus;
    private String recordDate;
    private String mac;

    public DayItemStatus() {
    }

    public DayItemStatus(int batteryTempStatus, int batteryVolStatus, String recordDate, String mac) {
        this.batteryTempStatus = batteryTempStatus;
        this.batteryVolStatus = batteryVolStatus;
        this.recordDate = recordDate;
        this.mac = mac;
    }

    public int getBatteryTempStatus() {
        return batteryTempStatus;
    }

    public int getBatteryVolStatus() {
        return batteryVolStatus;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getMac() {
        return BatteryUtils.formatMacAddress(mac);
    }
}
