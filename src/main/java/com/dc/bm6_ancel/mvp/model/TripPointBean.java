/*
 * Describes one trip point: a device address, a mark value, rapid acceleration and deceleration
 * counts, and a time value.
 */
package com.dc.bm6_ancel.mvp.model;

import app.core.BatteryUtils;

public class TripPointBean {
  private String mac;
  private int mark;
  private int rapidAcce;
  private int rapidDece;
  private long time;

 /**
  * Returns the address through BatteryUtils.formatMacAddress, while setMac stores it as given, so
  * a read can differ from the value that was set.
  */
 public String getMac() {
    return BatteryUtils.formatMacAddress(mac);
  }

  public int getMark() {
    return mark;
  }

  public int getRapidAcce() {
    return rapidAcce;
  }

  public int getRapidDece() {
    return rapidDece;
  }

  public long getTime() {
    return time;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setMark(int mark) {
    this.mark = mark;
  }

  public void setRapidAcce(int rapidAcce) {
    this.rapidAcce = rapidAcce;
  }

  public void setRapidDece(int rapidDece) {
    this.rapidDece = rapidDece;
  }

  public void setTime(long time) {
    this.time = time;
  }
}
