/*
 * Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeSearch). The closed SDK
 * asks the vendor's servers; here a reverse lookup hands on to the platform Geocoder (on a worker
 * thread) and reports on the main thread: code 1000 with the address found, or 1804 with no
 * address when the Geocoder finds none or fails.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_NETWORK_ERROR = 1804;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        new Thread(() -> {
            RegeocodeAddress address = null;
            try {
                LatLonPoint point = query.getPoint();
                List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address first = found.get(0);
                    StringBuilder lines = new StringBuilder();
                    for (int i = 0; i <= first.getMaxAddressLineIndex(); i++) {
                        lines.append(first.getAddressLine(i));
                    }
                    address = new RegeocodeAddress(lines.toString(), first.getCountryCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            RegeocodeResult result = new RegeocodeResult(address);
            int code = address != null ? CODE_SUCCESS : CODE_NETWORK_ERROR;
            handler.post(() -> {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            });
        }, "GeocodeSearch").start();
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
