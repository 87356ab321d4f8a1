/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Marker): a marker on the map, made by
 * AMap.addMarker; see com.amap.api.maps.AMap.
 */
package com.amap.api.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
