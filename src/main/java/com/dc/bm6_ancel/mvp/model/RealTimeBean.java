/*
 * Carries one real-time reading from a device: volt, power, temp, status, the rapidAcce and
 * rapidDece counts, testTime and a list of BUPoint chart points. The fields are public and also
 * have getters and setters. ShowBean.SyncBean.getReal writes them directly, then compares and
 * stores the result in RealTimeRecordStore.
 */
package com.dc.bm6_ancel.mvp.model;

import java.io.Serializable;
import java.util.List;

import app.core.BatteryUtils;

public class RealTimeBean implements Serializable {

    public List<BUPoint> buPointList;

    /**
     * Set true by SyncBean.getReal just before it saves a record built from synced data.
     */
    public boolean isUpload;

    public String mac;

    /**
     * SyncBean.getReal fills power from the sync soc value.
     */
    public int power;

    public int rapidAcce;

    public int rapidDece;

    public int status;

    public int temp;

    /**
     * SyncBean.getReal compares testTime with the stored record's to keep the newer one, and fills
     * it from syncTimestamp.
     */
    public long testTime;

    public float volt;

    public List<BUPoint> getBuPointList() {
        return buPointList;
    }

    /**
     * The getter returns mac through BatteryUtils.formatMacAddress while the public field keeps
     * the value as set, so reading the field directly and calling getMac can differ.
     */
    public String getMac() {
        return BatteryUtils.formatMacAddress(mac);
    }

    public int getPower() {
        return power;
    }

    public int getRapidAcce() {
        return rapidAcce;
    }

    public int getRapidDece() {
        return rapidDece;
    }

    public int getStatus() {
        return status;
    }

    public int getTemp() {
        return temp;
    }

    public long getTestTime() {
        return testTime;
    }

    public float getVolt() {
        return volt;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setBuPointList(List<BUPoint> buPointList) {
        this.buPointList = buPointList;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setRapidAcce(int rapidAcce) {
        this.rapidAcce = rapidAcce;
    }

    public void setRapidDece(int rapidDece) {
        this.rapidDece = rapidDece;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setTestTime(long testTime) {
        this.testTime = testTime;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public void setVolt(float volt) {
        this.volt = volt;
    }
}
