/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.BitmapDescriptor): a
 * marker's image, kept as its resource id since the stand-in map draws nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
