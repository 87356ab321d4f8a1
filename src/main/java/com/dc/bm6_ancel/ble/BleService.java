/*
 * Runs as a foreground Android service that keeps the Bluetooth LE battery monitors it finds
 * connected, records GPS fixes while any of them is connected, and pushes locally stored records
 * to the server. A BroadcastReceiver reacts to adapter, network and location-provider changes. A
 * ScanCallback filters advertisements by name, ownership and slot, parses the advertised data and
 * opens a BleConnection, while a 12-second timer keeps restarting the scan until enough devices
 * are connected. EventBus messages, delivered on the main thread, drive connection-state handling,
 * firmware-upgrade checks, location switching, log uploads and battery configuration writes. Each
 * of the five list-upload methods sends the first record of its list and calls itself with the
 * rest only after a successful response, so one failure ends that batch.
 */
package com.dc.bm6_ancel.ble;

import app.core.AdvertisementParser;
import app.core.AesCipher;
import app.core.AppLogger;
import app.core.BackgroundExecutor;
import app.core.BatteryUtils;
import app.core.BleExecutor;
import app.core.BleScanner;
import app.core.FtpUploader;
import app.core.LocationHelper;
import app.core.AmapLocationManager;
import app.core.NotificationHelper;
import app.core.ThreadPoolHelper;
import app.database.DatabaseManager;
import app.network.ApiService;
import app.network.RetrofitProvider;
import app.trip.BatteryRepository;
import app.trip.ChargeRecordStore;
import app.trip.CrankRecordStore;
import app.trip.DayStatusStore;
import app.trip.GpsRecordStore;
import app.trip.HistoryRecordStore;
import app.trip.RealTimeRecordStore;
import app.trip.TripDao;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import base.ConnectMode;
import base.HttpCallback;

import account.AccountManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.ChargeBean;
import com.dc.bm6_ancel.mvp.model.CrankVoltBean;
import com.dc.bm6_ancel.mvp.model.DayItemStatus;
import com.dc.bm6_ancel.mvp.model.FtpBean;
import com.dc.bm6_ancel.mvp.model.GPSBean;
import com.dc.bm6_ancel.mvp.model.HistoryBean;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.RealTimeBean;
import com.dc.bm6_ancel.mvp.model.TravelBean;
import com.dc.bm6_ancel.mvp.model.TripResult;
import com.dc.bm6_ancel.mvp.model.UpgradeBean;
import com.dc.bm6_ancel.mvp.model.UploadHistory;
import com.dc.bm6_ancel.mvp.model.VersionBean;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.ChargeBody;
import com.dc.bm6_ancel.mvp.model.body.CrankBody;
import com.dc.bm6_ancel.mvp.model.body.HistoryBody;
import com.dc.bm6_ancel.mvp.model.body.RealBody;
import com.dc.bm6_ancel.mvp.model.body.SoCBody;
import com.dc.bm6_ancel.mvp.model.body.TripBody;
import com.dc.bm6_ancel.mvp.model.body.UploadCrankBody;
import com.dc.bm6_ancel.mvp.model.body.UploadHistoryBody;
import com.dc.bm6_ancel.mvp.model.body.UploadRealBody;
import com.dc.bm6_ancel.mvp.model.body.UploadTripBody;
import com.dc.bm6_ancel.mvp.view.setting.activity.UpgradeActivity;
import com.dc.bm6_ancel.mvp.view.setting.activity.UpgradeSingleActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import ble.ota.BleConnection;
import ble.ota.BleManager;

import beacon.ScanRecordParser;

import ble.operation.BleDataOperation;

/**
 * Implements LocationHelper.LocationCallback so that it can pass itself to
 * LocationHelper.startLocationUpdates. Only onLocationChanged does any work; the other two
 * callbacks are empty.
 */
public class BleService extends Service implements LocationHelper.LocationCallback {
    /**
     * Built in the constructor, registered in onCreate through registerStateReceiver, then
     * unregistered and nulled in onDestroy.
     */
    public BroadcastReceiver bluetoothStateReceiver;
    /**
     * The same instance is handed to both BleScanner.startScan and BleScanner.stopScan, so the
     * stop call refers to the callback that was started. It is nulled in onDestroy.
     */
    public ScanCallback scanCallback;
    /**
     * While this is non-null and not disposed, a scan cycle is live, and startScan returns early
     * instead of starting a second one.
     */
    public Disposable timerDisposable;  // 自动停止扫描
    /**
     * MACs are added when the state becomes 100 and removed on -1; being a set, a repeated add of
     * one MAC changes nothing. The set is handed to ScanRecordParser.collect with each real-time
     * record.
     */
    public HashSet<String> connectedDevices;

    /**
     * Builds the receiver and the scan callback before onCreate runs, so both exist by the time
     * registerStateReceiver or startScan uses them.
     */
    public BleService() {
        this.connectedDevices = new HashSet<>();
        // Listen for Bluetooth state
        this.bluetoothStateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A null action would make the string switch throw a NullPointerException, so such
                // intents are dropped here.
                if (intent.getAction() == null) return;
                switch (intent.getAction()) {
                    case "android.bluetooth.adapter.action.STATE_CHANGED":
                        // A missing extra yields 0, which matches neither STATE_OFF nor STATE_ON,
                        // so the intent is ignored.
                        int blueState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                        switch (blueState) {
                            case BluetoothAdapter.STATE_OFF:
                                // On STATE_OFF the notification is refreshed and scanning stops.
                                // The UI is told, and then every stored connection is sent through
                                // its own timeout handling, with null entries skipped.
                                BatteryUtils.showServiceNotification();
                                stopScan();
                                EventBus.getDefault().post(new MsgEvent(Events.BLUETOOTH_OFF));
                                Map<String, BleConnection> map = BleManager.getInstance().getConnections();
                                if (map.size() > 0) {
                                    for (Map.Entry<String, BleConnection> entry : map.entrySet()) {
                                        BleConnection processor = entry.getValue();
                                        if (processor != null) {
                                            processor.onConnectTimeout();
                                        }
                                    }
                                }
                                break;

                            case BluetoothAdapter.STATE_ON:
                                // On STATE_ON scanning restarts first, and then
                                // connectScannedDevices connects the MACs that BleManager already
                                // holds pending, without waiting for their advertisements.
                                startScan();    // 开始扫描
                                EventBus.getDefault().post(new MsgEvent(Events.BLUETOOTH_ON));
                                connectScannedDevices(); // 已扫码设备连接
                                BatteryUtils.showServiceNotification();
                                break;
                        }
                        break;
                    case "android.net.conn.CONNECTIVITY_CHANGE":   // 网络变化时，进行设备数据上传
                        // This broadcast arrives on both gaining and losing connectivity. Pending
                        // records are pushed only when connected, and uploadPendingIfLoggedIn also
                        // requires a stored token.
                        if (NetworkUtils.isConnected()) {
                            uploadPendingIfLoggedIn();
                        }
                        break;
                    case "android.location.PROVIDERS_CHANGED":
                        // Only posts LOCATION_GPS; onMsgEvent then decides whether location
                        // updates should be restarted.
                        EventBus.getDefault().post(new MsgEvent<>(Events.LOCATION_GPS));
                        break;
                    default:
                        break;
                }
            }
        };
        this.scanCallback = new ScanCallback() {
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // On API 31 and up, reading the device name needs BLUETOOTH_CONNECT, so every
                // result is dropped before any name lookup when that permission is missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(BleService.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    AppLogger.logError("Android 12 , 无蓝牙连接权限");
                    return;
                }
                // The name comes from the device name together with the raw advertisement bytes;
                // when there is no scan record, null bytes are passed.
                String bleName = AdvertisementParser.getDeviceName(result.getDevice().getName(), result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                // Comparison ignores case, so "bm6" or "BATTERY GUARD" also pass; any other name,
                // including null, ends the callback.
                if (!"BM6".equalsIgnoreCase(bleName) && !"Battery Guard".equalsIgnoreCase(bleName)) {
                    AppLogger.logError("非BM6,非Battery Guard, return;  bleName:" + bleName);
                    return;
                }
                ScanRecord record = result.getScanRecord();
                String mac = result.getDevice().getAddress();
                // Ownership and slot are checked before any parsing, so advertisements from
                // batteries that are not stored, or not in a slot, are neither parsed nor
                // connected.
                boolean isOurs = BatteryRepository.getInstance().contains(mac);
                if (!isOurs) {
                    AppLogger.logError("非本人电池:" + mac);
                    return;
                }
                // 判断是否在坑位置
                if (!BleManager.getInstance().isInSlot(mac)) {
                    AppLogger.logError("不在坑位置:" + mac);
                    return;
                }
                if (record != null) {
                    byte[] scanBytes = record.getBytes();
                    // If parse does not accept the raw record, a fallback looks for an encrypted
                    // block in the hex form of the same bytes.
                    boolean parsed = ScanRecordParser.getInstance().parse(scanBytes);
                    AppLogger.logError("onScanning: " + result.getDevice().getName() + " - " + mac + " - " + parsed);
                    if (!parsed) {
                        String scanHex = ConvertUtils.bytes2HexString(scanBytes);
                        // The fallback finds "11FF" in the hex string and takes the 32 hex
                        // characters (16 bytes) right after it. It AES-decrypts them and passes
                        // the decrypted hex with the MAC to parseDecrypted. For example, an index
                        // of 10 gives substring(14, 46). A record too short for that makes
                        // substring throw; the catch only prints it, and the connect steps below
                        // still run.
                        int index = scanHex.indexOf("11FF");
                        if (index != -1) {
                            try {
                                String payload = scanHex.substring(index + 4, index + 36);
                                String decrypted = ConvertUtils.bytes2HexString(AesCipher.decrypt(ConvertUtils.hexString2Bytes(payload)));
                                ScanRecordParser.getInstance().parseDecrypted(mac, decrypted);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                // 正在连接 return
                if (BleManager.getInstance().isConnecting(mac)) {
                    AppLogger.logError("正在连接 return:" + mac);
                    return;
                }
                // 已连接 return
                if (BleManager.getInstance().isConnected(mac)) {
                    AppLogger.logError("已连接 return:" + mac);
                    return;
                }
                // not contains
                BleManager.getInstance().markConnecting(mac);
                BleConnection ctrl = new BleConnection(mac);
                AppLogger.logError("开始连接:" + mac);
                EventBus.getDefault().post(new MsgEvent(Events.MSG_START_CONNECT, mac));
                BleManager.getInstance().addConnection(ctrl);
                ctrl.connect();
            }
        };
        // Coordinates start at 0 and keep that value until a last-known fix is read in
        // uploadBatterySnapshot.
        this.latitude = 0.0;
        this.longitude = 0.0;
    }

    /**
     * Runs on BackgroundExecutor through uploadPendingIfLoggedIn. For each store it reads the rows
     * not yet uploaded and starts that store's upload chain. Each chain returns as soon as its
     * first request is subscribed, so the five chains run at the same time rather than one after
     * another.
     */
    private void uploadPendingRecords() {
        List<RealTimeBean> realTimeBeans = RealTimeRecordStore.getInstance().queryNotUploaded();
        if (realTimeBeans.size() > 0) {
            uploadRealTimeRecords(realTimeBeans);
        }
        List<ChargeBean> chargeBeans = ChargeRecordStore.getInstance().queryNotUploaded();
        if (chargeBeans.size() > 0) {
            uploadChargeRecords(chargeBeans);
        }
        List<CrankVoltBean> crankVoltBeans = CrankRecordStore.getInstance().queryNotUploaded();
        if (crankVoltBeans.size() > 0) {
            uploadCrankRecords(crankVoltBeans);
        }

        List<UploadHistory> uploadHistories = HistoryRecordStore.getInstance().queryNotUploaded();
        if (uploadHistories.size() > 0) {
            uploadHistoryRecords(uploadHistories);
        }

        // 上传行程数据
        List<TravelBean> travelBeans = TripDao.getInstance().queryNotUploaded();
        if (travelBeans.size() > 0) {
            uploadTripRecords(travelBeans);
        }
    }

    /**
     * Uploads the battery's settings and voltage list together with the phone's details. Nothing
     * is sent unless NetworkUtils.isConnected() returns true.
     */
    private void uploadBatterySnapshot(BatteryInfo info) {
        if (NetworkUtils.isConnected()) {
            // The shared fields are overwritten only when a last-known fix exists. Otherwise they
            // keep their earlier values, which are 0 right after onBatteryInfoChanged.
            Location location = LocationHelper.getLastKnownLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            List<Float> list = info.getList();
            // Reversing works in place on the list returned by getList, so the last voltage entry
            // comes first in the JSON that is sent.
            Collections.reverse(list);
            ApiService api = RetrofitProvider.getMainRetrofit().create(ApiService.class);
            // Colons are removed from the MAC, so "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF".
            // The other upload bodies do the same.
            String mac = info.getMac().replaceAll(":", "");
            String battType = "" + info.getType();
            String battLeadType = "" + info.getLeadType();
            String battSocType = "" + info.getSocType();
            String json = new Gson().toJson(list);
            String nickname = info.getNickName();
            String androidVersion = "" + Build.VERSION.RELEASE;
            String appVersion = AppUtils.getAppVersionName();
            String firmwareVersion = info.getFirmwareVersion();
            String firmwareType = info.getFirmwareType();
            String model = Build.BRAND + " " + Build.MODEL;
            // These locals shadow the fields, so the fields are read through this to build their
            // string forms.
            String longitude = "" + this.longitude;
            String latitude = "" + this.latitude;
            SoCBody body = new SoCBody(mac, "YOUR_APP_KEY", battType, battLeadType, battSocType, json,
                    "BM6", nickname, androidVersion, appVersion, firmwareVersion, firmwareType, model, longitude, latitude, "");
            // SocUploadCallback only logs on success, so a failed snapshot is not stored or
            // retried beyond subscribeWithRetry's own retries.
            subscribeWithRetry(api.uploadDeviceInfo(new BaseBody(body)), new SocUploadCallback(this, null));
        }
    }


    /**
     * Fires 12 seconds after a scan starts. stopScan() disposes the timer that is still live, and
     * that lets the guard in startScan() pass. Without it the scan would stay stopped. The cycle
     * repeats every 12 seconds until stopScan() is called from somewhere else.
     */
    private void onScanRetryTimer(Long time) throws Exception {
        // Disposing through stopScan first clears the live-timer guard, so the startScan that
        // follows actually runs.
        stopScan();
        startScan();   // 定时12秒开始扫描
    }

    /**
     * Does nothing if BleScanner reports it cannot scan, or if a timer is still live. Otherwise it
     * starts the scan and a one-shot 12-second timer. Because of the timer guard, the many callers
     * (onStartCommand, adapter on, disconnects, events) can call this repeatedly without stacking
     * scans.
     */
    public final void startScan() { // 如果没有连接上,继续尝试
        if (BleScanner.getInstance().canNotScan()) {
            return;
        }
        if (timerDisposable  != null && !timerDisposable.isDisposed()) {
            return;
        }
        BleScanner.getInstance().startScan(scanCallback);
        // Observable.timer emits once after 12 seconds; the result is observed on the main thread,
        // so onScanRetryTimer runs there.
        timerDisposable = Observable.timer(12, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) // 确保在主线程处理结果
                .subscribe(aLong -> onScanRetryTimer(aLong));
    }

    public final void stopScan() {
        // The timer is disposed before the scanner stops, so a pending timer cannot restart
        // scanning after this call. With no live timer, only the scanner stop runs.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        BleScanner.getInstance().stopScan(scanCallback);
    }

    /**
     * Uploads charge records one at a time from the head of the list. A record whose MAC is no
     * longer in BatteryRepository triggers deletion of all stored charge rows for that MAC; only
     * that element is removed from the list, and the method recurses at once. Other entries with
     * the same MAC still in the list each take this branch in turn.
     */
    public final void uploadChargeRecords(List<ChargeBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            ChargeBean bean = list.get(0);
            boolean isOurs = BatteryRepository.getInstance().contains(bean.getMac());
            if (!isOurs) {
                ChargeRecordStore.getInstance().deleteByMac(bean.getMac());
                list.remove(bean);
                uploadChargeRecords(list);
                return;
            }
            ApiService api = RetrofitProvider.getMainRetrofit().create(ApiService.class);
            // The body carries the colon-free MAC, the test time, the load, no-load and ripple
            // voltages, and the status of the head record.
            subscribeWithRetry(api.uploadChargeTest(new BaseBody(new ChargeBody(bean.mac.replaceAll(":", ""),
                            bean.testTimestamp, bean.loadVolt, bean.noloadVolt, bean.rippleVolt, bean.status))),
                    new HttpCallback(null) {
                        @Override
                        public void onFail(int code, String msg) {
                        }

                        @Override
                        public void onResponse(HttpResponse httpResponse) {
                            // Only a successful response marks the record uploaded, saves it and
                            // removes it, so the next element becomes index 0 for the recursive
                            // call. For example, with three records where the second fails, the
                            // first is saved as uploaded and two remain in the list when the chain
                            // stops.
                            if (httpResponse.isSuccess()) {
                                bean.isUpLoaded = true;
                                ChargeRecordStore.getInstance().save(bean);
                                list.remove(bean);
                                AppLogger.logError("充电数据上传成功，继续上传下一个 剩余条数:" + list.size());
                                uploadChargeRecords(list);
                            }
                        }

                        // Reached only after subscribeWithRetry's retries are used up. It logs the
                        // remaining count and ends the chain.
                        public void onError(Throwable e) {
                            super.onError(e);
                            AppLogger.logError("充电数据上传失败，结束上传 剩余条数:" + list.size());
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("充电数据上传异常:" + e.getMessage());
        }
    }

    /**
     * Same one-at-a-time chain as uploadChargeRecords, applied to crank tests and
     * CrankRecordStore.
     */
    public final void uploadCrankRecords(List<CrankVoltBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            CrankVoltBean bean = list.get(0);
            boolean isOurs = BatteryRepository.getInstance().contains(bean.getMac());
            if (!isOurs) {
                CrankRecordStore.getInstance().deleteByMac(bean.getMac());
                list.remove(bean);
                uploadCrankRecords(list);
                return;
            }
            ApiService api = RetrofitProvider.getMainRetrofit().create(ApiService.class);
            // Voltage, duration, time and status are all sent as strings, and the chart data goes
            // alongside the CrankBody in UploadCrankBody.
            UploadCrankBody body = new UploadCrankBody(new CrankBody(bean.mac.replaceAll(":", ""),
                    "" + bean.voltage, "" + bean.duration, "" + bean.testTimestamp, "" + bean.status), bean.chartData);
            subscribeWithRetry(api.uploadCrankTest(body),
                    new HttpCallback(null) {
                        @Override
                        public void onFail(int code, String msg) {
                        }

                        @Override
                        public void onResponse(HttpResponse httpResponse) {
                            if (httpResponse.isSuccess()) {
                                bean.isUpLoaded = true;
                                CrankRecordStore.getInstance().save(bean);
                                list.remove(bean);
                                AppLogger.logError("启动数据上传成功，继续上传下一个 剩余条数:" + list.size());
                                uploadCrankRecords(list);
                            }
                        }

                        public void onError(Throwable e) {
                            super.onError(e);
                            AppLogger.logError("启动数据上传失败，结束上传 剩余条数:" + list.size());
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("启动数据上传异常:" + e.getMessage());
        }
    }

    /**
     * Same head-first chain for daily history. Here ownership is judged by query returning null,
     * because the battery type from BatteryInfo is needed to judge voltage errors.
     */
    public final void uploadHistoryRecords(List<UploadHistory> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            UploadHistory record = list.get(0);
            BatteryInfo info = BatteryRepository.getInstance().query(record.getMac());
            //电池信息为空时，无法获取电池类型，直接跳过
            if (info == null) {
                HistoryRecordStore.getInstance().deleteByMac(record.getMac());
                list.remove(record);
                uploadHistoryRecords(list);
                return;
            }
            int batteryType = info.getType();

            // 判断是否有电压、温度异常
            boolean hasVoltErr = false;
            boolean hasTempErr = false;
            String historyData = record.getData();
            // An empty or null data string leaves both error flags false, and that is what gets
            // saved and uploaded.
            if (!TextUtils.isEmpty(historyData)) {
                // Each entry is checked for voltage error, with the rule picked by whether the
                // battery type is 1, and for temperature error. The loop stops early once both
                // flags are set. For example, a temperature error in the first entry and a voltage
                // error in the third stops the loop after the third.
                List<HistoryBean> historyBeans = new Gson().fromJson(historyData, new TypeToken<List<HistoryBean>>() {
                }.getType());
                for (HistoryBean d : historyBeans) {
                    boolean haserr = d.isVoltageError(batteryType == 1);
                    if (haserr) {
                        hasVoltErr = true;
                    }
                    if (d.isTempError()) {
                        hasTempErr = true;
                    }
                    if (hasVoltErr && hasTempErr) {
                        break;
                    }
                }
            }

            // 更新 保存 危险状态
            DayItemStatus dayItemStatus = new DayItemStatus(hasTempErr ? 1 : 0,
                    hasVoltErr ? 1 : 0, record.getRecordDate(), record.getMac());
            // The day status is saved locally before the upload and whatever its result, so the
            // local flags exist even if the request fails.
            DayStatusStore.getInstance().save(dayItemStatus);

            ApiService api = RetrofitProvider.getMainRetrofit().create(ApiService.class);
            // The body takes the date in its getRecordDateCN form and the two flags as 1 or 0; the
            // raw data string goes alongside unchanged.
            HistoryBody body = new HistoryBody(record.getMac().replaceAll(":", ""),
                    record.getRecordDateCN(), hasVoltErr ? 1 : 0, hasTempErr ? 1 : 0, "0");
            UploadHistoryBody historyBody = new UploadHistoryBody(body, record.getData());
            subscribeWithRetry(api.uploadHistory(historyBody), new HttpCallback(null) {
                @Override
                public void onFail(int code, String msg) {
                }

                @Override
                public void onResponse(HttpResponse httpResponse) {
                    //改为已上传
                    if (httpResponse.isSuccess()) {
                        // History rows are updated in place through HistoryRecordStore.update
                        // rather than saved as new ones.
                        record.setUploadStatus(true);
                        HistoryRecordStore.getInstance().update(record);
                        list.remove(record);
                        AppLogger.logError("历史数据上传成功，继续上传下一个 剩余条数:" + list.size());
                        uploadHistoryRecords(list);
                    }
                }

                public void onError(Throwable e) {
                    super.onError(e);
                    AppLogger.logError("历史数据上传失败，结束上传 剩余条数:" + list.size());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("历史数据上传异常:" + e.getMessage());
        }
    }

    /**
     * Same head-first chain for real-time readings and RealTimeRecordStore.
     */
    public final void uploadRealTimeRecords(List<RealTimeBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            RealTimeBean bean = list.get(0);
            boolean isOurs = BatteryRepository.getInstance().contains(bean.getMac());
            if (!isOurs) {
                RealTimeRecordStore.getInstance().deleteByMac(bean.getMac());
                list.remove(bean);
                uploadRealTimeRecords(list);
                return;
            }
            ApiService api = RetrofitProvider.getMainRetrofit().create(ApiService.class);
            RealBody body = new RealBody(bean.mac.replaceAll(":", ""), "" + bean.volt,
                    "" + bean.power, "" + bean.temp, "" + bean.status, bean.testTime + "");
            // The point list is serialised to JSON and sent next to the RealBody.
            UploadRealBody uploadBody = new UploadRealBody(body, new Gson().toJson(bean.buPointList));
            subscribeWithRetry(api.uploadRealtimeSync(uploadBody), new HttpCallback(null) {
                @Override
                public void onFail(int code, String msg) {
                }

                @Override
                public void onResponse(HttpResponse httpResponse) {
                    if (httpResponse.isSuccess()) {
                        bean.isUpload = true;   // 是否已上传
                        RealTimeRecordStore.getInstance().save(bean); // 上传状态
                        list.remove(bean);
                        AppLogger.logError("实时数据上传成功，继续上传下一个 剩余条数:" + list.size());
                        uploadRealTimeRecords(list);
                    }
                }

                public void onError(Throwable e) {
                    super.onError(e);
                    AppLogger.logError("实时数据上传失败，结束上传 剩余条数:" + list.size());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("实时数据上传异常:" + e.getMessage());
        }
    }

    /**
     * Same head-first chain for trips stored in TripDao; the GPS data travels next to the
     * TripBody.
     */
    public final void uploadTripRecords(List<TravelBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            TravelBean bean = list.get(0);
            boolean isOurs = BatteryRepository.getInstance().contains(bean.getMac());
            if (!isOurs) {
                TripDao.getInstance().deleteByMac(bean.getMac());
                list.remove(bean);
                uploadTripRecords(list);
                return;
            }
            ApiService api = RetrofitProvider.getMainRetrofit().create(ApiService.class);
            UploadTripBody body = new UploadTripBody(new TripBody(bean), bean.getGpsData());
            subscribeWithRetry(api.uploadTrip(body), new HttpCallback(null) {
                @Override
                public void onFail(int code, String msg) {
                }

                @Override
                public void onResponse(HttpResponse resultData) {
                    if (resultData.isSuccess()) {
                        // On success the server's trip id and image are stored on the bean
                        // together with the uploaded flag, so the saved trip carries what the
                        // server returned.
                        TripResult result = (TripResult) resultData.getData();
                        bean.setTripId(result.getTripId());
                        bean.setUpLoadStatus(true);
                        bean.setMapImg(result.getTripImg());
                        TripDao.getInstance().save(bean);
                        list.remove(bean);
                        AppLogger.logError("行程数据上传成功，继续上传下一个 剩余条数:" + list.size());
                        uploadTripRecords(list);
                    }
                }

                public void onError(Throwable e) {
                    super.onError(e);
                    AppLogger.logError("行程数据上传失败，结束上传 剩余条数:" + list.size());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("行程数据上传异常:" + e.getMessage());
        }
    }

    /**
     * retry(3) resubscribes after an error up to three times, so one request can be sent up to
     * four times before onError. Subscription and delivery both use io threads, so callbacks, and
     * the recursive next uploads they start, run off the main thread.
     */
    public final void subscribeWithRetry(Observable observable, Observer observer) {
        observable.retry(3).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(observer);
    }

    public void checkFirmwareUpgrade(String mac, Character flag, float currentVersion, String pType) {
        // Uses the alternate Retrofit instance, like the log uploads, rather than the main one
        // used for record uploads.
        ApiService api = RetrofitProvider.getAltRetrofit().create(ApiService.class);
        Character vflag;
        // The "bm6intact" product type sends no vflag at all. Every other type sends its image flag.
        if (pType.equalsIgnoreCase("bm6intact")) {
            vflag = null;
        } else {
            vflag = flag;
        }
        // The version is sent as its string form, so 1.7f becomes "1.7".
        Observable observable = api.checkUpgrade(mac, vflag, currentVersion + "",
                "queryFirmUpgrade", "YOUR_APP_KEY", pType);
        subscribeWithRetry(observable, new HttpCallback(null) {
            @Override
            public void onResponse(HttpResponse data) {
                UpgradeBean bean = (UpgradeBean) data.getData();
                // A null payload means no prompt.
                if (bean != null) {
                    // 432000000 ms is five days, so a prompt appears at most once per five days
                    // since the stored time. With the key absent, the default 0 makes the
                    // difference the current epoch time, and the check passes.
                    long lastCheckTime = SPUtils.getInstance().getLong("fire_gradle_time", 0L);
                    long checkInterleave = System.currentTimeMillis() - lastCheckTime;
                    if (checkInterleave > 432000000L) {
                        // When MainActivity is in the back stack, the UI gets an event. Otherwise
                        // a notification opens the single-device or multi-device upgrade screen,
                        // depending on BleManager's mode.
                        if (ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
                            EventBus.getDefault().post(new MsgEvent(mac, Events.MSG_UPGRADE, bean));  // 可以升级提示
                        } else {
                            Intent intent = new Intent(BleService.this, BleManager.getInstance().isSingleMode() ? UpgradeSingleActivity.class : UpgradeActivity.class);
                            intent.putExtra("mac", mac);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            PendingIntent pi;
                            // API 31 and up requires a mutability flag on PendingIntent, so
                            // FLAG_IMMUTABLE is added there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                pi = PendingIntent.getActivity(BleService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            } else {
                                pi = PendingIntent.getActivity(BleService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            String name = BatteryRepository.getInstance().getDeviceName(mac);
                            // Title and text come from string resources, with the text formatted
                            // from the device's stored name and bean.vm.
                            NotificationHelper.create().sendNotificationWithIntent(BleService.this.getString(2131820787), BleService.this.getString(2131820801, name, bean.vm), pi, 101);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up the service moves to the foreground under notification id 601
            // before any other setup.
            this.startForeground(601, BatteryUtils.buildServiceNotification());
        }
        // Battery data is loaded into BleManager before the receiver and EventBus are
        // registered, so the first broadcast or event already sees it.
        List<BatteryInfo> batteries = BatteryRepository.getInstance().getBatteryList();
        BleManager.getInstance().setBatteryList(batteries);
        BatteryUtils.showServiceNotification();
        registerStateReceiver();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // EventBus and the receiver are released first, so no event or broadcast can restart
        // scanning during teardown. Executors, the database and location listeners are shut down
        // after that.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(bluetoothStateReceiver);

        stopScan();
        ThreadPoolHelper.getInstance().shutdown();
        BleExecutor.getInstance().shutdown();
        BackgroundExecutor.getInstance().shutdown();
        DatabaseManager.getInstance().close();
        AmapLocationManager.getInstance().removeAllListeners();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationHelper.stopLocationUpdates();
            AppLogger.logError("结束定位:");
        }
        BleScanner.getInstance().reset();
        BleManager.getInstance().release();
        bluetoothStateReceiver = null;
        scanCallback = null;
        this.stopForeground(true);
        AppLogger.logError("蓝牙服务销毁了-------");
        // Ends the whole process, so every in-memory singleton and pending task goes with it.
        System.exit(0);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                int speed = (int) (location.getSpeed() * 3.6); //计算速度
                GPSBean gps = new GPSBean(new Gson().toJson(BleManager.getInstance().getConnectedMacs()),
                        System.currentTimeMillis() / 1000, location.getLatitude(), location.getLongitude(), speed);
                GpsRecordStore.getInstance().insert(gps);
            }
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * ThreadMode.MAIN delivers every event on the main thread, whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        switch (msgEvent.type) {
            case Events.MSG_BLE_CONNECT_STATUS:  // 连接状态变化
                // The data is cast to Integer and unboxed into an int, so a null payload would
                // throw here.
                onConnectionStateChanged(msgEvent.mac, (Integer) msgEvent.data);
                break;
            case Events.MSG_BLE_UPGRADE: // 检测是否有固件升级
                VersionBean bean = (VersionBean) msgEvent.data;
                checkFirmwareUpgrade(bean.getMac(), bean.getFlag(), bean.getVersion(), bean.getpType());
                break;

            case Events.MSG_REAL_TIME: // 实时数据更新
                // A null payload ends the handler without collecting anything.
                if (msgEvent.data == null) return;
                // msgEvent.mac 实时数据实时收集
                ScanRecordParser.getInstance().collect(msgEvent.mac, (RealTimeBean) msgEvent.data, connectedDevices);
                break;

            case Events.MSG_CONNECT:
                connectScannedDevices();
                break;

            case Events.MSG_LOCATION: // 开始扫描
                // Scanning resumes only while below the mode's limit: 1 connection in single mode,
                // 4 in multi mode. startScan's own guard stops a second cycle.
                int status = BleManager.getInstance().getConnectedCount();
                if (BleManager.getInstance().isSingleMode()) { // 单设备模式
                    if (status < 1) {
                        startScan();
                    }
                } else {
                    if (status < 4) { // 多设备模式
                        startScan();
                    }
                }
                break;
            case Events.MSG_SWITCH_MUCH_DEVICE: // 停止扫描
                // In single mode, scanning stops only when exactly one device is connected and
                // starts otherwise; in multi mode it always (re)starts.
                if (BleManager.getInstance().isSingleMode()) { // 单设备模式
                    if (BleManager.getInstance().getConnectedCount() == 1) {
                        stopScan();
                    } else {
                        startScan();
                    }
                } else {
                    startScan();
                }
                break;
            case Events.MSG_GPS_SWITCH: // 是否需要定位
                boolean isNeedLocation = (Boolean) msgEvent.data;
                // Turning location on starts updates (every 3000 ms or 10 m) only when at least
                // one device is connected. Turning it off stops updates whatever the count. Both
                // need fine-location permission.
                if (isNeedLocation) {
                    int connectCount = BleManager.getInstance().getConnectedCount();
                    if (connectCount > 0) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            boolean start = LocationHelper.startLocationUpdates(3000L, 10L, this);
                            AppLogger.logError("开始定位:" + start);
                        }
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationHelper.stopLocationUpdates();
                        AppLogger.logError("结束定位:");
                    }
                }
                break;
            case Events.LOCATION_GPS: // gps状态变化
                // With the "gps_switch" preference unset, the default true applies. Updates
                // restart only when connected and not already active.
                if (SPUtils.getInstance().getBoolean("gps_switch", true)) {
                    int connectCount = BleManager.getInstance().getConnectedCount();
                    if (connectCount > 0) {
                        if (!LocationHelper.isActive()) {
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                boolean start = LocationHelper.startLocationUpdates(3000L, 10L, this);
                                AppLogger.logError("继续开始定位:" + start);
                            }
                        }
                    }
                }
                break;

            case Events.MSG_SEND_LOG:  // 上传日志
                String name = (String) msgEvent.data;
                uploadNamedLog(name);
                break;

            case Events.MSG_SEND_SOC: // 更新电池配置
                BatteryInfo info = (BatteryInfo) msgEvent.data;
                // The coordinates are reset and the snapshot upload is queued first. The
                // configuration is then written to the device, which sendBatteryConfig skips when
                // it is not connected.
                onBatteryInfoChanged(info);
                // 发送信息
                sendBatteryConfig(info);
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request tries to start a scan; the guard in startScan keeps repeated starts
        // from stacking timers.
        startScan();
        return super.onStartCommand(intent, flags, startId);
    }

    public final void onConnectionStateChanged(String mac, int state) {
        // Only states -1 and 100 are handled; any other value is ignored.
        switch (state) {
            case -1:  // 开始扫描 和 关闭定位
                BatteryUtils.showServiceNotification();
                AppLogger.logError("蓝牙断开:" + mac);
                // Each disconnect triggers a log upload for that MAC, provided the network is up.
                uploadDeviceLog(mac);
                connectedDevices.remove(mac);
                // The count comes from BleManager, not connectedDevices. Location updates stop
                // only when it reaches zero.
                int connectSize = BleManager.getInstance().getConnectedCount();
                if (connectSize == 0) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationHelper.stopLocationUpdates();
                        AppLogger.logError("结束定位:");
                    }
                }
                // Rescanning uses the same limits as MSG_LOCATION: fewer than 1 connection in
                // single mode, fewer than 4 in multi mode.
                if (BleManager.getInstance().isSingleMode()) {
                    if (connectSize < 1)
                        startScan();
                } else {
                    if (connectSize < 4)
                        startScan();
                }
                break;

            case 100:        // 开始定位,停止扫描
                BatteryUtils.postServiceNotification(true);
                AppLogger.logError("蓝牙连接成功:" + mac);
                connectedDevices.add(mac);
                // Location starts only if the preference allows it and it is not already active.
                // With the preference off, updates are stopped instead.
                if (SPUtils.getInstance().getBoolean("gps_switch", true)) {

                    if (!LocationHelper.isActive()) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            boolean start = LocationHelper.startLocationUpdates(3000L, 10L, this);
                            AppLogger.logError("开始定位:" + start);
                        }
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationHelper.stopLocationUpdates();
                        AppLogger.logError("结束定位:");
                    }
                }
                int connectSize2 = BleManager.getInstance().getConnectedCount();
                AppLogger.logError(mac + "--->连接成功 已连接size:" + connectSize2);
                // Single mode stops scanning after any successful connection; multi mode stops
                // once 4 or more devices are connected.
                if (BleManager.getInstance().isSingleMode() || connectSize2 >= 4) {
                    AppLogger.logError("isSingle||连接size>= 4 stopScan()");
                    stopScan();
                }
                break;
        }
    }


    public final void registerStateReceiver() {
        // The three actions match the three cases handled in bluetoothStateReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.location.PROVIDERS_CHANGED");
        registerReceiver(bluetoothStateReceiver, filter);
    }

    public void sendBatteryConfig(BatteryInfo info) {
        // Nothing is written when no connection exists for the MAC or it is not connected.
        BleConnection processor = BleManager.getInstance().getConnection(info.getMac());
        if (processor == null || !processor.isConnected()) {
            return;
        }
        BleDataOperation dataOperation = processor.getDataOperation();
        // sendHistory is cleared before the configuration write.
        dataOperation.sendHistory = false;
        int type = info.getType();
        // 固件版本 >= 1.7 时发送自定义电池命令
        if (info.getFirmwareVersionFloat() >= 1.7f) {
            byte[] bytes = new byte[4];
            bytes[0] = (byte) 0xd1;
            bytes[1] = (byte) 0x55;
            bytes[2] = (byte) 0x08;
            // byte[3] 由电池类型决定
            int battType = info.getType();
            int battLeadType = info.getLeadType();
            int battSocType = info.getSocType();
            List<Float> list = info.getList();
            if (battType == 1) {
                if (battLeadType == 1) {
                    bytes[3] = (byte) 1;
                } else if (battLeadType == 2) {
                    bytes[3] = (byte) 2;
                } else if (battLeadType == 3) {
                    if (battSocType == 1) {
                        bytes[3] = (byte) 3;
                    } else if (battSocType == 2) {
                        bytes[3] = (byte) 4;
                    }
                }
            } else if (battType == 2) {
                if (battLeadType == 1) {
                    bytes[3] = (byte) 5;
                } else if (battLeadType == 2) {
                    if (battSocType == 1) {
                        bytes[3] = (byte) 6;
                    } else if (battSocType == 2) {
                        bytes[3] = (byte) 7;
                    }
                }
            }
            // These four values are the SoC-type branches, and only they also send the voltage
            // table, split over two packets.
            if( bytes[3] == 3 || bytes[3] == 4 || bytes[3] == 6 || bytes[3] == 7) {
                String hexStr = ConvertUtils.bytes2HexString(bytes);
                StringBuilder builder = new StringBuilder(hexStr);
                builder.append("01");
                // The first packet is the 4-byte header, "01", then the first six voltages times
                // 100 as hex; 12.6 becomes 1260 before conversion. A list shorter than six entries
                // makes get throw.
                for (int i = 0; i < 6; i++) {
                    builder.append(ConvertUtils.int2HexString((int) (list.get(i) * 100f)));
                }
                byte[] data1 = ConvertUtils.hexString2Bytes(builder.toString());

                StringBuilder builder2 = new StringBuilder(hexStr);
                builder2.append("02");
                // The second packet holds the header, "02" and every entry from index 6 onward,
                // then the padding.
                for (int i = 6; i < list.size(); i++) {
                    builder2.append(ConvertUtils.int2HexString((int) (list.get(i) * 100f)));
                }
                builder2.append("000"); // 补0
                byte[] data2 = ConvertUtils.hexString2Bytes(builder2.toString());
                // writeAndCheck runs on its own thread so that waiting for the first packet stays
                // off the main thread. The second packet is written only if the first reports
                // success.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isOK = BleManager.getInstance().writeAndCheck(info.getMac(), data1, false);
                        if(isOK){
                            BleManager.getInstance().write(info.getMac(), data2);
                        }
                    }
                }).start();
            } else {
                BleManager.getInstance().write(info.getMac(), bytes);
            }
        } else {
            // Older firmware gets one of two fixed commands, picked by whether the battery type is
            // 1.
            BleManager.getInstance().writeAndCheck(info.getMac(), type == 1 ? ConnectMode.BATTERY_TYPE_ONE : ConnectMode.BATTERY_TYPE_OTHER, false);
        }
    }

    /**
     * Needs a network connection. It asks the alternate server for FTP details, sending a fixed
     * address when the MAC is empty. On code 200 it configures FtpUploader and uploads that MAC's
     * log file on BackgroundExecutor.
     */
    public final void uploadDeviceLog(String macAddress) {
        if (!NetworkUtils.isConnected()) {
            AppLogger.logError("sendLog:网络失败");
            return;
        }

        ApiService api = RetrofitProvider.getAltRetrofit().create(ApiService.class);
        String mac = TextUtils.isEmpty(macAddress) ? "B6:99:99:99:99:99" : macAddress;
        subscribeWithRetry(api.getFtpInfo(mac, "checkLogDev", "YOUR_APP_KEY"), new HttpCallback(null) {
            @Override
            public void onResponse(HttpResponse data) {
                // Success here is code 200, unlike SocUploadCallback, which checks for 0.
                if (data.getCode() == 200) {
                    FtpBean bean = (FtpBean) data.getData();
                    AppLogger.logError("App version:" + AppUtils.getAppVersionName());
                    FtpUploader.getInstance().init(bean.getFtpHost(), bean.getFtpName(), bean.getFtpPwd(), bean.getFtpDir());
                    // The original argument, even when empty, picks the log file name through
                    // AppLogger.getLogFileName.
                    BackgroundExecutor.getInstance().execute(() -> upLoadLog(macAddress));

                }
            }

            private void upLoadLog(String mac) {
                try {
                    AppLogger.logError("---开始上传日志文件---");
                    FtpUploader ftpUploader = FtpUploader.getInstance();
                    try {
                        ftpUploader.open();
                        File file = new File(MyApp.logDir, AppLogger.getLogFileName(mac));
                        ftpUploader.upload(file);
                    } finally {
                        // Closing in finally releases the FTP connection even when open or upload
                        // throws; the outer catch then only prints the error.
                        ftpUploader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same FTP lookup as uploadDeviceLog, always using the fixed address. The general log file is
     * renamed to "<app tag>_<logName>_<formatted date>_Android.txt" and that file is uploaded
     * through ThreadPoolHelper.
     */
    public final void uploadNamedLog(final String logName) {
        if (!NetworkUtils.isConnected()) {
            AppLogger.logError("sendLog:网络失败");
            return;
        }

        ApiService api = RetrofitProvider.getAltRetrofit().create(ApiService.class);
        subscribeWithRetry(api.getFtpInfo("B6:99:99:99:99:99", "checkLogDev", "YOUR_APP_KEY"), new HttpCallback(null) {
            @Override
            public void onResponse(HttpResponse data) {
                if (data.getCode() == 200) {
                    FtpBean bean = (FtpBean) data.getData();
                    AppLogger.logError("App version:" + AppUtils.getAppVersionName());
                    FtpUploader.getInstance().init(bean.getFtpHost(), bean.getFtpName(), bean.getFtpPwd(), bean.getFtpDir());
                    ThreadPoolHelper.getInstance().execute(() -> upLoadLog(logName));
                }
            }

            private void upLoadLog(String mac) {
                try {
                    File file = new File(MyApp.logDir, AppLogger.getLogFileName(null));
                    File file2 = new File(MyApp.logDir, BatteryUtils.getAppTag() + "_" + mac + "_" + AppLogger.formatDate(new Date().getTime()) + "_Android.txt");
                    // Any file already at the target name is deleted first, so renameTo has a free
                    // target.
                    if (file2.exists()) {
                        file2.delete();
                    }
                    boolean isRename = file.renameTo(file2);
                    // renameTo returns false when, for example, the source log does not exist;
                    // then nothing is uploaded.
                    if (!isRename) {
                        return;
                    }
                    AppLogger.logError("---开始上传日志文件---");
                    FtpUploader ftpUploader = FtpUploader.getInstance();
                    try {
                        ftpUploader.open();
                        ftpUploader.upload(file2);
                    } finally {
                        ftpUploader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void uploadPendingIfLoggedIn() {
        // A null or empty token skips all uploads. Otherwise the database queries and upload
        // chains are moved off the receiver's main thread.
        if (TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
            return;
        }
        BackgroundExecutor.getInstance().execute(() -> { uploadPendingRecords(); });
    }

    public final void onBatteryInfoChanged(BatteryInfo info) {
        // Coordinates are reset before the snapshot, so if there is no last-known fix the server
        // gets 0 rather than an older position.
        latitude = 0;
        longitude = 0;
        ThreadPoolHelper.getInstance().execute(() -> {
            uploadBatterySnapshot(info);
        });
    }


    /**
     * Written by onBatteryInfoChanged and uploadBatterySnapshot and read only by
     * uploadBatterySnapshot; onLocationChanged does not touch them.
     */
    public double latitude;
    public double longitude;


    /**
     * Connects the MACs that BleManager holds pending, with the same canNotScan guard as startScan
     * and the same mark-then-connect order as the scan callback. Unlike the callback it does not
     * check the repository or slot, and it skips a busy MAC with continue, so one skipped MAC does
     * not stop the others.
     */
    public final void connectScannedDevices() {
        if (BleScanner.getInstance().canNotScan()) {
            return;
        }
        List<String> macs = BleManager.getInstance().getPendingMacs();
        if (macs != null && macs.size() > 0) {
            AppLogger.logError("跳过扫描,开始连接操作");
            Iterator<String> iterator = macs.iterator();
            while (iterator.hasNext()) {
                String mac = iterator.next();
                // 正在连接 return
                if (BleManager.getInstance().isConnecting(mac)) {
                    AppLogger.logError("正在连接 return:" + mac);
                    continue;
                }
                // 已连接 return
                if (BleManager.getInstance().isConnected(mac)) {
                    AppLogger.logError("已连接 return:" + mac);
                    continue;
                }
                // not contains
                BleManager.getInstance().markConnecting(mac);
                BleConnection ctrl = new BleConnection(mac);
                AppLogger.logError("开始连接:" + mac);
                EventBus.getDefault().post(new MsgEvent(Events.MSG_START_CONNECT, mac));
                BleManager.getInstance().addConnection(ctrl);
                ctrl.connect();
            }
        }
    }


    /**
     * Required by LocationHelper.LocationCallback; neither this nor onStatusChanged does anything.
     */
    @Override
    public void onLastKnownLocation(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
