/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.LatLng): a point, latitude
 * clamped to -90..90 and longitude wrapped into -180..180. The closed SDK needs Play services;
 * see com.google.android.gms.maps.GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        if (-180.0 <= longitude && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
    }
}
