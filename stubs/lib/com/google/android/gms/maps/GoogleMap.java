/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.GoogleMap), the map of a MapView.
 * The closed SDK renders through Play services, which can't run here; this map draws nothing but
 * holds its markers, lines and camera. It counts as rendered once it has been handed to
 * onMapReady.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private boolean myLocationEnabled = false;
    private boolean rendered = false;
    private OnMapLoadedCallback mapLoadedCallback;

    GoogleMap() {
    }

    @NonNull
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public Marker addMarker(@NonNull MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(@NonNull PolylineOptions options) {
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

    public void moveCamera(@NonNull CameraUpdate update) {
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
    public void animateCamera(@NonNull CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Called once when the map has rendered; when it has already, soon after this call.
     */
    public void setOnMapLoadedCallback(@Nullable OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
        if (rendered) {
            handler.post(this::notifyLoaded);
        }
    }

    void onRendered() {
        if (!rendered) {
            rendered = true;
            handler.post(this::notifyLoaded);
        }
    }

    private void notifyLoaded() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
