/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.MapView), the map view the app adds
 * to its screens. The closed SDK renders through Play services, which can't run here; this view
 * draws nothing. Once onCreate has run, getMapAsync hands its GoogleMap to the callback on the
 * main thread.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private boolean created = false;

    public MapView(@NonNull Context context) {
        super(context);
    }

    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (created) {
            handler.post(this::deliverMap);
        }
    }

    private void deliverMap() {
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
            map.onRendered();
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        created = true;
        if (!pendingCallbacks.isEmpty()) {
            handler.post(this::deliverMap);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    public void onDestroy() {
        created = false;
        pendingCallbacks.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
