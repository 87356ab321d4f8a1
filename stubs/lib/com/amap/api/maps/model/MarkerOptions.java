/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.MarkerOptions): where a marker goes,
 * its image and its drawing level; see com.amap.api.maps.AMap.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private int displayLevel = 5;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions displayLevel(int displayLevel) {
        this.displayLevel = displayLevel;
        return this;
    }
}
