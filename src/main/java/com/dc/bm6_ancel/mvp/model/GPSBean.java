/*
 * Serializable GPS fix holding a timestamp, latitude, longitude, integer speed and a MAC list
 * string, stored under one-letter fields that the named getters and setters read and write.
 */
package com.dc.bm6_ancel.mvp.model;

import java.io.Serializable;

public class GPSBean implements Serializable {

    /**
     * The constructor and getters map latitude to t, longitude to g, the MAC list to m and speed to
     * s.
     */
    private String m;
    private long time;
    private double t;
    private double g;
    private int s;

    public GPSBean() {
    }

    public GPSBean(String macList, long time, double latitude, double longitude, int speed) {
        this.m = macList;
        this.time = time;
        this.t = latitude;
        this.g = longitude;
        this.s = speed;
    }

    /**
     * The MAC list has no setter; only the five-argument constructor sets it.
     */
    public String getMacList() {
        return m;
    }

    public long getTime() {
        return time;
    }

    public double getLatitude() {
        return t;
    }

    public double getLongitude() {
        return g;
    }

    public int getSpeed() {
        return s;
    }

    public void setLatitude(double latitude) {
        this.t = latitude;
    }

    public void setLongitude(double longitude) {
        this.g = longitude;
    }

    public void setSpeed(int speed) {
        this.s = speed;
    }

    /**
     * Takes a boxed Long that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setTime(Long time) {
        this.time = time;
    }
}
