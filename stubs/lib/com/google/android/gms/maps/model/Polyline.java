/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Polyline): a line on the map,
 * made by GoogleMap.addPolyline.
 */
package com.google.android.gms.maps.model;

public final class Polyline {
    private final PolylineOptions options;
    private Cap startCap;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public void setStartCap(Cap startCap) {
        this.startCap = startCap;
    }
}
