/*
 * Holds one locally saved trip: start and end time, coordinates and addresses, fees, mileage,
 * speed counters, purpose, upload flag and the GPS track kept as a JSON string. Apart from getters
 * and setters, a few methods compute values on read. getDriveTime subtracts the two timestamps.
 * getLatLngList parses gpsData on every call, and getGoogleList and getAmapList turn that parsed
 * list into point lists for two map libraries. getStartLatLng and getEndLatLng pick raw or
 * converted coordinates through BatteryUtils. Because it is Serializable, every field, including
 * gpsData, travels with the object.
 */
package com.dc.bm6_ancel.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.dc.bm6_ancel.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.BatteryUtils;
import app.core.TimeFormatter;

/**
 * 保存本地行程
 */
public class TravelBean implements Serializable {
  /**
   * Stored exactly as passed to setMac; only getMac runs it through BatteryUtils.formatMacAddress.
   */
  private String mac;

  private int duration;

  /**
   * Like the other String fields given "" here, a fresh bean returns an empty string rather than
   * null until a setter stores null.
   */
  private String endAddress = "";

  /**
   * A value of exactly 0 makes getEndLatLng return null, so 0 cannot mark a real position on the
   * equator or prime meridian.
   */
  private double endLatitude;

  private double endLongitude;

  private long endTimestamp;

  private float fuelFee;

  /**
   * JSON array text read by getLatLngList; an empty string means the trip has no track points.
   */
  private String gpsData = "";

  private String isCn = "0";

  private String osType = "1";

  private float mileage;

  private float parkingRate;

  private int purpose;

  private String remarks = "";

  private float roadToll;

  private int speedDown;

  private int speedUp;

  private String startAddress = "";

  private String staticImg = "";

  private double startLatitude;

  private double startLongitude;

  private long startTimestamp;

  private String tripId = "";

  private float totalFee;

  /**
   * Unlike the other String fields, mapImg has no initializer, so getMapImg returns null until
   * setMapImg is called.
   */
  private String mapImg;
  private int tripType;
  private int userId;

  private boolean upLoadStatus;

  /**
   * Truncating division of the timestamp difference, e.g. start 1000 and end 61500 give 60500 /
   * 1000 = 60; an end before the start gives a negative value.
   */
  public long getDriveTime() {
    return (endTimestamp - startTimestamp) / 1000;
  }

  public int getDuration() {
    return duration;
  }

  public String getEndAddress() {
    return endAddress;
  }

  public LatLng getEndLatLng() {
    // A coordinate of exactly 0 counts as unset, so no marker is returned. Outside the domestic
    // case the point goes through convertGpsToAmap, and a null conversion also yields null.
    if (endLatitude == 0 || endLongitude == 0) return null;
    // When isNonChineseLocale is false, the stored point is converted first; when it is true, the
    // raw coordinates are returned unchanged.
    if (!BatteryUtils.isNonChineseLocale()) {
      AMapLocation location = BatteryUtils.convertGpsToAmap(endLatitude, endLongitude);
      if (location == null) return null;
      else return new LatLng(location.getLatitude(), location.getLongitude());
    } else {
      return new LatLng(endLatitude, endLongitude);
    }

  }

  public double getEndLatitude() {
    return endLatitude;
  }

  public double getEndLongitude() {
    return endLongitude;
  }

  public String getEndTimeString() {
    return TimeFormatter.formatTime(endTimestamp);
  }

  public long getEndTimestamp() {
    return endTimestamp;
  }

  public float getFuelFee() {
    return fuelFee;
  }

  /**
   * Copies the parsed track point by point without any coordinate conversion; a missing or empty
   * track gives an empty list, never null.
   */
  public List<com.google.android.gms.maps.model.LatLng> getGoogleList() {
    ArrayList<com.google.android.gms.maps.model.LatLng> result = new ArrayList<>();
    List<ResultLatLngBean> latLngBeans = getLatLngList();
    if (latLngBeans != null && latLngBeans.size() > 0) {
      for (ResultLatLngBean bean : latLngBeans) {
        com.google.android.gms.maps.model.LatLng point = new com.google.android.gms.maps.model.LatLng(bean.getLatitude(), bean.getLongitude());
        result.add(point);
      }
    }
    return result;
  }

  /**
   * Each call parses gpsData again and converts every point, so callers that need the list
   * repeatedly should keep the result.
   */
  public List<LatLng> getAmapList() {
    ArrayList<LatLng> result = new ArrayList<>();
    List<ResultLatLngBean> latLngBeans = getLatLngList();
    if (latLngBeans != null && latLngBeans.size() > 0) {
      for (ResultLatLngBean bean : latLngBeans) {
        AMapLocation location = BatteryUtils.convertGpsToAmap(bean.getLatitude(), bean.getLongitude());
        // Points for which convertGpsToAmap returns null are left out, so the result can be shorter
        // than getLatLngList().
        if (location == null) continue;
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        result.add(point);
      }
    }
    return result;
  }

  public String getGpsData() {
    return gpsData;
  }

  public String getIsCn() {
    return isCn;
  }

  /**
   * With empty gpsData the result is an empty ArrayList. Otherwise it is whatever Gson returns for
   * the text, which is why the callers also check for null.
   */
  public List<ResultLatLngBean> getLatLngList() {
    List<ResultLatLngBean> result = new ArrayList<>();
    if (!TextUtils.isEmpty(gpsData)) {
      Gson gson = new Gson();
      result = gson.fromJson(gpsData, new TypeToken<List<ResultLatLngBean>>() {
      }.getType());
    }
    return result;
  }

  public String getMac() {
    return BatteryUtils.formatMacAddress(mac);
  }

  public String getMapImg() {
    return mapImg;
  }

  public float getMileage() {
    return mileage;
  }

  public String getOsType() {
    return osType;
  }

  public float getParkingRate() {
    return parkingRate;
  }

  public int getPurpose() {
    return purpose;
  }

  public String getRemarks() {
    return remarks;
  }

  public float getRoadToll() {
    return roadToll;
  }

  public int getSpeedDown() {
    return speedDown;
  }

  public int getSpeedUp() {
    return speedUp;
  }

  public String getStartAddress() {
    return startAddress;
  }

  /**
   * Same rules as getEndLatLng: either coordinate equal to 0 gives null, and a failed conversion
   * also gives null.
   */
  public LatLng getStartLatLng() {
    if (startLatitude == 0 || startLongitude == 0) return null;
    if (!BatteryUtils.isNonChineseLocale()) {
      AMapLocation location = BatteryUtils.convertGpsToAmap(startLatitude, startLongitude);
      if (location == null) return null;
      else return new LatLng(location.getLatitude(), location.getLongitude());
    } else {
      return new LatLng(startLatitude, startLongitude);
    }
  }

  public double getStartLatitude() {
    return startLatitude;
  }

  public double getStartLongitude() {
    return startLongitude;
  }

  public String getStartTimeString() {
    return TimeFormatter.formatTime(startTimestamp);
  }

  public long getStartTimestamp() {
    return startTimestamp;
  }

  public String getStaticImg() {
    return staticImg;
  }

  /**
   * Builds one TagBean per entry of the item_tag string array and marks the entry whose index
   * equals purpose. For example, purpose 2 selects the third tag, and a purpose outside the
   * array's range selects none.
   */
  public List<TagBean> getTagList(Context context) {
    String[] tagNames = context.getResources().getStringArray(R.array.item_tag);
    List<TagBean> beans = new ArrayList<>();
    for (int i = 0; i < tagNames.length; i++) {
      TagBean tagBean = new TagBean(tagNames[i], i == getPurpose() ? true : false);
      beans.add(tagBean);
    }
    return beans;
  }

  public float getTotalFee() {
    return totalFee;
  }

  /**
   * Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale, and "%.1f" keeps
   * one decimal, e.g. 12.0f gives "12.0".
   */
  public String getTotalFeeString() {
    return String.format(Locale.ENGLISH, "%.1f", totalFee);
  }

  public String getTripId() {
    return tripId;
  }

  public int getTripType() {
    return tripType;
  }

  public int getUserId() {
    return userId;
  }

  public boolean isUpLoadStatus() {
    return upLoadStatus;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setEndAddress(String endAddress) {
    this.endAddress = endAddress;
  }

  public void setEndLatitude(double endLatitude) {
    this.endLatitude = endLatitude;
  }

  public void setEndLongitude(double endLongitude) {
    this.endLongitude = endLongitude;
  }

  public void setEndTimestamp(long endTimestamp) {
    this.endTimestamp = endTimestamp;
  }

  public void setFuelFee(float fuelFee) {
    this.fuelFee = fuelFee;
  }

  public void setGpsData(String gpsData) {
    this.gpsData = gpsData;
  }

  public void setIsCn(String isCn) {
    this.isCn = isCn;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setMapImg(String mapImg) {
    this.mapImg = mapImg;
  }

  public void setMileage(float mileage) {
    this.mileage = mileage;
  }

  public void setOsType(String osType) {
    this.osType = osType;
  }

  public void setParkingRate(float parkingRate) {
    this.parkingRate = parkingRate;
  }

  public void setPurpose(int purpose) {
    this.purpose = purpose;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  public void setRoadToll(float roadToll) {
    this.roadToll = roadToll;
  }

  public void setSpeedDown(int speedDown) {
    this.speedDown = speedDown;
  }

  public void setSpeedUp(int speedUp) {
    this.speedUp = speedUp;
  }

  public void setStartAddress(String startAddress) {
    this.startAddress = startAddress;
  }

  public void setStartLatitude(double startLatitude) {
    this.startLatitude = startLatitude;
  }

  public void setStartLongitude(double startLongitude) {
    this.startLongitude = startLongitude;
  }

  public void setStartTimestamp(long startTimestamp) {
    this.startTimestamp = startTimestamp;
  }

  public void setStaticImg(String staticImg) {
    this.staticImg = staticImg;
  }

  public void setTotalFee(float totalFee) {
    this.totalFee = totalFee;
  }

  public void setTripId(String tripId) {
    this.tripId = tripId;
  }

  public void setTripType(int tripType) {
    this.tripType = tripType;
  }

  public void setUpLoadStatus(boolean upLoadStatus) {
    this.upLoadStatus = upLoadStatus;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }
}
