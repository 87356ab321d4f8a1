/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeResult), the result type
 * of a forward (address to point) search, which the app never starts; see GeocodeSearch.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
