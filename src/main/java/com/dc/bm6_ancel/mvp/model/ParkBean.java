/*
 * Holds a parking record for a user's device: parked position, park time and image, clock switch,
 * timestamp and token, and several flags stored as strings. The same latitude and longitude are
 * read as either a Google Maps LatLng or an AMap LatLng. Both readers and hasLocation treat the
 * exact point 0,0 as having no location.
 */
package com.dc.bm6_ancel.mvp.model;

import com.google.android.gms.maps.model.LatLng;

public class ParkBean {
	private String clockSwitch;
	private long clockTimestamp;
	private String clockToken;

    private String hasPush;
	private String hasStop;
	private String mac;
	/**
	 * 是否国内地址
	 */
	private String isCn;
	private double latitude;
	private double longitude;
	private String osType;
	private String parkId;
	private long parkTimestamp;
	private String parkImg;
	private int userId;

	public String getClockSwitch() {
		return clockSwitch;
	}

	public long getClockTimestamp() {
		return clockTimestamp;
	}

	public String getClockToken() {
		return clockToken;
	}

    /**
     * Returns null only when both coordinates are exactly 0, so callers check for null or call
     * hasLocation first. A point with just one coordinate at 0 is still returned.
     */
    public LatLng getGoogleLatLng() {
        if (latitude == 0 && longitude == 0) {
            return null;
        } else {
            return new LatLng(latitude, longitude);
        }
    }

    public String getHasPush() {
		return hasPush;
	}

	public String getHasStop() {
		return hasStop;
	}

	public String getIsCn() {
		return isCn;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMac() {
		return mac;
	}


    /**
     * Follows the same rule as getGoogleLatLng but builds the AMap LatLng type. The stored
     * coordinates are passed in as they are, with no conversion.
     */
    public com.amap.api.maps.model.LatLng getMapsLatLng() {
        if (latitude == 0 && longitude == 0) {
            return null;
        } else {
            return new com.amap.api.maps.model.LatLng(latitude, longitude);
        }
    }

    public String getOsType() {
		return osType;
	}

	public String getParkId() {
		return parkId;
	}

	public String getParkImg() {
		return parkImg;
	}

	public long getParkTimestamp() {
		return parkTimestamp;
	}

	public int getUserId() {
		return userId;
	}

    /**
     * True unless both coordinates are 0, the exact inverse of the null case in the two LatLng
     * getters.
     */
    public boolean hasLocation() {
        return latitude != 0 || longitude != 0;
    }

	/**
	 * Open only when clockSwitch is "1", ignoring case, and clockTimestamp is still in the future.
	 * For example, switch "1" with a timestamp 1000 ms in the past gives 1000 ms ago minus now,
	 * which is below 0, so it returns false.
	 */
	public boolean isSwitchOpen() {
		return "1".equalsIgnoreCase(clockSwitch) && (clockTimestamp - System.currentTimeMillis()) > 0;
	}

	public void setClockSwitch(String clockSwitch) {
		this.clockSwitch = clockSwitch;
	}

	public void setClockTimestamp(long clockTimestamp) {
		this.clockTimestamp = clockTimestamp;
	}

	public void setClockToken(String clockToken) {
		this.clockToken = clockToken;
	}

	public void setHasPush(String hasPush) {
		this.hasPush = hasPush;
	}

	public void setHasStop(String hasStop) {
		this.hasStop = hasStop;
	}

	public void setIsCn(String isCn) {
		this.isCn = isCn;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setParkId(String parkId) {
		this.parkId = parkId;
	}

	public void setParkImg(String parkImg) {
		this.parkImg = parkImg;
	}

	public void setParkTimestamp(long parkTimestamp) {
		this.parkTimestamp = parkTimestamp;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
