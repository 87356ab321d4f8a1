/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): a platform Location
 * with AMap's error code and location type. The closed SDK needs the vendor's servers; see
 * AMapLocationClient.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_TYPE_GPS = 1;
    /**
     * No fix: no satellite and no network position.
     */
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;

    private int errorCode = 0;
    private int locationType = 0;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    void setLocationType(int locationType) {
        this.locationType = locationType;
    }
}
