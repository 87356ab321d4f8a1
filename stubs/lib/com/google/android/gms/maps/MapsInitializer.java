/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.MapsInitializer). Returns the Play
 * services availability code, as the real one does; the stand-in map itself needs nothing loaded.
 */
package com.google.android.gms.maps;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;

public final class MapsInitializer {

    public static synchronized int initialize(@NonNull Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
