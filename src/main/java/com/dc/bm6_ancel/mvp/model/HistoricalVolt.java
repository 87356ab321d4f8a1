/*
 * Holds one historical voltage sample for a device: a type code, voltage, time, a minimum crank
 * voltage and an optional preformatted time string.
 */
package com.dc.bm6_ancel.mvp.model;

import app.core.TimeFormatter;

public class HistoricalVolt {
    private String mac;
    private int type;
    private float voltage;
    private long time;
    private String strTime;

    private float minCrankVolt;

    public String getMac() {
        return mac;
    }

    public int getType() {
        return type;
    }

    public float getVoltage() {
        return voltage;
    }

    public long getTime() {
        return time;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public void setTime(long time) {
        this.time = time;
    }


    /**
     * strTime is stored separately and is not derived from time; getTimeStr and getyyyyMMddTime
     * format time instead.
     */
    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public String getTimeStr(){
        return TimeFormatter.formatYearMonthChinese(time);
    }
    public String getyyyyMMddTime(){
        // Formats time with TimeFormatter.formatDate, whereas getTimeStr uses the year-month form.
        return TimeFormatter.formatDate(time);
    }

    public float getMinCrankVolt() {
        return minCrankVolt;
    }

    public void setMinCrankVolt(float minCrankVolt) {
        this.minCrankVolt = minCrankVolt;
    }
}
