/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeAddress): the address
 * found for a point; see GeocodeSearch.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String countryCode;

    RegeocodeAddress(String formatAddress, String countryCode) {
        this.formatAddress = formatAddress;
        this.countryCode = countryCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
