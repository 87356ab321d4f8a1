/*
 * Runs two kinds of BLE scan for the app. A callback scan filtered on service UUID 0000fff0 is
 * shared by every registered ScanCallback: the first registration schedules a delayed start, the
 * internal scanCallback fans each result and failure out to all registrants, and removing the last
 * one stops the scan. A separate scan, filtered on device name plus that UUID, delivers results to
 * IBeaconReceiver through a PendingIntent. canNotScan guards the entry points. Scan failures
 * become notifications or EventBus events, which the next result cancels.
 */
package app.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.core.content.ContextCompat;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.IBeaconReceiver;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import com.permissionx.guolindev.PermissionX;

/**
 * 蓝牙扫描Manager
 *
 */
public class BleScanner {
    public volatile static BleScanner instance;
    public final String tag = getClass().getSimpleName() + "\t";
    public List<ScanFilter> scanFilters;
    public List<ScanFilter> beaconScanFilters;
    public ScanSettings scanSettings;
    public ScanSettings beaconScanSettings;
    /**
     * Holds the pending delayed start from startScanWithDelay. stopScanNow disposes it, so a stop
     * before the delay prevents the start.
     */
    public Disposable scanSubscription;
    public PendingIntent iBeaconIntent;
    /**
     * Set only after a successful PendingIntent start. It guards against starting twice and is
     * cleared by stopIBeaconScan and canNotScan.
     */
    public boolean iBeaconScanning;
    /**
     * Copy-on-write lets scanCallback iterate while other threads register or remove callbacks,
     * without a ConcurrentModificationException.
     */
    public final List<ScanCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Needs MyApp.getInstance() to be ready, because building the filters also creates the
     * PendingIntent.
     */
    public BleScanner() {
        buildFilters();
    }

    /**
     * Double-checked locking; the volatile instance makes the fully constructed object visible to
     * other threads.
     */
    public static BleScanner getInstance() {
        if (instance == null) {
            synchronized (BleScanner.class) {
                if (instance == null) {
                    instance = new BleScanner();
                }
            }
        }
        return instance;
    }

    public List<ScanCallback> getCallbacks() {
        return callbacks;
    }

    /**
     * A BLE scan runs while any callback is registered.
     */
    public boolean isScanning() {
        // Counts registrations, not the system scan: it is also true while the start timer is
        // still pending or after startScanNow failed.
        return callbacks.size() > 0;
    }


    /**
     * 构建信号扫描的过滤器
     */
    public final void buildFilters() {
        scanFilters = new ArrayList<>();
        scanFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))).build());

        beaconScanFilters = new ArrayList<>();
        // A result matches if it meets any one filter, and each filter requires both the name and
        // the service UUID.
        beaconScanFilters.add(new ScanFilter.Builder().setDeviceName("BM6").setServiceUuid(new ParcelUuid(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))).build());
        beaconScanFilters.add(new ScanFilter.Builder().setDeviceName("Battery Guard").setServiceUuid(new ParcelUuid(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))).build());
        //scanSettings
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);//扫描模式，高耗电高频率
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //回调类型：每个匹配的广播都回调
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        scanSettings = builder.build();

        //iBeacon扫描设置
        ScanSettings.Builder beaconBuilder = new ScanSettings.Builder();
        // Uses a lower duty cycle than the callback scan's low-latency mode, trading delay for
        // battery.
        beaconBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);//扫描模式，低耗电
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //回调类型：每个匹配的广播都回调
            beaconBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        beaconScanSettings = beaconBuilder.build();

        Intent intent = new Intent(MyApp.getInstance(), IBeaconReceiver.class);
        // From Android 12 a mutability flag is required, and a mutable intent lets the system add
        // scan results as extras. Request code 0 yields a matching PendingIntent each time, so
        // stopIBeaconScan stops the scan started here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            iBeaconIntent = PendingIntent.getBroadcast(MyApp.getInstance(), 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            iBeaconIntent = PendingIntent.getBroadcast(MyApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * 启动Beacon扫描
     */
    @SuppressLint("MissingPermission")
    public void startIBeaconScan() {
        //蓝牙开启&&定位开启 && bluetooth scan权限
        if (canNotScan()) {
            return;
        }

        if (iBeaconScanning) {
            return;
        }

        try {
            // The PendingIntent form of startScan exists from Android 8.0. On older versions
            // nothing starts and the flag stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
                int result = leScanner.startScan(beaconScanFilters, beaconScanSettings, iBeaconIntent);
                // startScan returns 0 on success, otherwise a ScanCallback error code.
                iBeaconScanning = result == 0;
                AppLogger.logError(tag + "startIBeacon result:" + iBeaconScanning);
            }
        } catch (Exception e) {
            AppLogger.logError(tag + "startIBeacon Exception:" + e.getMessage());
        }
    }

    /**
     * 停止iBeacon扫描
     */
    @SuppressLint("MissingPermission")
    public void stopIBeaconScan() {
        try {
            // When Bluetooth or location is off, canNotScan has already cleared the flag. A
            // missing permission returns here with the flag unchanged.
            if (canNotScan()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
                leScanner.stopScan(iBeaconIntent);
                iBeaconScanning = false;
                AppLogger.logError(tag + "stopIBeacon");
            }
        } catch (Exception e) {
            AppLogger.logError(tag + "stopIBeacon Exception:" + e.getMessage());
        }
    }


    /**
     * 启动BLE扫描
     */
    @SuppressLint("MissingPermission")
    public final void startScanNow() {
        //蓝牙开启&&定位开启 && bluetooth scan权限
        if (canNotScan()) {
            // Dropping the callbacks makes the next registration count as the first again, so a
            // later startScanWithDelay schedules a new timer.
            callbacks.clear();
            return;
        }

        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
            // A single system scan, always with the shared scanCallback, serves every registered
            // callback.
            leScanner.startScan(scanFilters, scanSettings, scanCallback);
            AppLogger.logError(tag + "start");
        } catch (Exception e) {
            AppLogger.logError(tag + "start Exception:" + e.getMessage());
        }
    }

    /**
     * 停止BLE扫描
     */
    @SuppressLint("MissingPermission")
    public final void stopScanNow() {
        try {
            // Cancels a start still waiting on its timer, so it can't fire after this stop.
            if (scanSubscription != null && !scanSubscription.isDisposed()) {
                scanSubscription.dispose();
            }

            //蓝牙开启&&定位开启 && bluetooth scan权限
            if (canNotScan()) {
                return;
            }

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
            // Must pass the same callback object used in startScanNow for the system to find the
            // scan.
            leScanner.stopScan(scanCallback);
            AppLogger.logError(tag + "stop");
        } catch (Exception e) {
            AppLogger.logError(tag + "stop Exception:" + e.getMessage());
        }
    }

    /**
     * Timer consumer; the tick value is ignored.
     */
    private void onScanTimer(Long tick) throws Exception {
        startScanNow();
    }

    /**
     * BLE扫描callback
     */
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            if (callbacks.size() > 0) {
                for (ScanCallback callback : callbacks) {
                    callback.onScanFailed(errorCode);
                }
            }

            AppLogger.logError(tag + " ScanCallback.onScanFailed:" + errorCode);
            // SCAN_FAILED_ALREADY_STARTED needs no action. A registration failure shows
            // notification 103 in the background or posts MSG_RESTART_PHONE in the foreground; any
            // other error shows 102 or posts MSG_RESTART_BT.
            switch (errorCode) {
                //扫描已经启动
                case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                    break;
                //应用注册失败
                case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    if (MyApp.getInstance().isBackground()) {
                        showScanFatalError(errorCode);
                    } else {
                        EventBus.getDefault().post(new MsgEvent<>(Events.MSG_RESTART_PHONE, errorCode));
                    }
                    break;
                //其他扫描错误
                default:
                    if (MyApp.getInstance().isBackground()) {
                        showScanError(errorCode);
                    } else {
                        EventBus.getDefault().post(new MsgEvent<>(Events.MSG_RESTART_BT, errorCode));
                    }
                    break;
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (callbacks.size() > 0) {
                for (ScanCallback callback : callbacks) {
                    callback.onScanResult(callbackType, result);
                }
            }

            // Any result shows that scanning works, so every result posts the cancel event and
            // clears both error notifications. Ids 102 and 103 match those used by showScanError
            // and showScanFatalError.
            EventBus.getDefault().post(new MsgEvent<>(Events.MSG_CANCEL_RESTART_PHONE_BT));
            //清除扫描错误通知
            NotificationManager manager = NotificationHelper.create().getNotificationManager();
            manager.cancel(102);
            manager.cancel(103);
        }
    };

    public static void showScanError(int errorCode) {
        Context context = MyApp.getInstance();
        String msg = context.getString(R.string.app_ble_scan_failed, errorCode);
        NotificationHelper.create().sendNotification(context.getString(R.string.app_name), msg, 102);
    }

    public static void showScanFatalError(int errorCode) {
        Context context = MyApp.getInstance();
        String msg = context.getString(R.string.app_ble_scan_fatal_failed, errorCode);
        NotificationHelper.create().sendNotification(context.getString(R.string.app_name), msg, 103);
    }

    /**
     * Checks the scan preconditions first, then registers with a one-second delay.
     */
    public void startScan(ScanCallback callback) {
        //蓝牙开启&&定位开启 && bluetooth scan权限
        if (canNotScan()) {
            return;
        }

        startScanWithDelay(callback, 1);
    }

    /**
     * 启动扫描
     */
    public final void startScanWithDelay(ScanCallback callback, long delay) {
        // The timer is scheduled only when this callback is new and is now the only one. For
        // example, A registers: size 1, and the scan starts after the delay. B registers: size 2,
        // so B just joins and receives the same results. Registering A again is ignored.
        if (null != callback && !callbacks.contains(callback) && callbacks.add(callback) && callbacks.size() == 1) {
            scanSubscription = Observable.timer(delay, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io()).subscribe(this::onScanTimer);
        }
    }

    /**
     * 信号定位判断
     */
    public boolean canNotScan() {
        //蓝牙开启&&定位开启
        if (!BatteryUtils.isBluetoothEnabled() || !BatteryUtils.isLocationEnabled(MyApp.getInstance())) {
            // Only this branch clears iBeaconScanning, so the permission checks below leave it
            // unchanged.
            iBeaconScanning = false;
            AppLogger.logError(tag + MyApp.getInstance().getString(R.string.app_ble_not_open));
            return true;
        }

        if (!PermissionX.isGranted(MyApp.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            AppLogger.logError(tag + MyApp.getInstance().getString(R.string.app_location_111_not_open));
            return true;
        }

        // BLUETOOTH_SCAN is checked only from Android 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(MyApp.getInstance(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                AppLogger.logError(tag + MyApp.getInstance().getString(R.string.ble_permission_no));
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the callback scan only if callbacks are registered. Clearing instance makes the next
     * getInstance rebuild the filters, settings and PendingIntent; the beacon scan is not stopped
     * here.
     */
    public void reset() {
        if (callbacks.size() > 0) {
            callbacks.clear();
            stopScanNow();
        }
        instance = null;
    }

    public void stopScan(ScanCallback callback) {
        //蓝牙开启&&定位开启 && bluetooth scan权限
        if (canNotScan()) {
            // With scanning unavailable, every registration is dropped at once. stopScanNow still
            // disposes a pending timer before its own check returns.
            callbacks.clear();
            stopScanNow();
            return;
        }

        // Stops only when the last registered callback leaves; removing an unknown or null
        // callback changes nothing.
        if (null != callback && callbacks.remove(callback) && callbacks.size() == 0) {
            stopScanNow();
        }
    }
}
