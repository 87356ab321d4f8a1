/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps.CameraUpdate): a camera move, made by
 * CameraUpdateFactory; see AMap.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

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
