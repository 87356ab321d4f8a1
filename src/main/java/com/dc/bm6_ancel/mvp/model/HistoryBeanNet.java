/*
 * Holds one device's history record as received over the network, with its chart points kept as a
 * JSON string in chartData. getList decodes that string into HistoryBean entries on each call. The
 * other fields are read and written only through plain getters and setters.
 */
package com.dc.bm6_ancel.mvp.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import app.core.BatteryUtils;

public class HistoryBeanNet implements Serializable {
    private int seq;
    private String mac;
    private String chartData;
    private String deviceName;
    private String userId;
    private String recordDate;

    public String getChartData() {
        return chartData;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Parses chartData with a new Gson on every call, so each call returns a fresh list. Returns
     * null rather than an empty list when chartData is null or empty, so callers must null-check.
     */
    public List<HistoryBean> getList() {
        if (!TextUtils.isEmpty(getChartData())) {
            return new Gson().fromJson(getChartData(), new TypeToken<List<HistoryBean>>() {
            }.getType());
        } else {
            return null;
        }
	}

	/**
	 * Returns the mac through BatteryUtils.formatMacAddress, while setMac stores the raw value, so
	 * a set followed by a get need not round-trip.
	 */
	public String getMac() {
		return BatteryUtils.formatMacAddress(mac);
	}

	public String getRecordDate() {
		return recordDate;
	}

	public int getSeq() {
		return seq;
	}

	public String getUserId() {
		return userId;
	}

	public void setChartData(String chartData) {
		this.chartData = chartData;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
