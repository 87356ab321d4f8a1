/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.OnMapReadyCallback); see MapView.
 */
package com.google.android.gms.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {
    void onMapReady(@NonNull GoogleMap googleMap);
}
