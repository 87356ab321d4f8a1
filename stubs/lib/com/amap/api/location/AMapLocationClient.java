/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient). The closed SDK
 * locates through the vendor's servers and the device's GPS, neither of which exists here. This
 * client delivers, on the main thread, the last-known location that a test or the start sets with
 * setLastKnownLocation (as a GPS fix), or an error fix while none is set: once at start, then every
 * interval unless the option asks for one fix only.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static AMapLocation sLastKnownLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started = false;

    private final Runnable locateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = getLastKnownLocation();
            if (location == null) {
                location = new AMapLocation("lbs");
                location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
            }
            location.setTime(System.currentTimeMillis());
            for (AMapLocationListener listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged(location);
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    /**
     * Stand-in hook: the position every client and the map's location layer report from now on
     * (a GPS fix). There is no GPS here, so a test or the start sets it.
     */
    public static synchronized void setLastKnownLocation(double latitude, double longitude) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        sLastKnownLocation = location;
    }

    /** Stand-in hook: forgets the position set, as on a fresh install. */
    public static synchronized void clearLastKnownLocation() {
        sLastKnownLocation = null;
    }

    /**
     * A copy of the location set with setLastKnownLocation, or null while none is set.
     */
    public static synchronized AMapLocation getLastKnownLocation() {
        if (sLastKnownLocation == null) {
            return null;
        }
        AMapLocation copy = new AMapLocation(sLastKnownLocation.getProvider());
        copy.set(sLastKnownLocation);
        copy.setLocationType(sLastKnownLocation.getLocationType());
        return copy;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        handler.removeCallbacks(locateRunnable);
        started = true;
        handler.post(locateRunnable);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locateRunnable);
    }

    /**
     * Background (foreground-service) locating is not used here.
     */
    public void disableBackgroundLocation(boolean removeNotification) {
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }
}
