/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Polyline): a line on the map, made by
 * AMap.addPolyline; see com.amap.api.maps.AMap.
 */
package com.amap.api.maps.model;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
