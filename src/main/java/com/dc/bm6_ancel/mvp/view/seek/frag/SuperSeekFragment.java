/*
 * Holds the tab's map in mapFL: initView puts exactly one map view there, and onViewCreated sets
 * up whichever one exists, so initView has to have run first. The fragment lifecycle (resume,
 * pause, save state, destroy) is then forwarded to that view. The location layer is turned on in
 * onResume and off in onPause through showMyLocation. latitude and longitude are written only by
 * onMyLocationChange, which is attached to the AMap, and onViewClicked hands them to the detail
 * screen.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.blankj.utilcode.util.ActivityUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseFragment;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.view.seek.activity.SeekDetailActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.permissionx.guolindev.PermissionX;

import app.core.BatteryUtils;
import app.trip.BatteryRepository;

import java.util.List;

/**
 * The find-car tab: a map of where the user is (an AMap map, or a Google map outside Chinese
 * locales, as on SeekDetailActivity). While lock_status is selected the map follows the user.
 * location_imb opens the find-car screen (SeekDetailActivity) of the chosen battery (seq 1, as the
 * other screens take it; none when no battery is chosen) with the user's last position.
 */
public class SuperSeekFragment extends BaseFragment {
    public FrameLayout mapFL;
    public ImageView lockStatus;
    public LinearLayoutCompat locationLl;

    public TextureMapView textureMapView;
    public AMap aMap;
    public MapView mapView;
    public GoogleMap googleMap;
    /**
     * Last valid fix; both stay 0.0 until one arrives, and 0.0 is then what location_imb passes
     * on.
     */
    public double latitude;
    public double longitude;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_super_seek;
    }

    @Override
    public void initView() {
        // Clearing first keeps mapFL to a single map view if initView runs again on the same
        // layout.
        mapFL.removeAllViews();
        if (BatteryUtils.isNonChineseLocale()) {
            mapView = new MapView(context);
            mapFL.addView(mapView);
        } else {
            textureMapView = new TextureMapView(context);
            mapFL.addView(textureMapView);
        }
        // The lock starts on, so the camera follows the first fixes.
        lockStatus.setSelected(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (textureMapView != null) {
            textureMapView.onCreate(savedInstanceState);
            aMap = textureMapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            // interval(2000) asks AMap for a position about every 2 seconds, and each one is
            // delivered to onMyLocationChange.
            aMap.setMyLocationStyle(new MyLocationStyle().interval(2000)
                    .myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point)));
            aMap.setOnMyLocationChangeListener(this::onMyLocationChange);
        } else {
            mapView.onCreate(savedInstanceState);
            // The Google map arrives asynchronously, so its location layer can only be switched on
            // inside this callback; until then googleMap is null and showMyLocation skips it.
            mapView.getMapAsync(map -> {
                googleMap = map;
                showMyLocation(true);
            });
        }
    }

    public final void onMyLocationChange(Location location) {
        // A 0 coordinate is a failed fix.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (lockStatus != null && lockStatus.isSelected()) {
            // Two separate camera updates: first centre on the fix, then zoom to level 16, so each
            // fix while locked also resets any zoom the user chose.
            aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }
    }

    /**
     * The map's location layer, while the location permission is granted.
     */
    @SuppressLint("MissingPermission")
    public final void showMyLocation(boolean show) {
        // AMap's layer is set to show && granted, so without the permission it is turned off even
        // when show is true. The Google layer is changed only when granted, so with the permission
        // denied it keeps whatever state it had.
        boolean granted = PermissionX.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (aMap != null) {
            aMap.setMyLocationEnabled(show && granted);
        }
        if (googleMap != null && granted) {
            googleMap.setMyLocationEnabled(show);
        }
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.lock_status) {
            lockStatus.setSelected(!lockStatus.isSelected());
        } else if (id == R.id.location_imb) {
            // Picks the first stored battery with seq 1; with none, selected stays null and the
            // detail screen gets a null info extra. For example, with batteries of seq 2 and 1
            // stored in that order, the second is sent.
            BatteryInfo selected = null;
            List<BatteryInfo> list = BatteryRepository.getInstance().getBatteryList();
            for (BatteryInfo info : list) {
                if (info.getSeq() == 1) {
                    selected = info;
                    break;
                }
            }
            Intent intent = new Intent(context, SeekDetailActivity.class);
            intent.putExtra("info", selected);
            intent.putExtra("lat", latitude);
            intent.putExtra("lng", longitude);
            ActivityUtils.startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (textureMapView != null) {
            textureMapView.onResume();
        } else {
            // The else branch relies on initView having created mapView, since exactly one of the
            // two map views exists.
            mapView.onResume();
        }
        showMyLocation(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (textureMapView != null) {
            textureMapView.onPause();
        } else {
            mapView.onPause();
        }
        showMyLocation(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (textureMapView != null) {
            textureMapView.onSaveInstanceState(outState);
        } else if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each map view is destroyed only if initView created it; the two checks are independent.
        if (textureMapView != null) {
            textureMapView.onDestroy();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
