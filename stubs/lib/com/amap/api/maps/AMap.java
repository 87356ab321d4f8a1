/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMap), the map of a TextureMapView. The
 * closed SDK renders with native code and tiles from the vendor's servers; this map draws nothing
 * but holds its markers, lines and camera. Its location layer, while enabled, reports the
 * position that AMapLocationClient.setLastKnownLocation set (or a 0/0 failed fix while none is
 * set) on the main thread, at once and then every MyLocationStyle interval.
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(39.908692, 116.397477);
    private float cameraZoom = 10;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private boolean loaded = false;
    private boolean myLocationEnabled = false;

    private final Runnable locateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!myLocationEnabled) {
                return;
            }
            AMapLocation known = AMapLocationClient.getLastKnownLocation();
            Location location = known != null ? known : new Location("lbs");
            location.setTime(System.currentTimeMillis());
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
            handler.postDelayed(this, Math.max(1000, myLocationStyle.getInterval()));
        }
    };

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        handler.removeCallbacks(locateRunnable);
        if (enabled) {
            handler.post(locateRunnable);
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.myLocationChangeListener = listener;
    }

    /**
     * Called once the map has loaded; when it has already, soon after this call.
     */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.mapLoadedListener = listener;
        if (loaded) {
            handler.post(this::notifyLoaded);
        }
    }

    void onLoaded() {
        if (!loaded) {
            loaded = true;
            handler.post(this::notifyLoaded);
        }
    }

    private void notifyLoaded() {
        OnMapLoadedListener listener = mapLoadedListener;
        mapLoadedListener = null;
        if (listener != null) {
            listener.onMapLoaded();
        }
    }

    void onDestroy() {
        setMyLocationEnabled(false);
        handler.removeCallbacksAndMessages(null);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Removes all markers and lines.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }

    /**
     * Ends where moveCamera does; there is nothing to animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
