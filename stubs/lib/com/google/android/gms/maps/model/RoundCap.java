/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.RoundCap): a round line end.
 */
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
}
