/*
 * Carries a mac, longitude and latitude as doubles, and a parkTimestamp long; the constructor
 * takes longitude before latitude, so callers must pass them in that order.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class ParkBody extends GsonBody {

    private String mac;
    private double longitude;
    private double latitude;
    private long parkTimestamp;

    public ParkBody(String mac, double longitude, double latitude, long parkTimestamp) {
        this.mac = mac;
        this.longitude = longitude;
        this.latitude = latitude;
        this.parkTimestamp = parkTimestamp;
    }
}
