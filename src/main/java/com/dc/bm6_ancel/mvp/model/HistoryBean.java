/*
 * Holds one history reading of voltage, state of charge and temperature with its time, and flags
 * readings outside temperature or voltage limits. Equality and hashing use only voltage, charge
 * and temperature. Readings at different times or for different devices with the same values
 * therefore compare equal.
 */
package com.dc.bm6_ancel.mvp.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

import app.core.TimeFormatter;

public class HistoryBean implements Serializable {

    private String mac;

    @Expose
    private float vol;
    @Expose
    private int temp;
    @Expose
    private int soc;
    @Expose
    private long time;

    /**
     * -1 means unset, and getVolt and getPower then fall back to vol and soc; the setters write
     * vol and soc, not these.
     */
    private float volt = -1f;
    private int power = -1;

    public HistoryBean(){}

    public HistoryBean(float voltage,int power,int temp) {
        this.vol = voltage;
        this.soc = power;
        this.temp = temp;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public float getVolt() {
        return volt == -1f ? vol : volt;
    }

    public void setVolt(float volt) {
        this.vol = volt;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getPower() {
        return power == -1 ? soc : power;
    }

    public void setPower(int power) {
        this.soc = power;
    }

    public long getTime() {
        return time;
    }

    public String getyyyyMMddString() {
        return TimeFormatter.formatDateChinese(time);
    }

    public String getyyyyMMString() {
        return TimeFormatter.formatYearMonthChinese(time);
    }

    public void setTime(long time) {
        this.time = time;
    }


    public boolean isTempError() {
        // A temperature over 100 counts as an error; exactly 100 does not.
        return getTemp() > 100;
    }

    public boolean isVoltageError(boolean lead) {
        // Example: 12.5 with lead false is below 13.13 and flagged; with lead true it passes.
        float baseVal = lead ? 12.3f : 13.13f;
        return getVolt() < baseVal || getVolt() > 14.7f;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        HistoryBean that = (HistoryBean) obj;
        if (getVolt() != that.getVolt()) return false;
        if (getPower() != that.getPower()) return false;
        return getTemp() == that.getTemp();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getVolt(), getPower(), getTemp());
    }

}
