/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps.TextureMapView), the map view the app adds to
 * its screens. The closed SDK renders with native code (not loadable on the JVM) and tiles from the
 * vendor's servers; this view draws nothing. Its map counts as loaded once onCreate has run.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final AMap map = new AMap();

    public TextureMapView(Context context) {
        super(context);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        map.onLoaded();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.onDestroy();
    }
}
