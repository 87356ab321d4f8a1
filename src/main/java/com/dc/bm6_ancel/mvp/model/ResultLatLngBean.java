/*
 * Holds one position point with a speed value, mapped to and from JSON by Gson field names.
 */
package com.dc.bm6_ancel.mvp.model;

import com.google.gson.annotations.SerializedName;

public class ResultLatLngBean {
    /**
     * Written under the key "t", and on parsing also accepted as "lat"; longitude likewise uses
     * "g" with "lng" as an alternate.
     */
    @SerializedName(value = "t", alternate = "lat")
    private double latitude;
    @SerializedName(value = "g", alternate = "lng")
    private double longitude;
    /**
     * Has no annotation, so its JSON key is "s"; getSpeed and setSpeed expose it under the longer
     * name.
     */
    private int s;

    public ResultLatLngBean(double latitude, double longitude, int speed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.s = speed;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
    public int getSpeed() {
        return s;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public void setSpeed(int speed) {
        this.s = speed;
    }
}
