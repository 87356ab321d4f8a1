/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Cap): how a line's end is
 * drawn.
 */
package com.google.android.gms.maps.model;

public class Cap {
}
