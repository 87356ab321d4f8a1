/*
 * Gives the app location updates through static state. startLocationUpdates stores the caller's
 * callback, reports the last GPS fix at once and registers one LocationForwarder, which hands each
 * update to whichever callback is stored at that moment; stopLocationUpdates unregisters it and
 * clears the fields. getLastKnownLocation is a separate one-off lookup that prefers GPS over
 * network. Since the state is static, one callback receives updates at a time, and a new start
 * replaces the previous callback.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.RequiresPermission;
import androidx.core.content.ContextCompat;

import com.dc.bm6_ancel.app.MyApp;

import java.util.List;

/** 定位帮助类 */
public class LocationHelper {

  public static LocationManager locationManager;
  public static LocationForwarder locationListener;
  public static LocationCallback listener;

  public static Location getLastKnownLocation() {
      Context context = MyApp.getInstance();
      LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      if (locationManager == null) {
          return null;
      }
      // Either coarse or fine permission is enough here; with neither, null is returned instead of
      // an exception.
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
              != PackageManager.PERMISSION_GRANTED &&
              ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                      != PackageManager.PERMISSION_GRANTED) {
          return null;
      }
    // Find the last known location using the best provider
    List<String> providers = locationManager.getProviders(true);
    // Only enabled providers are considered; GPS wins over network, and null results when neither
    // is enabled or the chosen one has no cached fix.
    if (providers.contains(LocationManager.GPS_PROVIDER)) {
      return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
      return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    } else {
        return null;
    }
  }

  /** 自定义回调接口 */
  public interface LocationCallback {
     void onLocationChanged(Location location);

     void onStatusChanged(String provider, int status, Bundle extras);

     void onLastKnownLocation(Location location);
  }

  public static boolean isActive() {
    // True only between a start that registered the forwarder and the matching stop.
    return locationManager != null && locationListener != null;
  }
  /**
   * 开始定位
   */
  @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
  public static boolean startLocationUpdates(long minTimeInterval, long minDistanceInterval,LocationCallback locationCallback) {
    if (locationCallback == null) {
      return false;
    }
    locationManager = (LocationManager) MyApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
    // Start goes ahead when either provider is enabled, though updates below are requested from
    // GPS only.
    boolean providerStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    // 网络和GPS定位都未启用
    if (!providerStatus) {
      return false;
    }
    //存储回调函数，在接收到定位数据的方法里调用回调函数，
    listener = locationCallback;
    // 获取最新的GPS位置信息
    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    // The cached fix is delivered before updates begin, so the caller has a position right away.
    if (location != null) {
      listener.onLastKnownLocation(location);
    }

    // Reusing the forwarder means a second start re-registers the same listener, which
    // LocationManager treats as replacing the earlier registration with the new intervals.
    if (locationListener == null) {
      locationListener = new LocationForwarder();
    }
    // 注册监听滴
    // 可根据不同需求定义Provider类型 network or gps
    // 两次定位的间隔时间 触发
    // 位置间隔变化时 触发
    // 位置监听器
    locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER, minTimeInterval, minDistanceInterval, locationListener);
    return true;
  }

  /**
   * 停止定位
   */
  @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
  public static void stopLocationUpdates() {
    // Calling stop without a start leaves the fields null; the forwarder is unregistered before
    // its reference is cleared.
    if (locationManager != null) {
      if (locationListener != null) {
        locationManager.removeUpdates(locationListener);
        locationListener = null;
      }
      locationManager = null;
    }
    if (listener != null) {
      listener = null;
    }
  }

  public static LocationCallback getListener() {
    return listener;
  }

  /** 自定义位置监听器，实现定位接口 */
  public static class LocationForwarder implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
      // The callback is read on each event, so one replaced by a later start receives the next
      // update.
      if (getListener() != null) {
        getListener().onLocationChanged(location);
      }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
      if (getListener() != null) {
        getListener().onStatusChanged(provider, status, extras);
      }
    }

    // 定位源打开时
    @Override
    public void onProviderEnabled(String provider) {}

    // 定位源关闭时
    @Override
    public void onProviderDisabled(String provider) {}
  }
}
