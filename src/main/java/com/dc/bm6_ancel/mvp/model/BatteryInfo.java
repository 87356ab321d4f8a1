/*
 * Holds one battery monitor's record: identity and firmware, location, the latest real-time
 * reading, fuel settings and a per-device voltage table. Either setRealTimeBean overload refreshes
 * the real-time fields. Both accept only readings whose testTime is not earlier than
 * syncTimestamp, then advance syncTimestamp, so older readings never overwrite newer ones. Chart
 * points and the voltage table are kept as JSON strings and parsed with Gson on each read. equals
 * and hashCode go by the formatted MAC, ignoring letter case.
 */
package com.dc.bm6_ancel.mvp.model;

import app.trip.RealTimeRecordStore;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.core.BatteryUtils;

public class BatteryInfo implements Serializable {

    private String firmwareType;
    private String firmwareVersion;
    private String deviceName;
    private double longitude;
    private double latitude;

    /**
     * Raw MAC as stored; setMac strips colons, but the one-argument constructor and direct writes
     * keep the value as given.
     */
    public String mac;
    /**
     * Test time of the last applied real-time reading; it starts at 0, so the first reading with a
     * testTime of 0 or more is accepted.
     */
    private long syncTimestamp;

    //实时
    private float voltage;
    private int temp;
    private int soc;
    private int status;
    private String chartData;

    private int socType;

    private float fuelPrice;
    private float avgFuel;

    private int seq;
    private long gpsTimestamp;

    private boolean checked;

    private int type = 1;
    private int userId;
    /**
     * JSON array of floats; see getList for the order it is read back in.
     */
    private String socVoltages;
    private int leadType;

    public String getFirmwareType() {
        return firmwareType;
    }

    public void setFirmwareType(String firmwareType) {
        this.firmwareType = firmwareType;
    }

    public char getFirmwareTypeChar() {
        // An empty or null firmware type reads as 'A'; otherwise only the first character counts,
        // so "B2" gives 'B'.
        return TextUtils.isEmpty(firmwareType) ? 'A' : firmwareType.charAt(0);
    }

    public float getFirmwareVersionFloat() {
        // Empty or null gives 0; a non-numeric value such as "v1.2" makes Float.parseFloat throw
        // NumberFormatException.
        return TextUtils.isEmpty(firmwareVersion) ? 0 : Float.parseFloat(firmwareVersion);
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getSoc() {
        return soc;
    }

    public void setSoc(int soc) {
        this.soc = soc;
    }

    public long getTestTime() {
        return syncTimestamp;
    }

    public String getMac() {
        // Passes the stored MAC through BatteryUtils.formatMacAddress; equals, hashCode and the
        // cache lookup in setRealTimeBean all use this form.
        return BatteryUtils.formatMacAddress(mac);
    }


    public BatteryInfo() {
    }

    public BatteryInfo(String mac) {
        this.mac = mac;
    }

    public String getNickName() {
        return deviceName;
    }

    public void setNickName(String nickName) {
        this.deviceName = nickName;
    }

    public int getSocType() {
        return socType;
    }

    public void setSocType(int socType) {
        this.socType = socType;
    }

    public float getFuelPrice() {
        return fuelPrice;
    }

    public void setFuelPrice(float fuelPrice) {
        this.fuelPrice = fuelPrice;
    }

    public float getAvgFuel() {
        return avgFuel;
    }

    public void setAvgFuel(float avgFuel) {
        this.avgFuel = avgFuel;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public long getGpsTimestamp() {
        return gpsTimestamp;
    }

    public void setGpsTimestamp(long gpsTimestamp) {
        this.gpsTimestamp = gpsTimestamp;
    }

    /**
     * Colons are removed from non-empty input, so "AA:BB:CC" is stored as "AABBCC"; null and empty
     * values are stored unchanged.
     */
    public void setMac(String mac) {
        //去掉冒号
        if (!TextUtils.isEmpty(mac))
            this.mac = mac.replaceAll(":", "");
        else
            this.mac = mac;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<BUPoint> getChartData() {
        if (!TextUtils.isEmpty(chartData)) {
            // Parses chartData again on each call and returns a new list; empty or null chartData
            // gives null, not an empty list.
            return new Gson().fromJson(chartData, new TypeToken<List<BUPoint>>() {
            }.getType());
        }
        return null;
    }

    public void setChartData(String chartData) {
        this.chartData = chartData;
    }

    public void setSyncTimestamp(long syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSocVoltages() {
        return socVoltages;
    }

    public void setSocVoltages(String socVoltages) {
        this.socVoltages = socVoltages;
    }

    public void setList(List<Float> list) {
        this.socVoltages = new Gson().toJson(list);
    }

    public List<Float> getList() {
        // Empty storage or an empty JSON array falls back to the default table.
        if (TextUtils.isEmpty(socVoltages) || "[]".equalsIgnoreCase(socVoltages))
            return getDefaultList();
        List<Float> list = new Gson().fromJson(socVoltages, new TypeToken<List<Float>>() {
        }.getType());
        // Reverses the parsed order, so setList([12.9, 12.8]) reads back as [12.8, 12.9].
        Collections.reverse(list);
        return list;
    }

    public List<Float> getDefaultList() {
        // Eleven values from 12.9 down to 11.9 in 0.1 steps, returned without reversing;
        // Arrays.asList gives a fixed-size list, so add or remove on it throws
        // UnsupportedOperationException.
        List<Float> list = Arrays.asList(12.9f, 12.8f, 12.7f, 12.6f
                , 12.5f, 12.4f, 12.3f, 12.2f, 12.1f, 12.0f, 11.9f);
        return list;
    }

    public int getLeadType() {
        return leadType;
    }

    public void setLeadType(int leadType) {
        this.leadType = leadType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        BatteryInfo that = (BatteryInfo) obj;
        // Compares formatted MACs ignoring case, so two records for the same device are equal
        // whatever else differs.
        return getMac().equalsIgnoreCase(that.getMac());
    }

    @Override
    public int hashCode() {
        String m = getMac();
        // Upper-cases with Locale.ROOT so MACs that differ only in letter case hash alike.
        return m == null ? 0 : m.toUpperCase(Locale.ROOT).hashCode();
    }

    public void setRealTimeBean(ShowBean bean) {
        // With no ShowBean or no sync section the record stays unchanged.
        if (bean == null || bean.getSync() == null)
            return;
        RealTimeBean realTimeBean = bean.getSync().getReal();
        // An equal testTime still applies, so the same reading can be applied again; an older one
        // is ignored. syncTimestamp is set last, after the other fields.
        if (realTimeBean != null && realTimeBean.testTime >= syncTimestamp) {
            setVoltage(realTimeBean.volt);
            setTemp(realTimeBean.temp);
            setSoc(realTimeBean.power);
            setStatus(realTimeBean.status);
            setChartData(new Gson().toJson(realTimeBean.buPointList));
            setSyncTimestamp(realTimeBean.testTime);
        }
    }

    public void setRealTimeBean() {
        //用缓存的实时数据更新，只在其不早于上次同步时间时
        RealTimeBean realTimeBean = RealTimeRecordStore.getInstance().getRealTimeBean(getMac());
        // Same acceptance rule as the ShowBean overload; the cache is looked up by the formatted
        // MAC from getMac.
        if (realTimeBean != null && realTimeBean.testTime >= syncTimestamp) {
            setVoltage(realTimeBean.volt);
            setTemp(realTimeBean.temp);
            setSoc(realTimeBean.power);
            setStatus(realTimeBean.status);
            setChartData(new Gson().toJson(realTimeBean.buPointList));
            setSyncTimestamp(realTimeBean.testTime);
        }
    }

}
