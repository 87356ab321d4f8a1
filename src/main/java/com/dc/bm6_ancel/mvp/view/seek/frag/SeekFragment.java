/*
 * Shows where the selected battery device was last parked, on an AMap view or a Google map
 * depending on BatteryUtils.isNonChineseLocale(), together with the user's own position and the
 * straight-line distance between them. Picking a device asks the presenter to load its park
 * record, and showPark, the view-contract callback, draws the marker, photo, parking time and any
 * alarm countdown. Location tracking starts in onResume and stops in onPause, and each position
 * fix redraws the distance text and may reframe the camera. The lockStatus selection flag is
 * shared by the click handlers and both location paths: while it is selected, the next fix moves
 * the camera. A parking alarm is set through the presenter and confirmed in onParkClockSet, which
 * schedules or cancels an exact AlarmManager broadcast and an on-screen RxJava countdown.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.MyLocationStyle;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.AlarmReceiver;
import com.dc.bm6_ancel.mvp.base.MvpFragment;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.ParkBean;
import com.dc.bm6_ancel.mvp.view.battery.adapt.BatterySelectAdapt;
import com.dc.bm6_ancel.util.recycler.DeviceItemDecoration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.umeng.analytics.MobclickAgent;

import app.trip.BatteryRepository;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import contract.SeekView;

import presenters.SeekPresenter;

import org.greenrobot.eventbus.ThreadMode;

import ble.ota.BleConnection;
import ble.ota.BleManager;

import app.core.BatteryUtils;
import app.core.TimeFormatter;

/**
 * MVP view for the parking screen: the presenter comes from createPresenter and gets this fragment
 * as its view, and the bound widgets are filled by ButterKnife from fragment_seek.
 */
public class SeekFragment extends MvpFragment<SeekPresenter> implements SeekView, OnMapReadyCallback {

    /**
     * Holds the single map view that initData creates, either AMap or Google, never both.
     */
    @BindView(R.id.mapFL)
    public FrameLayout mapFL;

    //高德地图
    public TextureMapView textureMapView;
    /**
     * Null until setupAMap runs, and it stays null if AMap initialisation throws, so every user
     * checks it before use.
     */
    public AMap aMap;
    //谷歌地图
    public MapView mapView;
    /**
     * Assigned asynchronously in onMapReady after getMapAsync, so park data that arrives earlier
     * is not drawn on the Google map and showParkOnGoogleMap returns early.
     */
    public GoogleMap googleMap;
    /**
     * The user's position marker on the Google map. It is set back to null whenever
     * googleMap.clear() removes it, so locationListener adds a fresh one on the next fix.
     */
    public Marker marker;

    @BindView(R.id.loading)
    public ProgressBar loading;

    @BindView(R.id.img_card)
    public CardView imgCard;
    @BindView(R.id.img)
    public ImageView img;

    @BindView(R.id.time)
    public TextView time;
    @BindView(R.id.mile)
    public TextView mile;
    @BindView(R.id.time_remain)
    public TextView timeRemain;
    @BindView(R.id.lockStatus)
    public ImageView lockStatus;
    @BindView(R.id.deviceLl)
    public LinearLayoutCompat deviceLl;
    @BindView(R.id.bluetoothStatus)
    public ImageView bluetoothStatus;
    @BindView(R.id.deviceName)
    public TextView deviceName;
    @BindView(R.id.deviceNo)
    public TextView deviceNo;
    @BindView(R.id.bottomLl)
    public LinearLayoutCompat bottomLl;

    @BindView(R.id.parkingFl)
    public FrameLayout parkingFl;
    @BindView(R.id.parking_ll_no)
    public LinearLayoutCompat parkingLlNo;
    @BindView(R.id.parking_ll)
    public LinearLayoutCompat parkingLl;

    /**
     * Currently selected device. When null, a MSG_CAR_LOCATION event from any device is accepted
     * in onMsgEvent.
     */
    public BatteryInfo batteryInfo;
    /**
     * Latest park record from showPark. Null means no parking is known; the share, navigate,
     * photo, alarm and countdown handlers then show a toast and stop.
     */
    public ParkBean parkBean;


    /**
     * Taken only from the fragment arguments and assigned only in initData. A value of 0 in either
     * coordinate counts as unknown and skips the distance shown in showParkOnGoogleMap and
     * showParkOnAMap.
     */
    public double latitude;
    public double longitude;
    /**
     * Both dialogs are built on first use and then reused, so their listeners are bound once.
     */
    public AlertDialog locationDialog;
    public Dialog lockTipDialog;

    //停车闹钟倒计时
    public Disposable timerDisposable;

    /**
     * Argument keys "info", "lat" and "lng" must match the reads in initData. A missing coordinate
     * reads back as 0.0, which the map code treats as unknown.
     */
    public static SeekFragment newInstance(BatteryInfo batteryInfo, double latitude, double longitude) {
        SeekFragment fragment = new SeekFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", batteryInfo);
        bundle.putDouble("lat", latitude);
        bundle.putDouble("lng", longitude);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void initData() {
        // The arguments are optional. Without them batteryInfo stays null and the header keeps its
        // layout defaults until bindBatteryInfo or an event fills it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            latitude = bundle.getDouble("lat");
            longitude = bundle.getDouble("lng");
            batteryInfo = (BatteryInfo) bundle.getSerializable("info");
            bindBatteryInfo(batteryInfo);
        }
        // Placeholder parking time and distance, shown until showPark or a location fix replaces
        // them.
        time.setText(getString(R.string.tracker_parking_msg1, getString(R.string.value_none)));
        SpanUtils.with(mile)
                .append(getString(R.string.tracker_lost))
                .setFontSize(24, true)
                .append(" " + getString(R.string.value_none))
                .setBold()
                .setFontSize(28, true)
                .create();

        // Clearing first keeps only one map view inside mapFL.
        mapFL.removeAllViews();
        // When isNonChineseLocale() is true a Google MapView is created, otherwise an AMap
        // TextureMapView. onPause, onResume and onSaveInstanceState branch on it again and use the
        // matching view without a null check, so its result must not change while the fragment
        // lives.
        if (BatteryUtils.isNonChineseLocale()) {
            mapView = new MapView(context);
            mapFL.addView(mapView);
        } else {
            textureMapView = new TextureMapView(context);
            mapFL.addView(textureMapView);
        }
        // Starting selected makes the first location fix centre or fit the camera.
        lockStatus.setSelected(true);
        // Registered here and unregistered in onDestroyView. Both must stay paired, or a second
        // register call throws.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("InflateParams")
    public final void showBatteryPopup(List<BatteryInfo> infoList) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.layout_battery_popup_window, null);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height=ViewGroup.LayoutParams.WRAP_CONTENT;
        PopupWindow popupWindow = new PopupWindow(popupView, width, height);
        //初始化RecycleView部分
        RecyclerView rv = popupView.findViewById(R.id.rv);
        // For more than 5 devices the list height is fixed at 250 dp so the popup scrolls; with 5
        // or fewer it wraps its content.
        if (infoList.size() > 5) {
            rv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.blankj.utilcode.util.ConvertUtils.dp2px(250.0f)));
        }
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.addItemDecoration(new DeviceItemDecoration(context,DividerItemDecoration.VERTICAL));
        // The adapter gets the current selection as well as the list.
        BatterySelectAdapt adapt = new BatterySelectAdapt(infoList, batteryInfo);
        rv.setAdapter(adapt);
        // Scrolls to the first entry equal to the current device. With no match the list stays at
        // the top.
        for (int i = 0; i < infoList.size(); i++) {
            BatteryInfo info = infoList.get(i);
            if (info.equals(batteryInfo)) {
                rv.scrollToPosition(i);
                break;
            }
        }

        adapt.setOnItemClickListener((adapter, view, position) -> onBatteryItemClick(popupWindow, adapt, adapter, view, position));

        popupWindow.setContentView(popupView);
        // 设置空背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击外部可关闭
        popupWindow.setOutsideTouchable(true);
        // 设置获取焦点
        popupWindow.setFocusable(true);

        // Anchored below the device header with a 5 dp gap.
        popupWindow.showAsDropDown(deviceLl, 0, com.blankj.utilcode.util.ConvertUtils.dp2px(5.0f));
        // Window alpha goes to 0.9 while the popup is open; this dismiss listener puts it back to
        // 1.0 however the popup closes.
        popupWindow.setOnDismissListener(() -> resetWindowAlpha());
        //设置半透明
        BatteryUtils.setWindowAlpha(getActivity(), 0.9f);
    }

    private void onBatteryItemClick(PopupWindow popupWindow, BatterySelectAdapt adapt, BaseQuickAdapter adapter, View view, int position) {
        // The popup closes first in both cases. Picking the device that is already selected
        // changes nothing else.
        popupWindow.dismiss();
        BatteryInfo info = adapt.getData().get(position);
        if (info.equals(batteryInfo)) {
            return;
        }
        bindBatteryInfo(info);
    }

    private void resetWindowAlpha() {
        BatteryUtils.setWindowAlpha(getActivity(), 1.0f);
    }

    @SuppressLint("SetTextI18n")
    public final void bindBatteryInfo(BatteryInfo info) {
        // The field is assigned before anything else, because presenter.loadPark below reads the
        // MAC from it.
        this.batteryInfo = info;
        // A null device clears the header and takes the same no-parking path as an empty park
        // record.
        if (info == null) {
            deviceName.setText(R.string.value_none);
            deviceNo.setText(R.string.value_none);
            bluetoothStatus.setSelected(false);
            showPark(null);
        } else {
            deviceName.setText(info.getDeviceName());
            // The MAC is shown without colons, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"
            // inside the device_no string.
            deviceNo.setText(getString(R.string.device_no, info.getMac().replaceAll(":", "")));

            // This is a one-time snapshot of the BLE link. Later changes arrive through
            // MSG_BLE_CONNECT_STATUS in onMsgEvent.
            BleConnection connection = BleManager.getInstance().getConnection(info.getMac());
            boolean connected = connection != null && connection.isConnected();
            bluetoothStatus.setSelected(connected);

            // Asks for the park record of the new device. Re-selecting lockStatus makes the next
            // location fix frame the camera again.
            presenter.loadPark(batteryInfo.getMac());
            lockStatus.setSelected(true);
        }
    }

    @Override
    public void showPark(ParkBean bean) {
        // Stored before branching, because the click handlers and both location listeners read
        // parkBean.
        parkBean = bean;
        if (bean == null) {
            // Both maps are cleared, since only one of them exists. The marker reference is
            // dropped along with the Google overlays that clear() removes.
            if (aMap != null) {
                aMap.clear();
            }
            if (googleMap != null) {
                googleMap.clear();
                marker = null;
            }
            // Stops any countdown left over from the previous record.
            if (timerDisposable != null && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            timeRemain.setVisibility(View.GONE);
            time.setText(getString(R.string.tracker_parking_msg1, getString(R.string.value_none)));
            SpanUtils.with(mile)
                    .append(getString(R.string.tracker_lost))
                    .setFontSize(24, true)
                    .append(" " + getString(R.string.value_none))
                    .setBold()
                    .setFontSize(28, true)
                    .create();

            // With no parking, the bottom panel is hidden and the no-parking layout is brought in
            // front of the parking layout inside parkingFl.
            bottomLl.setVisibility(View.GONE);
            parkingFl.bringChildToFront(parkingLlNo);
        } else {
            bottomLl.setVisibility(View.VISIBLE);
            parkingFl.bringChildToFront(parkingLl);
            time.setText(getString(R.string.tracker_parking_msg1, TimeFormatter.formatDateTime(parkBean.getParkTimestamp())));
            // INVISIBLE rather than GONE keeps the card's space when there is no photo.
            imgCard.setVisibility(TextUtils.isEmpty(parkBean.getParkImg()) ? View.INVISIBLE : View.VISIBLE);
            Glide.with(context)
                    .load(parkBean.getParkImg())
                    .placeholder(R.mipmap.icon_auto_play)
                    .error(R.mipmap.icon_auto_play)
                    .into(img);

            // The countdown runs only while the switch is open and the alarm is in the future. For
            // example, a clock 5 minutes ahead gives about 300000 ms, so the label shows and
            // startCountdown starts. A clock that has passed, or a closed switch, hides the label
            // and disposes any running timer.
            boolean isClockActive = bean.isSwitchOpen();
            long countdownMillis = bean.getClockTimestamp() - System.currentTimeMillis();
            boolean canStartCountdown = isClockActive && countdownMillis > 0;
            timeRemain.setVisibility(canStartCountdown ? View.VISIBLE : View.GONE);
            if (canStartCountdown) {
                startCountdown(countdownMillis);
            } else if (timerDisposable != null && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            // The same locale test as in initData picks the map that actually exists.
            if (!BatteryUtils.isNonChineseLocale()) {
                showParkOnAMap(parkBean);
            } else {
                showParkOnGoogleMap(parkBean);
            }
        }
    }

    @Override
    public void onParkImageUploaded(boolean success, String url) {
        if (success) {
            imgCard.setVisibility(View.VISIBLE);
            parkBean.setParkImg(url);
            Glide.with(context)
                    .load(parkBean.getParkImg())
                    .placeholder(R.mipmap.icon_auto_play)
                    .error(R.mipmap.icon_auto_play)
                    .into(img);
        }
    }

    @Override
    public void onParkClockSet(boolean success, int type, long timestamp) {
        if (success) {
            parkBean.setClockSwitch(type + "");
            parkBean.setClockTimestamp(timestamp);

            boolean isClockActive = parkBean.isSwitchOpen();
            long countdownMillis = parkBean.getClockTimestamp() - System.currentTimeMillis();
            boolean canStartCountdown = isClockActive && countdownMillis > 0;
            timeRemain.setVisibility(canStartCountdown ? View.VISIBLE : View.GONE);

            // From API 31 the PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
            // there and FLAG_UPDATE_CURRENT below it.
            int flag = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 with the same explicit intent resolves to the same PendingIntent on
            // every call. Because of that, cancel() below removes the alarm an earlier call set,
            // and a new setExact replaces it.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), flag);

            if (canStartCountdown) {
                startCountdown(countdownMillis);
                //安卓12开始，需要判断类型
                if (Build.VERSION.SDK_INT >= 31) {
                    // 如果是安卓12及以上，判断是否授权闹钟
                    if (manager.canScheduleExactAlarms()) {
                        // RTC_WAKEUP takes a wall-clock time, matching the currentTimeMillis-based
                        // timestamp from startClock, and wakes the device when it fires.
                        manager.setExact(AlarmManager.RTC_WAKEUP, timestamp, pi);
                    } else {
                        //去打开权限
                        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        Uri uri = Uri.parse("package:" + AppUtils.getAppPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                } else {
                    //安卓12以下直接创建
                    manager.setExact(AlarmManager.RTC_WAKEUP, timestamp, pi);
                }
            } else {
                // Cancelling, or a timestamp already past, removes the scheduled broadcast and
                // stops the on-screen countdown.
                manager.cancel(pi);

                if (timerDisposable != null && !timerDisposable.isDisposed()) {
                    timerDisposable.dispose();
                }
            }
        }
    }

    /**
     * Runs a one-second ticker on the main thread that rewrites timeRemain and calls onTimeUp when
     * it ends. Only one ticker exists at a time, because any previous one is disposed first.
     */
    @SuppressLint({"SetTextI18n", "CheckResult"})
    public final void startCountdown(long totalMillis) {
        // A non-positive duration hides the label and stops the old ticker instead of starting a
        // new one.
        if (totalMillis <= 0) {
            timeRemain.setVisibility(View.GONE);
            if (timerDisposable != null && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            return;
        }
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        // 计算总秒数
        final long totalSeconds = totalMillis / 1000;
        // Emits counts 0 to totalSeconds+1, starting at once and then once per second. For
        // totalMillis 90500, totalSeconds is 90 and 92 counts (0 to 91) are emitted: the first
        // shows 90500 ms and the last passes 90500 - 91000 = -500 to formatDuration, after which
        // onTimeUp runs.
        timerDisposable = Flowable.intervalRange(0, totalSeconds + 2, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext(count -> updateRemainingTime(totalMillis, count))
                .doOnComplete(this::onTimeUp)
                .subscribe();
    }

    /**
     * The remaining time is the original total minus whole elapsed seconds. It is not measured
     * against the clock, so a ticker delayed in the background shows its own count.
     */
    private void updateRemainingTime(long totalMillis, Long count) throws Exception {
        // 计算已过去的毫秒数
        long elapsedMillis = count * 1000;
        long remainingMillis = totalMillis - elapsedMillis;
        // 格式化剩余时间
        String formattedTime = TimeFormatter.formatDuration(remainingMillis);
        // 更新 TextView 文本为剩余时间
        timeRemain.setText(formattedTime);
    }

    private void onTimeUp() throws Exception {
        // Hides the countdown before showing the time-up dialog.
        timeRemain.setVisibility(View.GONE);
        AlarmTimeUpDialogFragment fragment = new AlarmTimeUpDialogFragment();
        // Shown through the child fragment manager, so it is tied to this fragment. An end that
        // comes in the background, after the state is saved, shows it when the screen is back.
        getChildFragmentManager().beginTransaction().add(fragment, "Time_Up").commitAllowingStateLoss();
    }

    /**
     * One handler for every clickable control, dispatched by view id.
     */
    @OnClick({R.id.lockStatus, R.id.backIv, R.id.deviceLl, R.id.time_remain, R.id.subscribeTv, R.id.setAlarmTv, R.id.img, R.id.img_add, R.id.naviTv})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.backIv) {
            ((Activity) context).finish();
        } else if (id == R.id.subscribeTv) {
            if (parkBean == null) {
                ToastUtils.showShort(R.string.tracker_no_location_tip);
                return;
            }
            // Sharing and navigating need a park record. Sharing uses only its id.
            BatteryUtils.shareParkUrl(context, parkBean.getParkId());
            MobclickAgent.onEvent(context, "FindCarShare");
        } else if (id == R.id.naviTv) {
            if (parkBean == null) {
                ToastUtils.showShort(R.string.tracker_no_location_tip);
                return;
            }
            // Each provider gets its own coordinate form: AMap coordinates for AMap navigation and
            // Google coordinates for Google Maps.
            if (!BatteryUtils.isNonChineseLocale()) {
                BatteryUtils.navigateAmap(context, parkBean.getMapsLatLng());
            } else {
                BatteryUtils.navigateGoogleMaps(context, parkBean.getGoogleLatLng());
            }
            MobclickAgent.onEvent(context, "FindCarNavi");
        } else if (id == R.id.img) {
            // A tap on the photo opens a preview only when a photo URL exists. Otherwise it does
            // nothing.
            if (parkBean != null && !TextUtils.isEmpty(parkBean.getParkImg())) {
                BatteryUtils.previewImage(context, parkBean.getParkImg());
            }
        } else if (id == R.id.img_add) {
            if (parkBean == null) {
                ToastUtils.showShort(R.string.tracker_no_location_tip);
                return;
            }
            // Picks at most one picture. Its available path is uploaded for this park id, and the
            // result arrives in onParkImageUploaded. Cancelling does nothing.
            BatteryUtils.selectPictures(getActivity(), 1, null, new OnResultCallbackListener<LocalMedia>() {

                @Override
                public void onResult(ArrayList<LocalMedia> result) {
                    presenter.uploadParkImage(parkBean.getParkId(), result.get(0).getAvailablePath());
                }

                @Override
                public void onCancel() {
                }
            });
            MobclickAgent.onEvent(context, "FindCarImage");
        } else if (id == R.id.setAlarmTv) {
            if (parkBean == null) {
                ToastUtils.showShort(R.string.tracker_no_location_tip);
                return;
            }
            showAlarmDialog();
            MobclickAgent.onEvent(context, "FindCarSetClock");
        } else if (id == R.id.time_remain) {
            if (parkBean == null) {
                ToastUtils.showShort(R.string.tracker_no_location_tip);
                return;
            }
            // The clock is checked again at tap time. If it has already passed, the label is
            // hidden and the ticker stopped instead of opening the dialog.
            long countdownMillis = parkBean.getClockTimestamp() - System.currentTimeMillis();
            if (countdownMillis <= 0) {
                timeRemain.setVisibility(View.GONE);
                if (timerDisposable != null && !timerDisposable.isDisposed()) {
                    timerDisposable.dispose();
                }
                return;
            }
            AlarmTimeLoadingDialogFragment fragment = new AlarmTimeLoadingDialogFragment(countdownMillis);
            // The dialog gets the remaining time, and its callback cancels the alarm through
            // cancelClock.
            fragment.show(getChildFragmentManager(), "lookup_time", view1 -> cancelClock(view1));
        } else if (id == R.id.lockStatus) {
            // Until the tip has been confirmed with its box ticked, every tap opens the tip
            // dialog, and only its confirm button toggles the lock. Once "gps_lock_tip" is stored
            // as true, taps toggle directly.
            boolean gpsCheck = SPUtils.getInstance().getBoolean("gps_lock_tip");
            if (!gpsCheck) {
                showGpsTipDialog();
                return;
            }
            lockStatus.setSelected(!lockStatus.isSelected());
        } else if (id == R.id.deviceLl) {
            // With no saved devices the header tap is ignored.
            List<BatteryInfo> infoList = BatteryRepository.getInstance().getBatteryList();
            if (infoList.size() == 0) {
                return;
            }
            showBatteryPopup(infoList);
        }
    }

    /**
     * 设置闹钟,先选择时间
     */
    @SuppressLint("InflateParams")
    public final void showAlarmDialog() {
        // The listener is attached right after show. The dialog hands over the chosen duration in
        // seconds.
        AlarmDialogFragment fragment = new AlarmDialogFragment();
        fragment.show(getChildFragmentManager(), "Alarm");
        fragment.setListener((seconds) -> startClock(seconds));
    }

    /**
     * 开启闹钟
     *
     * @param seconds 秒数
     */
    private void startClock(Long seconds) {
        // Anything under 10 minutes (600 s) is rejected with a toast, and the presenter is not
        // called.
        if (seconds < 10 * 60) {
            ToastUtils.showShort(R.string.tracker_min_time_tip);
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The duration is turned into an absolute wall-clock time; for example, 900 s at now T
        // gives T + 900000 ms, sent with type 1 to switch the clock on.
        long targetTimestamp = currentTimeMillis + (seconds * 1000);
        presenter.setParkClock(parkBean.getParkId(), 1, targetTimestamp);
    }

    private void cancelClock(View v) {
        // Type 0 with timestamp 0 switches the clock off. onParkClockSet then cancels the alarm
        // and the countdown.
        presenter.setParkClock(parkBean.getParkId(), 0, 0);
    }

    public final void showGpsTipDialog() {
        // A dialog that already exists is shown again with its original listeners and checkbox,
        // which keep the state of the last use.
        if (lockTipDialog != null) {
            lockTipDialog.show();
            return;
        }
        lockTipDialog = new Dialog(context, R.style.MyDialogStyle);
        @SuppressLint("InflateParams") View view = View.inflate(context, R.layout.layout_lock_tip, null);
        CheckBox checkBox = view.findViewById(R.id.cb_tip);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onGpsTipCancel(v));
        view.findViewById(R.id.btn_lock).setOnClickListener(v -> onGpsTipConfirm(checkBox, v));
        lockTipDialog.setContentView(view);
        lockTipDialog.show();

        // Width, height and gravity are set after show(), on the dialog's window. A missing window
        // leaves the default size.
        Window window = lockTipDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    private void onGpsTipCancel(View v) {
        lockTipDialog.dismiss();
    }

    private void onGpsTipConfirm(CheckBox checkBox, View v) {
        // Stores the checkbox state, so ticking it means later lock taps skip this dialog.
        // Confirming also toggles the lock once.
        SPUtils.getInstance().put("gps_lock_tip", checkBox.isChecked());
        lockStatus.setSelected(!lockStatus.isSelected());
        lockTipDialog.dismiss();
    }

    public final void showParkOnGoogleMap(ParkBean bean) {
        if (googleMap == null) {
            return;
        }
        // clear() removes every overlay, the user marker included, so marker is reset and
        // locationListener re-adds it on the next fix.
        googleMap.clear();
        loading.setVisibility(View.VISIBLE);
        marker = null;

        LatLng pos = bean.getGoogleLatLng();
        if (pos != null) {
            googleMap.addMarker(new MarkerOptions().position(pos).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_e10_car1)));
            //移动
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(pos));
            // Centres on the park position, then zooms to level 16.
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }

        float distance;
        //计算距离
        if (latitude == 0 || longitude == 0) {
            return;
        }
        if (pos == null) {
            return;
        }
        com.amap.api.maps.model.LatLng userLatLng = new com.amap.api.maps.model.LatLng(latitude, longitude);
        // The distance is computed with AMapUtils in both map paths, from the park's AMap
        // coordinates, in metres.
        distance = AMapUtils.calculateLineDistance(userLatLng, bean.getMapsLatLng());
        String unit = "Km";
        String val = "";
        // Unit preference 1 (the default) is metric. For example, 2500 m is over 1000 and gives
        // "2.50 Km", while 800 m gives "800 m".
        if (SPUtils.getInstance().getInt("unit", 1) == 1) {
            if (distance > 1000) {
                unit = "Km";
                val = String.format(Locale.ENGLISH, "%.2f", distance / 1000);
            } else {
                unit = "m";
                val = String.format(Locale.ENGLISH, "%d", (int) distance);
            }

        } else {
            // In imperial, metres become kilometres and then miles. For example, 2500 m gives
            // 1.553 miles, shown as "1.55 Miles", while 800 m gives 0.497 miles, which is not over
            // 1, so 5280 × 0.497 shows as "2624 foot".
            float mile = distance / 1000;
            mile = mile / 1.609344f;
            if (mile > 1) {
                unit = "Miles";
                val = String.format(Locale.ENGLISH, "%.2f", mile);
            } else {
                unit = "foot";
                val = String.format(Locale.ENGLISH, "%d", (int) (5280 * mile));
            }
        }
        // The float named mile is scoped to the else block, so here mile is the TextView field
        // that receives the "lost" label, the bold value and the unit.
        SpanUtils.with(mile)
                .append(getString(R.string.tracker_lost))
                .setFontSize(24, true)
                .append(" " + val + " ")
                .setBold()
                .setFontSize(28, true)
                .append(unit)
                .setFontSize(24, true)
                .create();
    }

    public final void showParkOnAMap(ParkBean bean) {
        if (aMap == null) {
            return;
        }
        aMap.clear();
        loading.setVisibility(View.VISIBLE);

        // The same steps as the Google path, using AMap types. The marker's displayLevel of 10
        // sets where it draws relative to other AMap overlays.
        com.amap.api.maps.model.LatLng pos = bean.getMapsLatLng();
        if (pos != null) {
            com.amap.api.maps.model.MarkerOptions markerOptions = new com.amap.api.maps.model.MarkerOptions()
                    .position(pos)
                    .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.icon_e10_car1))
                    .displayLevel(10);

            aMap.addMarker(markerOptions);
            //移动
            aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLng(pos));
            aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.zoomTo(16));
        }


        float distance;
        //计算距离
        if (latitude == 0 || longitude == 0) {
            return;
        }
        if (pos == null) {
            return;
        }
        com.amap.api.maps.model.LatLng userLatLng = new com.amap.api.maps.model.LatLng(latitude, longitude);
        distance = AMapUtils.calculateLineDistance(userLatLng, bean.getMapsLatLng());
        String unit = "Km";
        String val = "";
        // Same unit choice and formatting as in showParkOnGoogleMap; for example, 1500 m gives
        // "1.50 Km".
        if (SPUtils.getInstance().getInt("unit", 1) == 1) {
            if (distance > 1000) {
                unit = "Km";
                val = String.format(Locale.ENGLISH, "%.2f", distance / 1000);
            } else {
                unit = "m";
                val = String.format(Locale.ENGLISH, "%d", (int) distance);
            }

        } else {
            float mile = distance / 1000;
            mile = mile / 1.609344f;
            if (mile > 1) {
                unit = "Miles";
                val = String.format(Locale.ENGLISH, "%.2f", mile);
            } else {
                unit = "foot";
                val = String.format(Locale.ENGLISH, "%d", (int) (5280 * mile));
            }
        }
        SpanUtils.with(mile)
                .append(getString(R.string.tracker_lost))
                .setFontSize(24, true)
                .append(" " + val + " ")
                .setBold()
                .setFontSize(28, true)
                .append(unit)
                .setFontSize(24, true)
                .create();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_seek;
    }

    @Override
    public SeekPresenter createPresenter() {
        // The presenter gets this fragment as its SeekView and reports back through showPark,
        // onParkImageUploaded and onParkClockSet.
        return new SeekPresenter(this);
    }

    //打开定位设置
    public static void openLocationSettings(DialogInterface dialog, int which) {
        // Its signature matches DialogInterface.OnClickListener so the location dialog's button
        // can use it. Both arguments are ignored.
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        com.blankj.utilcode.util.ActivityUtils.startActivity(intent);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Uses the map view created in initData. Its onCreate must be forwarded before the
        // onResume, onPause, onSaveInstanceState and onDestroy calls below.
        if (!BatteryUtils.isNonChineseLocale()) {
            try {
                MapsInitializer.initialize(context);
                textureMapView.onCreate(savedInstanceState);
                setupAMap();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                com.google.android.gms.maps.MapsInitializer.initialize(context);
                mapView.onCreate(savedInstanceState);
                // The Google map arrives later in onMapReady. Any exception is only logged,
                // leaving googleMap null.
                mapView.getMapAsync(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @SuppressLint("MissingPermission")
    public final void setupAMap() {
        // AMap is configured synchronously from the TextureMapView. The blue-dot style is set, but
        // my-location stays off until refreshLocation turns it on.
        aMap = textureMapView.getMap();
        MyLocationStyle myLocationStyle = createLocationStyle();
        aMap.setMyLocationStyle(myLocationStyle);
        com.amap.api.maps.UiSettings uiSetting = aMap.getUiSettings();
        uiSetting.setMyLocationButtonEnabled(false);
        uiSetting.setZoomControlsEnabled(false);
        uiSetting.setRotateGesturesEnabled(false);
        aMap.setMyLocationEnabled(false);
        // Each fix from AMap's my-location layer updates the distance text and, while lockStatus
        // is selected, the camera.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onMyLocationChange(Location location) {
                if (aMap == null) {
                    return;
                }
                loading.setVisibility(View.GONE);
                // A null fix, or a fix with a zero coordinate, counts as failed. Only a toast is
                // shown, after the loading spinner has been hidden.
                if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                    ToastUtils.showShort(R.string.positioning_failed);
                    return;
                }
                // The distance here comes from the live fix, unlike showParkOnAMap, which uses the
                // coordinates passed in the arguments.
                if (parkBean != null && parkBean.hasLocation()) {
                    com.amap.api.maps.model.LatLng position = new com.amap.api.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                    float distance = AMapUtils.calculateLineDistance(position, parkBean.getMapsLatLng());
                    String val;
                    String unit;
                    if (SPUtils.getInstance().getInt("unit", 1) == 1) {
                        if (distance > 1000) {
                            unit = "Km";
                            val = String.format(Locale.ENGLISH, "%.2f", distance / 1000);
                        } else {
                            unit = "m";
                            val = String.format(Locale.ENGLISH, "%d", (int) distance);
                        }

                    } else {
                        float mile = distance / 1000;
                        mile = mile / 1.609344f;
                        if (mile > 1) {
                            unit = "Miles";
                            val = String.format(Locale.ENGLISH, "%.2f", mile);
                        } else {
                            unit = "foot";
                            val = String.format(Locale.ENGLISH, "%d", (int) (5280 * mile));
                        }
                    }
                    SpanUtils.with(mile)
                            .append(getString(R.string.tracker_lost))
                            .setFontSize(24, true)
                            .append(" " + val + " ")
                            .setBold()
                            .setFontSize(28, true)
                            .append(unit)
                            .setFontSize(24, true)
                            .create();

                    // While locked, the camera animates to fit both the user and the car with 150
                    // px padding, and then the lock is cleared so later fixes leave the camera
                    // where the user puts it.
                    com.amap.api.maps.model.LatLngBounds.Builder builder = new com.amap.api.maps.model.LatLngBounds.Builder();
                    builder.include(new com.amap.api.maps.model.LatLng(location.getLatitude(), location.getLongitude()));
                    builder.include(parkBean.getMapsLatLng());
                    if (lockStatus.isSelected()) {
                        aMap.animateCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), 150));

                        lockStatus.setSelected(!lockStatus.isSelected());
                    } else {
                        builder.build();
                    }
                } else {
                    SpanUtils.with(mile)
                            .append(getString(R.string.tracker_lost))
                            .setFontSize(24, true)
                            .append(" " + getString(R.string.value_none))
                            .setBold()
                            .setFontSize(28, true)
                            .create();

                    // Without a park location, a selected lock keeps the camera centred on the
                    // user at zoom 16 on every fix, and it is not cleared here.
                    if (lockStatus.isSelected()) {
                        aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLng(new com.amap.api.maps.model.LatLng(location.getLatitude(), location.getLongitude())));
                        aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.zoomTo(16));
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        switch (event.type) {
            case Events.MSG_BLE_CONNECT_STATUS:
                String mac = event.mac;
                // Event data 100 means connected; any other value means not connected. Only events
                // for the shown device's MAC, compared ignoring case, change the icon.
                boolean connected = (int) event.data == 100;
                if (batteryInfo != null && batteryInfo.getMac().equalsIgnoreCase(mac)) {
                    bluetoothStatus.setSelected(connected);
                }
                break;

            case Events.MSG_CAR_LOCATION: {
                String devId = (String) event.data;
                // Reloads parking for the reporting device when it is the shown one, or when no
                // device is selected. The lock is re-selected so the camera reframes.
                if (batteryInfo == null || batteryInfo.getMac().equalsIgnoreCase(devId)) {
                    presenter.loadPark(devId);
                    lockStatus.setSelected(true);
                }
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A tip dialog left open would leak its window after the view is gone.
        if (lockTipDialog != null && lockTipDialog.isShowing()) {
            lockTipDialog.dismiss();
        }
        // Only the map view that was created is non-null, so each is destroyed behind its own
        // check.
        if (textureMapView != null) {
            textureMapView.onDestroy();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }

        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }

        // Stops location updates and sensors before unregistering from EventBus, the counterpart
        // of the register call in initData.
        stopTracking();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the live map and stops tracking, so no fixes or sensor events
        // arrive while the fragment is in the background.
        if (!BatteryUtils.isNonChineseLocale()) {
            textureMapView.onPause();
        } else {
            mapView.onPause();
        }
        stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the live map and restarts tracking, which also prompts for
        // location settings when location is off.
        if (!BatteryUtils.isNonChineseLocale()) {
            textureMapView.onResume();
        } else {
            mapView.onResume();
        }
        refreshLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's own state goes into the same bundle that onViewCreated later hands back to its
        // onCreate.
        if (!BatteryUtils.isNonChineseLocale()) {
            textureMapView.onSaveInstanceState(outState);
        } else {
            mapView.onSaveInstanceState(outState);
        }
    }

    @SuppressLint("MissingPermission")
    public final void stopTracking() {
        // Closes the location prompt, hides the spinner and stops the provider that
        // refreshLocation started: AMap's my-location layer, or the GPS listener plus the compass
        // sensors.
        dismissLocationDialog();

        loading.setVisibility(View.GONE);
        if (!BatteryUtils.isNonChineseLocale()) {
            if (aMap != null) {
                aMap.setMyLocationEnabled(false);
            }
        } else {
            stopLocationUpdates();
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public final void refreshLocation() {
        // The settings prompt is shown when location is off, but tracking is still started. Fixes
        // arrive once the user turns location on.
        showLocationDisabledDialog();
        loading.setVisibility(View.VISIBLE);

        if (!BatteryUtils.isNonChineseLocale()) {
            if (aMap != null) {
                // The style is set again before enabling my-location, so AMap uses the 2-second
                // interval and the custom icon.
                aMap.setMyLocationStyle(createLocationStyle());
                aMap.setMyLocationEnabled(true);
            }
        } else {
            // The Google path uses LocationManager GPS updates and the magnetic and acceleration
            // sensors, the latter for the marker's heading.
            startLocationUpdates();
            registerSensors();
        }
    }

    public final void showLocationDisabledDialog() {
        // Returns at once when location services are on, so the prompt appears only when they are
        // off.
        if (BatteryUtils.isLocationEnabled(context)) {
            return;
        }
        if (locationDialog == null) {
            locationDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.prompt)
                    .setIcon(R.mipmap.icon_warn)
                    .setMessage(R.string.positioning_is_prohibited_tip)
                    .setPositiveButton(R.string.call_settings, (dialog, which) -> openLocationSettings(dialog, which))
                    .create();
        }
        locationDialog.show();
    }

    public final void dismissLocationDialog() {
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
    }

    @NonNull
    public final MyLocationStyle createLocationStyle() {
        // Sets a 2000 ms fix interval and the gps_point icon. The accuracy circle's fill and
        // stroke have alpha 0, which makes them invisible.
        MyLocationStyle style = new MyLocationStyle();
        style.interval(2000);
        style.myLocationType(5);
        style.showMyLocation(true);
        style.radiusFillColor(Color.argb(0, 0, 0, 0));
        style.strokeColor(Color.argb(0, 0, 0, 0));
        style.myLocationIcon(com.amap.api.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));
        style.showMyLocation(true);
        return style;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        // From here on, showParkOnGoogleMap and locationListener can draw.
        googleMap = map;
        com.google.android.gms.maps.UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        // Google's own my-location layer stays off. The user is drawn by locationListener's own
        // marker instead.
        googleMap.setMyLocationEnabled(false);
    }

    // GPS用
    //谷歌地图
    public final LocationListener locationListener = new LocationListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onLocationChanged(@NonNull Location location) {
            // The whole handler is in a try block, so a failure in one fix is only logged and does
            // not stop later updates.
            try {
                if (googleMap == null) {
                    return;
                }
                loading.setVisibility(View.GONE);
                // Play services availability is checked on every fix. When they are missing the
                // fix is dropped after hiding the spinner.
                int flag = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                if (flag != ConnectionResult.SUCCESS) {
                    return;
                }

                if (location.getLatitude() == 0 || location.getLongitude() == 0) {
                    ToastUtils.showShort(R.string.positioning_failed);
                    return;
                }
                LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                // One marker is created for the user and then moved on later fixes. Its anchor of
                // (0.5, 0.5) centres the icon on the position, and the sensor listener rotates it.
                if (marker == null) {
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_mine))
                            .anchor(0.5f, 0.5f);

                    marker = googleMap.addMarker(markerOptions);
                } else {
                    //当前用户的位置
                    marker.setPosition(position);
                }

                if (parkBean != null && parkBean.hasLocation()) {
                    float distance = 0;
                    com.amap.api.maps.model.LatLng userLatLng = new com.amap.api.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                    // The distance is measured with AMapUtils against the park's AMap coordinates,
                    // the same as in the AMap path.
                    distance = AMapUtils.calculateLineDistance(userLatLng, parkBean.getMapsLatLng());
                    String unit = "Km";
                    String val = "";
                    if (SPUtils.getInstance().getInt("unit", 1) == 1) {
                        if (distance > 1000) {
                            unit = "Km";
                            val = String.format(Locale.ENGLISH, "%.2f", distance / 1000);
                        } else {
                            unit = "m";
                            val = String.format(Locale.ENGLISH, "%d", (int) distance);
                        }

                    } else {
                        float mile = distance / 1000;
                        mile = mile / 1.609344f;
                        if (mile > 1) {
                            unit = "Miles";
                            val = String.format(Locale.ENGLISH, "%.2f", mile);
                        } else {
                            unit = "foot";
                            val = String.format(Locale.ENGLISH, "%d", (int) (5280 * mile));
                        }
                    }
                    SpanUtils.with(mile)
                            .append(getString(R.string.tracker_lost))
                            .setFontSize(24, true)
                            .append(" " + val + " ")
                            .setBold()
                            .setFontSize(28, true)
                            .append(unit)
                            .setFontSize(24, true)
                            .create();


                    // While locked, the camera fits both the user and the car (Google coordinates)
                    // with 150 px padding once, and then the lock is cleared.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(position);
                    builder.include(parkBean.getGoogleLatLng());
                    if (lockStatus.isSelected()) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));

                        lockStatus.setSelected(!lockStatus.isSelected());
                    } else {
                        builder.build();
                    }

                } else {
                    SpanUtils.with(mile)
                            .append(getString(R.string.tracker_lost))
                            .setFontSize(24, true)
                            .append(" " + getString(R.string.value_none))
                            .setBold()
                            .setFontSize(28, true)
                            .create();

                    // Without a park location, a selected lock keeps the camera following the user
                    // at zoom 16.
                    if (lockStatus.isSelected()) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                        googleMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        // Either fine or coarse location permission is enough to pass this check, but updates are
        // requested only from the GPS provider.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // 请求每隔两秒更新一次位置，最小距离为0米（即无论移动多远）
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showShort(R.string.positioning_failed);
            return;
        }
        // Fixes are shown on a Google map, so a device without working Play services gets a toast
        // and no updates.
        int flag = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (flag != ConnectionResult.SUCCESS) {
            ToastUtils.showShort(R.string.service_is_unavailable);
            return;
        }
        try {
            // 尝试获取上次已知位置作为初始位置
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnownLocation != null) {
                locationListener.onLocationChanged(lastKnownLocation); // 更新初始位置
            }
            // 请求位置更新
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void stopLocationUpdates() {
        // Removes the same listener instance that startLocationUpdates registered. Removing it
        // when it was never registered is allowed.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Heading state for the user marker: the last applied azimuth in degrees and the time it was
     * applied. The arrays keep the latest sensor readings and orientation results between events.
     */
    public float heading;
    public long lastHeadingUpdate;
    public SensorManager sensorManager;
    public float[] geomagnetic = new float[3];
    public float[] gravity = new float[3];
    public float[] rotationMatrix = new float[9];
    public float[] orientation = new float[3];
    // 磁场传感器
    public Sensor magnetometerSensor = null;
    //加速传感器
    public Sensor accelerometerSensor = null;

    public final void registerSensors() {
        // Looks up the default magnetometer and accelerometer, and registers one listener for both
        // at game rate so it gets frequent events.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        if (sensorManager != null) {
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        if (sensorManager != null) {
            sensorManager.registerListener(sensorListener, magnetometerSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (sensorManager != null) {
            sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Each event replaces only its own sensor's reading. The rotation is then worked out
            // from the newest gravity and magnetic vectors together.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values.clone();
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values.clone();
            }

            SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
            SensorManager.getOrientation(rotationMatrix, orientation);

            // getOrientation gives the azimuth in radians in orientation[0], converted here to
            // degrees in the range -180 to 180.
            float azimuthInDegrees = (float) Math.toDegrees(orientation[0]);
            if (azimuthInDegrees < -180.0f || azimuthInDegrees > 180.0f) {
                return;
            }

            float diff = azimuthInDegrees - heading;
            // Updates are throttled. Fewer than 200 ms since the last change, or a change under 3
            // degrees, is ignored; for example, moving from 10° to 12° gives a diff of 2, so the
            // marker keeps 10°.
            if (System.currentTimeMillis() - lastHeadingUpdate < 200 || Math.abs(diff) < 3.0f) {
                return;
            }

            heading = azimuthInDegrees;
            lastHeadingUpdate = System.currentTimeMillis();

            // The heading only rotates the Google user marker, which exists once a location fix
            // has arrived.
            if (marker != null) {
                marker.setRotation(heading);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
