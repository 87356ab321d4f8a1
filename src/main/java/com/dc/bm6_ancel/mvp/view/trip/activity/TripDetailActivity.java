/*
 * Shows one saved trip and lets the user edit its fees, remarks, trip type and purpose tag before
 * saving. init picks the map engine with BatteryUtils.isNonChineseLocale(): it adds either an AMap
 * TextureMapView or a Google MapView to myLl, then asks the presenter to load the trip. showTravel
 * stores the TravelBean in travel, fills the views, reverse-geocodes any missing addresses and
 * starts map setup. Once the map is loaded, drawRoute draws the route, coloured by speed, on
 * whichever engine was chosen. onViewClicked reads the edits back into the same travel object and
 * hands it to the presenter, whose result comes back through onTripUpdated.
 */
package com.dc.bm6_ancel.mvp.view.trip.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.MvpActivity;
import com.dc.bm6_ancel.mvp.model.ResultLatLngBean;
import com.dc.bm6_ancel.mvp.model.TagBean;
import com.dc.bm6_ancel.mvp.model.TravelBean;
import com.dc.bm6_ancel.util.MyLinearLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.RoundCap;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import views.TripDetailView;

import presenters.TripDetailPresenter;

import app.core.BatteryUtils;
import app.core.TimeFormatter;

public class TripDetailActivity extends MvpActivity<TripDetailPresenter> implements TripDetailView, OnMapReadyCallback {

    /**
     * Holds the map view that init creates at run time. In init it is also given the scroll view.
     */
    @BindView(R.id.myLl)
    public MyLinearLayout myLl;
    /**
     * Not bound from the layout: init creates it only when useGoogleMap is false, and it stays
     * null otherwise.
     */
    public TextureMapView amapView;
    /**
     * Placeholder image that drawRoute shows whenever no route can be drawn.
     */
    @BindView(R.id.noMap)
    public ImageView noMap;
    @BindView(R.id.add)
    public TextView add;
    @BindView(R.id.reduce)
    public TextView reduce;
    @BindView(R.id.tripMileage)
    public TextView tripMileage;
    @BindView(R.id.tripTime)
    public TextView tripTime;
    @BindView(R.id.tripFee)
    public TextView tripFee;
    @BindView(R.id.startTime)
    public TextView startTime;
    @BindView(R.id.startLocation)
    public TextView startLocation;
    @BindView(R.id.endTime)
    public TextView endTime;
    @BindView(R.id.endLocation)
    public TextView endLocation;
    @BindView(R.id.unitMoneyPark)
    public TextView unitMoneyPark;
    /**
     * Left empty when the stored parking fee is 0; onViewClicked reads an empty field back as 0.
     */
    @BindView(R.id.parkingRate)
    public EditText parkingRate;
    @BindView(R.id.unitMoneyRoll)
    public TextView unitMoneyRoll;
    @BindView(R.id.tollRate)
    public EditText tollRate;
    @BindView(R.id.remarks)
    public EditText remarks;
    /**
     * Checked means trip type 1; rbCompany means trip type 2.
     */
    @BindView(R.id.rbPersonal)
    public RadioButton rbPersonal;
    @BindView(R.id.rbCompany)
    public RadioButton rbCompany;
    @BindView(R.id.typeRecycler)
    public RecyclerView typeRecycler;
    @BindView(R.id.confirm)
    public TextView confirm;
    @BindView(R.id.scroll)
    public NestedScrollView scroll;
    /**
     * Set once in init. Every lifecycle method and drawRoute branch on it, so it must match the
     * map view that was actually created.
     */
    public boolean useGoogleMap;
    public MapView googleMapView;
    public AMap amap;
    public GoogleMap googleMap;

    /**
     * Purpose tags. The position of the checked tag is saved as the trip's purpose.
     */
    public TagAdapter tagAdapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_trip_detail;
    }

    @Override
    public TripDetailPresenter createPresenter() {
        return new TripDetailPresenter(this);
    }

    /**
     * Saves the edited trip. An empty fee field, or one holding a lone decimal point, counts as 0.
     */
    @OnClick({R.id.confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                String parkStr = parkingRate.getText().toString().trim();
                String rollStr = tollRate.getText().toString().trim();
                String marks = remarks.getText().toString().trim();
                // "12.5" parses to 12.5, and "" or "." become 0; any other text that is not a
                // number makes parseFloat throw.
                float park = TextUtils.isEmpty(parkStr) || ".".equals(parkStr)?0:Float.parseFloat(parkStr);
                float roll = TextUtils.isEmpty(rollStr) || ".".equals(rollStr)?0:Float.parseFloat(rollStr);
                travel.setParkingRate(park);
                travel.setRoadToll(roll);
                travel.setRemarks(marks);
                // Rounds the total to one decimal by formatting and parsing it again;
                // Locale.ENGLISH keeps '.' as the separator that parseFloat expects. Example: fuel
                // 10.26 + park 5 + roll 2 = 17.26 → "17.3" → 17.3.
                travel.setTotalFee(Float.parseFloat(String.format(Locale.ENGLISH, "%.1f",travel.getFuelFee() + park + roll)));
                // The fees, remarks and total are already written to travel before this check. If
                // no type is picked, they stay on the object but nothing is sent.
                if (rbPersonal.isChecked() || rbCompany.isChecked()) {
                    if (rbPersonal.isChecked()) {
                        travel.setTripType(1);
                    }
                    // If both buttons report checked, type 2 is written last and wins.
                    if (rbCompany.isChecked()) {
                        travel.setTripType(2);
                    }
                } else {
                    ToastUtils.showShort(R.string.select_nature_of_travel);
                    return;
                }

                // The index of the first checked tag becomes the purpose. If no tag is checked,
                // travel keeps its previous purpose.
                for (int i = 0; i < tagAdapter.getData().size(); i++) {
                    TagBean item = tagAdapter.getData().get(i);
                    if (item.isChecked()) {
                        travel.setPurpose(i);
                        break;
                    }
                }
                // The outcome arrives in onTripUpdated.
                presenter.updateTravel(travel);
                MobclickAgent.onEvent(this, "TripUpdateClick");
                break;
        }
    }
    @Override
    public void init() {
        setTitleText(getString(R.string.journey_details));
        // Picks AMap or Google Maps once for the life of this activity.
        useGoogleMap = BatteryUtils.isNonChineseLocale();
        myLl.setScrollView(scroll);
        // The "startTime" extra is the trip's start time in milliseconds, as text.
        String mac = getIntent().getStringExtra("mac");
        String startTimestamp = getIntent().getStringExtra("startTime");
        // Clears the container so that only the freshly created map view is inside it.
        myLl.removeAllViews();
        if (!useGoogleMap) {
            amapView = new TextureMapView(this);
            myLl.addView(amapView);
        } else {
            googleMapView = new MapView(this);
            myLl.addView(googleMapView);
        }
        unitMoneyPark.setText(BatteryUtils.getCurrencySymbol());
        unitMoneyRoll.setText(BatteryUtils.getCurrencySymbol());

        // Two-column tag grid.
        typeRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        typeRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int space = ConvertUtils.dp2px(10.0f);
                // Even positions sit in the left column and get 10dp on their right; odd positions
                // get 10dp on their left. Together that leaves a 20dp gap between columns, plus a
                // 10dp top gap on every item.
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    outRect.set(0, space, space, 0);
                } else {
                    outRect.set(space, space, 0, 0);
                }
            }
        });
        tagAdapter = new TagAdapter(BatteryUtils.getTagList(this));
        // Single selection: tapping a tag checks it and unchecks every other tag, then the whole
        // list is redrawn.
        tagAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<TagBean> datas = tagAdapter.getData();
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setChecked(i == position);
                }
                tagAdapter.notifyDataSetChanged();
            }
        });
        typeRecycler.setAdapter(tagAdapter);
        // showTravel, the view callback that takes a TravelBean, fills the screen from the loaded
        // trip.
        presenter.loadTravel(mac, startTimestamp);
    }
    /**
     * Null until showTravel receives a trip; onViewClicked and drawRoute both read it.
     */
    public TravelBean travel;
    /**
     * Kept so that onDestroy can cancel reverse-geocoding that is still running.
     */
    public Disposable startGeocodeDisposable, endGeocodeDisposable;
    @Override
    public void showTravel(TravelBean travel) {
        // With no trip there is nothing to show or edit, so the screen closes.
        if (travel == null) {
            ToastUtils.showShort(R.string.trip_details_empty);
            finish();
            return;
        }
        this.travel = travel;
        // driveTime is split as seconds. Example: 3725 → 1 h, 3725/60 = 62, 62 % 60 = 2 m.
        int hour = (int) (travel.getDriveTime() / 3600);
        int minute = (int) (travel.getDriveTime() / 60 % 60);
        // A trip shorter than a minute shows 0h 1m rather than 0h 0m; for example, 45 s gives hour
        // 0 and minute 0, so minute becomes 1.
        minute = hour == 0 && minute == 0 ? 1 : minute;
        SpanUtils.with(tripMileage)
                .append(BatteryUtils.formatDistance(travel.getMileage()))
                .setFontSize(18, true).setBold()
                .append(BatteryUtils.getDistanceUnit()).setFontSize(12, true)
                .create();
        SpanUtils.with(tripTime)
                .append(hour + "").setFontSize(18, true).setBold()
                .append("h").setFontSize(12, true)
                .append(minute + "").setFontSize(18, true).setBold()
                .append("m").setFontSize(12, true)
                .create();

        SpanUtils.with(tripFee)
                .append(BatteryUtils.getCurrencySymbol()).setFontSize(12, true)
                .append(String.format(Locale.ENGLISH, "%.1f", travel.getFuelFee())).setFontSize(18, true).setBold()
                .create();
        this.startTime.setText(TimeFormatter.formatDateTime(travel.getStartTimestamp()));
        this.endTime.setText(TimeFormatter.formatDateTime(travel.getEndTimestamp()));
        this.add.setText(getString(R.string.add, travel.getSpeedUp()));
        this.reduce.setText(getString(R.string.reduce, travel.getSpeedDown()));
        // A zero fee leaves the field blank rather than showing "0.0".
        if (travel.getParkingRate() != 0) {
            this.parkingRate.setText(String.format(Locale.ENGLISH, "%.1f", travel.getParkingRate()));
        }
        if (travel.getRoadToll() != 0) {
            this.tollRate.setText(String.format(Locale.ENGLISH, "%.1f", travel.getRoadToll()));
        }
        this.remarks.setText(travel.getRemarks());
        // Any other type leaves both buttons unchecked, so the user must choose one before saving.
        switch (travel.getTripType()) {
            case 1:
                rbPersonal.setChecked(true);
                break;
            case 2:
                rbCompany.setChecked(true);
                break;
        }

        // Replaces the default tag list set in init with the list taken from this trip.
        tagAdapter.setNewData(travel.getTagList(this));
        String startAddress = travel.getStartAddress();
        // A stored address is shown as is. Otherwise the coordinates are reverse-geocoded, and the
        // result is written both to the view and to travel, so a later save carries it.
        if (!TextUtils.isEmpty(startAddress)) {
            startLocation.setText(startAddress);
        } else {
            LatLng startLatLng = travel.getStartLatLng();
            if (startLatLng != null) {
                startGeocodeDisposable = BatteryUtils.geocodeAddress(this, startLatLng.latitude, startLatLng.longitude, (address, isCache) -> {
                    startLocation.setText(address);
                    travel.setStartAddress(address);
                });
            }
        }

        String endAddress = travel.getEndAddress();
        if (!TextUtils.isEmpty(endAddress)) {
            endLocation.setText(endAddress);
        } else {
            LatLng endLatLng = travel.getEndLatLng();
            if (endLatLng != null) {
                endGeocodeDisposable = BatteryUtils.geocodeAddress(this, endLatLng.latitude, endLatLng.longitude, (address, isCache) -> {
                    endLocation.setText(address);
                    travel.setEndAddress(address);
                });
            }
        }
        // AMap draws the route from its map-loaded listener. The Google path runs getMapAsync →
        // onMapReady → loaded callback → drawRoute.
        if (!useGoogleMap) {
            amap = amapView.getMap();
            UiSettings settings = amap.getUiSettings();
            settings.setMyLocationButtonEnabled(false);
            settings.setZoomControlsEnabled(false);
            settings.setRotateGesturesEnabled(true);
            settings.setCompassEnabled(true);
            amap.setOnMapLoadedListener(this::drawRoute);
        } else {
            googleMapView.getMapAsync(this);
        }
    }
    @Override
    public void onMapReady(GoogleMap map) {
        // Kept for drawRoute, drawGooglePolylines and zoomToGoogleBounds. The route is drawn only
        // once the map reports it has loaded.
        googleMap = map;
        googleMap.setOnMapLoadedCallback(this::drawRoute);

    }
    @Override
    public void onTripUpdated(boolean success) {
        // On failure the screen stays open so the user can try again. On success the caller gets
        // RESULT_OK.
        ToastUtils.showShort(success ? R.string.save_success : R.string.save_failed);
        if (success) {
            setResult(RESULT_OK);
            finish();
        }
    }
    /**
     * Any exception while drawing is caught and printed, which can leave the map partly drawn.
     */
    @SuppressLint("MissingPermission")
    public void drawRoute() {
        try {
            if (!useGoogleMap) {
                List<LatLng> amapList = travel.getAmapList();
                // No AMap track points: show the placeholder and draw nothing.
                if (amapList == null || amapList.size() == 0) {
                    noMap.setVisibility(View.VISIBLE);
                    return;
                }
                noMap.setVisibility(View.GONE);
                // Clears earlier overlays so that a repeated load does not draw the route twice.
                amap.clear();
                LatLng startLatLng = travel.getStartLatLng();
                LatLng endLatLng = travel.getEndLatLng();
                amap.addMarker(new MarkerOptions()
                        .position(startLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.startpoint)));
                amap.addMarker(new MarkerOptions()
                        .position(endLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.endpoint)));
                // A single gradient line takes one colour per point from getSegmentColors.
                amap.addPolyline(new PolylineOptions()
                        .addAll(amapList)
                        .width(15)
                        .colorValues(getSegmentColors())
                        .useGradient(true)
                );
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                for (LatLng latLng : amapList) {
                    boundsBuilder.include(latLng);
                }
                // Fits the camera to every track point with 150 px of padding.
                amap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150));
            } else {
                List<com.google.android.gms.maps.model.LatLng> googleList = travel.getGoogleList();
                // Turns off the my-location layer; this call is what the MissingPermission
                // suppression covers.
                googleMap.setMyLocationEnabled(false);
                if (googleList == null || googleList.size() == 0) {
                    noMap.setVisibility(View.VISIBLE);
                    return;
                }
                // Without working Google Play services the Google map cannot draw, so the
                // placeholder is shown instead.
                int isGMS = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                if(isGMS != ConnectionResult.SUCCESS) {
                    noMap.setVisibility(View.VISIBLE);
                    return;
                }
                noMap.setVisibility(View.GONE);
                LatLng startPoint = travel.getStartLatLng();
                LatLng endPoint = travel.getEndLatLng();

                // The trip stores AMap LatLng objects, so the start and end points are copied into
                // Google's LatLng type.
                com.google.android.gms.maps.model.LatLng startLatLng = new com.google.android.gms.maps.model.LatLng(startPoint.latitude, startPoint.longitude);
                com.google.android.gms.maps.model.LatLng endLatLng = new com.google.android.gms.maps.model.LatLng(endPoint.latitude, endPoint.longitude);

                googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(startLatLng)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.startpoint)));
                googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(endLatLng)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.endpoint)));
                drawGooglePolylines();
                // The camera move is set as the new map-loaded callback rather than run at once.
                googleMap.setOnMapLoadedCallback(() -> zoomToGoogleBounds(googleList));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Builds bounds that take in every point and animates the camera to them with 150 px of
     * padding.
     */
    private void zoomToGoogleBounds(List<com.google.android.gms.maps.model.LatLng> googleList) {
        com.google.android.gms.maps.model.LatLngBounds.Builder builder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
        for (com.google.android.gms.maps.model.LatLng latLng : googleList) {
            builder.include(latLng);
        }
        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
    }

    /**
     * A Google polyline takes only one colour, so the route is drawn as two-point segments. Each
     * segment is coloured from its end point's speed. With fewer than two points nothing is
     * drawn.
     */
    public final void drawGooglePolylines() {
        List<ResultLatLngBean> points = travel.getLatLngList();
        for (int i = 1; i < points.size(); i++) {
            ResultLatLngBean pre = points.get(i - 1);
            ResultLatLngBean current = points.get(i);
            int color = speedToColor(current.getSpeed());
            googleMap.addPolyline(new com.google.android.gms.maps.model.PolylineOptions()
                    .add(
                            new com.google.android.gms.maps.model.LatLng(pre.getLatitude(), pre.getLongitude()),
                            new com.google.android.gms.maps.model.LatLng(current.getLatitude(), current.getLongitude())
                    )
                    .width(15)
                    .color(color)).setStartCap(new RoundCap());
        }
    }

    /**
     * One colour per point of getLatLngList, in the same order. Used for AMap's gradient line.
     */
    public final List<Integer> getSegmentColors() {
        List<ResultLatLngBean> points = travel.getLatLngList();
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            ResultLatLngBean current = points.get(i);
            int color = speedToColor(current.getSpeed());
            colors.add(color);
        }
        return colors;
    }

    /**
     * Maps a speed in km/h to a colour band running from dark red to blue. Bands are 3 wide from 5
     * up to 20 and 5 wide after that. Speeds below 5 share the first colour, and 85 and above share
     * the last. For example, 22 falls in 20–24 → "#ff9020".
     */
    public final int speedToColor(int speed) {
        String color;
        if (speed < 5) {
            color = "#b40101";
        } else if (speed < 8) {
            color = "#e91703";
        } else if (speed < 11) {
            color = "#fb2700";
        } else if (speed < 14) {
            color = "#ff4404";
        } else if (speed < 17) {
            color = "#ff5b0c";
        } else if (speed < 20) {
            color = "#ff7c18";
        } else if (speed < 25) {
            color = "#ff9020";
        } else if (speed < 30) {
            color = "#ffb532";
        } else if (speed < 35) {
            color = "#ffc53a";
        } else if (speed < 40) {
            color = "#efd647";
        } else if (speed < 45) {
            color = "#d3dd53";
        } else if (speed < 50) {
            color = "#a8dd61";
        } else if (speed < 55) {
            color = "#8fdd69";
        } else if (speed < 60) {
            color = "#62dd7e";
        } else if (speed < 65) {
            color = "#53db8a";
        } else if (speed < 70) {
            color = "#42d0a0";
        } else if (speed < 75) {
            color = "#3cc7ae";
        } else if (speed < 80) {
            color = "#31b5c8";
        } else if (speed < 85) {
            color = "#2ea9d9";
        } else {
            color = "#248cfd";
        }
        // Turns the chosen hex string into an ARGB int.
        return Color.parseColor(color);
    }


    /**
     * This and the lifecycle methods below pass each event to whichever map view init created,
     * chosen by useGoogleMap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!useGoogleMap) amapView.onCreate(savedInstanceState);
        else googleMapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!useGoogleMap) amapView.onResume();
        else googleMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!useGoogleMap) amapView.onPause();
        else googleMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!useGoogleMap) amapView.onSaveInstanceState(outState);
        else googleMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!useGoogleMap) amapView.onDestroy();
        else googleMapView.onDestroy();
        // Cancels any geocoding still running, so its callback cannot write to views after
        // destruction.
        if (startGeocodeDisposable != null && !startGeocodeDisposable.isDisposed()) {
            startGeocodeDisposable.dispose();
        }
        if (endGeocodeDisposable != null && !endGeocodeDisposable.isDisposed()) {
            endGeocodeDisposable.dispose();
        }
    }

    /**
     * Inner class that binds each TagBean to the tagTv view in R.layout.item_tag.
     */
    public class TagAdapter extends BaseQuickAdapter<TagBean, BaseViewHolder> {
        public TagAdapter(@Nullable List<TagBean> data) {
            super(R.layout.item_tag, data);
        }

        @Override
        public void convert(BaseViewHolder helper, TagBean item) {
            // Registering a child click on tagTv is what makes the onItemChildClick listener set
            // in init fire.
            helper.setText(R.id.tagTv, item.getName())
                    .setChecked(R.id.tagTv, item.isChecked())
                    .addOnClickListener(R.id.tagTv);
        }
    }
}
