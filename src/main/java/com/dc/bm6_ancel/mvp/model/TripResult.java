/*
 * Carries a device address, a trip id and a trip image string as a plain holder with getters and
 * setters and no logic.
 */
package com.dc.bm6_ancel.mvp.model;

public class TripResult {
   private String mac;
    private String tripId;
    private String tripImg;

    public String getMac() {
        return mac;
    }

    public String getTripId() {
        return tripId;
    }

    public String getTripImg() {
        return tripImg;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setTripImg(String tripImg) {
        this.tripImg = tripImg;
    }
}
