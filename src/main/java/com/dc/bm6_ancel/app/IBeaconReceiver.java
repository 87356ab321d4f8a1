/*
 * Handles the background beacon broadcast by starting BleService when it is not running. If
 * starting the service throws, it runs its own scan callback for five seconds instead, unless that
 * callback or another scan is already active. The callback passes on advertisements only from
 * batteries found in BatteryRepository whose seq is between 1 and 4. It first tries
 * ScanRecordParser on the raw record, and otherwise decrypts a payload found after a marker in the
 * record's hex form.
 */
package com.dc.bm6_ancel.app;

import app.trip.BatteryRepository;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.dc.bm6_ancel.ble.BleService;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import app.core.AesCipher;
import app.core.AppLogger;
import app.core.BatteryUtils;
import app.core.BleScanner;
import beacon.ScanRecordParser;

public class IBeaconReceiver extends BroadcastReceiver {
    /**
     * Scan callback handed to BleScanner. It is also the object checked with
     * getCallbacks().contains, so that check relies on the equals below.
     */
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public boolean equals(@Nullable Object obj) {
            // Any two instances of this anonymous class compare equal, so the contains check in
            // onReceive also finds a callback registered by an earlier receiver instance.
            return obj != null && getClass() == obj.getClass();
        }

        @Override
        @SuppressLint({"MissingPermission"})
        public void onScanResult(int callbackType, ScanResult scanResult) {
            super.onScanResult(callbackType, scanResult);
            ScanRecord scanRecord = scanResult.getScanRecord();
            String address = scanResult.getDevice().getAddress();
            // Results from unknown addresses, and from batteries with seq outside 1 to 4, are
            // logged and dropped.
            BatteryInfo batteryInfo = BatteryRepository.getInstance().query(address);
            if (batteryInfo == null) {
                AppLogger.logInfo("非本人电池:" + address);
            } else if (batteryInfo.getSeq() > 4 || batteryInfo.getSeq() < 1) {
                AppLogger.logInfo("不在坑位置:" + address);
            } else if (scanRecord != null) {
                byte[] bytes = scanRecord.getBytes();
                AppLogger.logInfo("onScanning: " + scanResult.getDevice().getName() + " - " + address + " - Rssi:" + scanResult.getRssi());
                // The decrypt path runs only when the raw record fails the plain parse.
                if (!ScanRecordParser.getInstance().parse(bytes)) {
                    String hex = ConvertUtils.bytes2HexString(bytes);
                    int markerIndex = hex.indexOf("11FF");
                    if (markerIndex != -1) {
                        // The 16 encrypted payload bytes follow the "11FF" marker
                        int start = markerIndex + 4;
                        // Positions count hex characters, two per byte. For a marker at index 10
                        // the payload spans characters 14 to 46, which is 32 characters or 16
                        // bytes.
                        int end = markerIndex + 36;
                        try {
                            ScanRecordParser.getInstance().parseDecrypted(scanResult.getDevice().getAddress(), ConvertUtils.bytes2HexString(AesCipher.decrypt(ConvertUtils.hexString2Bytes(hex.substring(start, end)))));
                        } catch (Exception e) {
                            // Decrypt and parse failures are only printed, so one bad
                            // advertisement does not break the callback.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    @Override
    @SuppressLint({"CheckResult"})
    public void onReceive(Context context, Intent intent) {
        AppLogger.logInfo("********************* onReceive IBeacon ********************");
        // Does nothing while BleService is running. Otherwise the background beacon scan is
        // stopped before the service is started.
        if (!ServiceUtils.isServiceRunning(BleService.class)) {
            BleScanner.getInstance().stopIBeaconScan();
            try {
                BatteryUtils.startBleService(context);
            } catch (Exception e) {
                AppLogger.logInfo("Region startBleService Exception:" + e.getMessage());
                // Returns early when an equal callback is registered or any scan is running, so
                // fallback scans do not stack.
                if (BleScanner.getInstance().getCallbacks().contains(this.scanCallback)) {
                    return;
                }
                AppLogger.logInfo("IBeaconReceiver 开始扫描附近设备5s");
                if (BleScanner.getInstance().isScanning()) {
                    return;
                }
                // Fall back to a five second scan when the service cannot be started
                BleScanner.getInstance().startScan(this.scanCallback);
                // The timer's Disposable is not kept. After five seconds it removes the callback
                // on the main thread.
                Observable.timer(5L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        AppLogger.logInfo("IBeaconReceiver 关闭扫描");
                        BleScanner.getInstance().stopScan(IBeaconReceiver.this.scanCallback);
                    }
                });
            }
        }
    }
}
