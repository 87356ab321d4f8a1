/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Marker): a marker on the map,
 * made by GoogleMap.addMarker; it can be moved and turned.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private float rotation = 0;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Turns the marker clockwise by the given degrees.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
