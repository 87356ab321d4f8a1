/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.CameraUpdate): a camera move, made
 * by CameraUpdateFactory; see GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /**
     * The new centre, or null to keep it.
     */
    final LatLng target;
    /**
     * The new zoom level, or null to keep it.
     */
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
