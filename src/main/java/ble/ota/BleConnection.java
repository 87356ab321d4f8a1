/*
 * Manages one BLE device's GATT link and the writes sent over it. connect() opens the GATT and
 * arms an 8 s timeout (message 6). The main-looper ConnectionHandler then runs service discovery
 * (2), picks the OTA characteristics and protocol (4), and takes the fff0 characteristics (5),
 * which sets connected and posts status 100. Every disconnect path ends in message 1, which resets
 * state and posts -1. Commands go encrypted to fff3 and are paced by the ready flag and waitReady;
 * old-protocol OTA commands go to ffc1/ffc2; new-protocol upgrade data goes to fee1 in mtu-sized
 * chunks, while polled fee1 reads feed DataCallback.
 */
package ble.ota;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ConvertUtils;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;

import app.core.AesCipher;
import app.core.AppLogger;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import ble.operation.BleDataOperation;

import upload.FileUploader;

import transfer.OtaSender;
import transfer.UploadListener;

@SuppressLint("MissingPermission")
public class BleConnection extends BluetoothGattCallback {
    /**
     * Set by connect(); each write method checks it for null before use.
     */
    public BluetoothGatt gatt;
    public BluetoothDevice device;
    public String address;
    public BluetoothGattCharacteristic writeCharacteristic;//特征值
    public BluetoothGattCharacteristic oldOtaAskCharacteristic;//旧版ffc1ffc2
    public BluetoothGattCharacteristic oldOtaWriteCharacteristic;
    public BluetoothGattCharacteristic newOtaCharacteristic;
    public BleDataOperation dataOperation;
    public ConnectionHandler handler;
    /**
     * Payload bytes per upgrade packet; onMtuChanged replaces it with the negotiated MTU minus
     * mtuOverhead, e.g. 23 - 3 = 20.
     */
    public int mtu = 20;
    public int mtuOverhead = 3;
    /**
     * Shared across the recursive calls of writeEncrypted; reset to 0 on success or after the
     * final failed attempt.
     */
    public int retryCount = 0;
    public FileUploader fileUploader;
    public OtaSender otaSender;
    /**
     * Holds at most one polling subscription, because each new one is created only after
     * stopPolling; onCharacteristicRead, disconnect and release dispose it.
     */
    public Disposable pollDisposable;
    public DataCallback dataCallback;
    // cleared when a notification arrives on fff4
    public volatile boolean ready = true;
    /**
     * Becomes true only in message 5, after the fff0 service is found, and false only in message
     * 1.
     */
    public boolean connected;

    public BleDataOperation getDataOperation() {
        return dataOperation;
    }

    /**
     * Writes to the old-protocol ffc1 characteristic after a fixed 100 ms pause that spaces out
     * consecutive commands; the return value only says whether the write was started.
     */
    public boolean sendOtaCommand(final byte[] cmd_byte) {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gatt == null) {
            AppLogger.logError(BleTag.TAG, "mBleGatt == null");
            return false;
        }

        if (!connected) {
            AppLogger.logError(BleTag.TAG, "Ble is not connected");
            return false;
        }
        if (oldOtaAskCharacteristic == null) {
            AppLogger.logError(BleTag.TAG, "mOldOADASKCharacter == null");
            return false;
        } else {
            AppLogger.logError(BleTag.TAG, "Mac:" + this.device.getAddress() + " Send cmd(固件升级): " + ConvertUtils.bytes2HexString(cmd_byte));
            oldOtaAskCharacteristic.setValue(cmd_byte);
            return gatt.writeCharacteristic(oldOtaAskCharacteristic);
        }

    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Same checks as sendOtaCommand but targets ffc2 and has no pause; it returns whether the
     * write was started.
     */
    public boolean sendOtaWriteCommand(final byte[] cmd_byte) {
        if (gatt == null) {
            AppLogger.logError(BleTag.TAG, "mBleGatt == null");
            return false;
        }

        if (!connected) {
            AppLogger.logError(BleTag.TAG, "Ble is not connected");
            return false;
        }
        if (oldOtaWriteCharacteristic == null) {
            AppLogger.logError(BleTag.TAG, "mOldOADWCharacter == null");
            return false;
        } else {
            AppLogger.logError(BleTag.TAG, "Mac:" + this.device.getAddress() + " Send cmd(固件升级-发送连接参数的): " + ConvertUtils.bytes2HexString(cmd_byte));
            oldOtaWriteCharacteristic.setValue(cmd_byte);
            return gatt.writeCharacteristic(oldOtaWriteCharacteristic);
        }

    }

    /**
     * Needs gatt and newOtaCharacteristic set (new protocol); reads fee1 once at once, then every
     * 300 ms on an io thread, until onCharacteristicRead gets a real value or the link drops.
     */
    public void startPolling() {
        stopPolling();
        gatt.readCharacteristic(newOtaCharacteristic);
        pollDisposable = Observable.interval(300, 300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (!isConnected()) {
                            if (pollDisposable != null) {
                                pollDisposable.dispose();
                            }
                            return;
                        }
                        gatt.readCharacteristic(newOtaCharacteristic);
                    }
                });
    }

    /**
     * The granted size arrives later in onMtuChanged, which updates mtu for writeData.
     */
    public void requestMtu(int mtu) {
        if (gatt != null)
            gatt.requestMtu(mtu);
    }


    /**
     * Writes ENABLE_NOTIFICATION_VALUE to every descriptor of the characteristic, and only when
     * enabling local notification succeeds.
     */
    public final void enableNotification(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if (gatt.setCharacteristicNotification(bluetoothGattCharacteristic, true)) {
            List<BluetoothGattDescriptor> descriptors = bluetoothGattCharacteristic.getDescriptors();
            if (descriptors != null && descriptors.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descriptors) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    /**
     * getRemoteDevice throws on a malformed MAC; address is taken back from the device, so equals
     * compares the adapter's form of it.
     */
    public BleConnection(String mac) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        this.address = device.getAddress();
        // Handler on the main looper, so all connection steps in ConnectionHandler run on the main
        // thread.
        handler = new ConnectionHandler(Looper.getMainLooper());
        dataOperation = new BleDataOperation(device.getAddress(), device.getName());
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * Picks the sender from the protocol flag set during message 4: OtaSender with the listener
     * for fee0 devices, else FileUploader with uploadMode; a null file does nothing.
     */
    public void sendFile(File file, FileUploader.UploadMode uploadMode, UploadListener listener) {
        if (file == null) return;
        if (dataOperation.isNewProtocol()) {
            otaSender = OtaSender.create(this);
            otaSender.start(file, listener);
        } else {
            fileUploader = FileUploader.create(this);
            fileUploader.setMode(uploadMode)
                    .upload(file);
        }


    }

    /**
     * Splits the first min(len, dat.length) bytes into mtu-sized raw writes to fee1 and returns
     * how many bytes were written, -1 without gatt and 0 for empty input. Example with 50 bytes
     * and mtu 20: packets of bytes 0-19 and 20-39, then a 10-byte tail, returning 50, or 40 if the
     * tail write fails. It shares the object lock with writeEncrypted, so commands wait while a
     * chunk is sent.
     */
    public synchronized int writeData(@NonNull byte[] dat, int len) {
        if (gatt == null) return -1;
        int byte_lost_count = 0;
        if (dat.length == 0 || len == 0) {
            return 0;
        }
        // Read once so that a MTU change during the loop cannot shift packet boundaries.
        int mtu = getMtu();
        int total_packCount = Math.min(len, dat.length) / mtu;
        int residue_pack_size = Math.min(len, dat.length) % mtu;
        int i = 0;
        for (int index = 0; index < total_packCount; index++) {
            byte[] dat_pack = new byte[mtu];//拆分包
            System.arraycopy(dat, index * mtu, dat_pack, 0, mtu);
            try {
                // 10 ms between packets paces writes made without response.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (writeUpgradeData(dat_pack, false)) {
                i = i + mtu;
                // Resetting here makes the 500 limit count consecutive failures of one packet, not
                // failures in total.
                byte_lost_count=0;
                if (index == total_packCount - 1
                        && (dat.length % mtu == 0)) {
                    break;
                }
            } else {
                // Decrementing and continuing makes the loop increment land on the same index, so
                // the failed packet is retried.
                index--;
                byte_lost_count++;
                if (byte_lost_count == 500) {
                    return i;
                }
                AppLogger.logError("continue:" + byte_lost_count);
                continue;
            }
        }

        // Only a remainder shorter than mtu reaches this branch; it gets a longer 20 ms pause
        // before its single attempt.
        if (Math.min(len, dat.length) % mtu != 0) {
            byte[] final_packet = new byte[residue_pack_size];
            if (residue_pack_size != 0)
                System.arraycopy(dat, total_packCount * mtu, final_packet, 0, residue_pack_size);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (residue_pack_size != 0) {
                if (writeUpgradeData(final_packet, false)) {
                    AppLogger.logError("final write " + residue_pack_size);
                    return i + residue_pack_size;
                } else {
                    return i;
                }

            }
        }

        return i;
    }

    public boolean writeWithRetry(byte[] dat, boolean shouldWait) {
        // Adds a 50 ms pause before the first attempt; retries use 200 ms.
        return writeEncrypted(dat, shouldWait, 50);
    }

    /**
     * Sleeps for `sleep` ms and then encrypts the data. On failure it retries itself with a 200 ms
     * delay, shared through retryCount. That allows up to four writes in all before it
     * disconnects. The value returned is that of the last attempt. One write runs at a time, as
     * they all set their bytes on the same fff3 characteristic.
     */
    public synchronized boolean writeEncrypted(byte[] unEncryptData, boolean shouldWait, long sleep) {
        byte[] dat = null;
        try {
            Thread.sleep(sleep);
            dat = AesCipher.encrypt(unEncryptData);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("AESUtil 加密失败");
        }
        if (this.gatt == null) {
            AppLogger.logError(BleTag.TAG, "mBleGatt == null");
            return false;
        }

        if (!connected) {
            AppLogger.logError(BleTag.TAG, "Ble is not connected");
            return false;
        }

        if (this.writeCharacteristic == null) {
            AppLogger.logError(BleTag.TAG, "mGattCharacteristic == null");
            return false;
        }
        // Set before writing so that only a notification arriving after this write can release
        // waitReady.
        ready = true;
        this.writeCharacteristic.setValue(dat);
        boolean result = this.gatt.writeCharacteristic(this.writeCharacteristic);
        if (result && shouldWait) {
            // With 400 ms, waitReady polls for about 390 ms; a timeout counts as a failed write
            // and triggers a retry.
            result = waitReady(400);
        }
        if (!result) {
            if (retryCount == 3) {
                AppLogger.logError(String.format(Locale.ENGLISH, "------%d次发送失败,断开连接", retryCount));
                retryCount = 0;
                disconnect();
            } else {
                retryCount++;
                AppLogger.logError(String.format(Locale.ENGLISH, "------重新发送指令-----:第%d次重发", retryCount));
                // The nested call's result becomes this call's result, so the caller sees the
                // outcome of the last attempt.
                result = writeEncrypted(unEncryptData, shouldWait, 200);
            }
        } else {
            retryCount = 0;
        }
        return result;

    }


    /**
     * Writes the bytes unencrypted to fee1; with shouldWait and a started write, it also starts
     * 300 ms polling of fee1 (without startPolling's immediate read) so the device's reply is
     * picked up by onCharacteristicRead.
     */
    public boolean writeUpgradeData(byte[] unEncryptData, boolean shouldWait) {
        if (this.gatt == null) {
            AppLogger.logError(BleTag.TAG, "mBleGatt == null");
            return false;
        }
        if (newOtaCharacteristic == null) {
            AppLogger.logError(BleTag.TAG, "mWCharacter = null");
            return false;
        }
        if (!connected) {
            AppLogger.logError(BleTag.TAG, "Ble is not connected");
            return false;
        }
        newOtaCharacteristic.setValue(unEncryptData);

        boolean result = this.gatt.writeCharacteristic(this.newOtaCharacteristic);
        AppLogger.logError("升级发送 " + ConvertUtils.bytes2HexString(unEncryptData) + " 结果:" + result);
        if (shouldWait && result) {
            stopPolling();
            pollDisposable = Observable.interval(300, 300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (!isConnected()) {
                                if (pollDisposable != null) {
                                    pollDisposable.dispose();
                                }
                                return;
                            }
                            gatt.readCharacteristic(newOtaCharacteristic);
                        }
                    });
        }
        return result;

    }

    /**
     * Sleeps in 10 ms steps while ready stays true, and returns true only if it was cleared before
     * the count ran out. With 400 ms, tm starts at 40 and the pre-decrement allows 39 sleeps. With
     * under 20 ms, tm is at most 1, so the first --tm gives 0 and the result is false even when
     * ready is already cleared.
     */
    public final boolean waitReady(int timeout_ms) {
        int tm = timeout_ms / 10;
        while (--tm > 0 && ready) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //超时发送失败
        return tm > 0;
    }

    /**
     * Two connections to the same device address are equal, whichever GATT instance each holds.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            BleConnection other = (BleConnection) obj;
            return this.address.equals(other.address);
        } else {
            return false;
        }
    }


    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // An ffc1 notification carries the firmware version. Only fff4 notifications reach
        // onDataReceived and release waitReady.
        if (characteristic.getUuid().equals(UUID.fromString("f000ffc1-0451-4000-b000-000000000000"))) {
            dataOperation.handleFirmwareVersion(characteristic.getValue());
            return;
        }

        if (!characteristic.getUuid().equals(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"))) {
            return;
        }
        dataOperation.onDataReceived(characteristic.getValue());
        ready = false;

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        AppLogger.logError("onCharacteristicRead()");
        byte[] data = characteristic.getValue();
        if (data == null || data.length == 0) {
            return;
        }
        String dataStr = ConvertUtils.bytes2HexString(data);
        AppLogger.logError("onCharacteristicRead:" + dataStr);
        // FF00 is treated as no answer yet, so polling continues.
        if (dataStr.equalsIgnoreCase("FF00")) return;
        // Any other non-empty value stops polling before the UUID check, even if it came from
        // another characteristic.
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }

        if (characteristic.getUuid().equals(UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb"))) {
            if (dataCallback != null) {
                dataCallback.onData(data, address);
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Any state change cancels the 8 s connect timeout armed by connect().
        handler.removeMessages(6);
        // Service discovery is posted 200 ms after STATE_CONNECTED. Any other state closes
        // the GATT and runs the disconnect cleanup in message 1.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            handler.sendEmptyMessageDelayed(2, 200L);
        } else {
            closeGatt();
            handler.sendEmptyMessage(1);
        }

    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // The status is not checked; e.g. a granted 247 gives 244 payload bytes per packet.
        this.mtu = mtu - mtuOverhead;
    }


    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // Called whatever the status. Any status other than GATT_SUCCESS disconnects.
        BleManager.getInstance().finishConnecting(address);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Message 4 reads the OTA services 200 ms later.
            handler.sendEmptyMessageDelayed(4, 200L);
        } else {
            this.disconnect();
        }
    }

    public void stopPolling() {
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
    }

    /**
     * Used by disconnect handling and release; the gatt field is not cleared.
     */
    public final synchronized void closeGatt() {
        if (this.gatt != null) {
            gatt.close();
        }
    }

    public synchronized void connect() {
        // Direct connect (autoConnect false); the outcome comes back through
        // onConnectionStateChange.
        gatt = device.connectGatt(MyApp.getInstance(), false, this);
        // Message 6 fires onConnectTimeout unless a state change or disconnect removes it first.
        handler.sendEmptyMessageDelayed(6, 8000L);
    }

    /**
     * Feeds a disconnect into onConnectionStateChange with status 2, so cleanup still runs if the
     * stack never reports one.
     */
    public final Runnable disconnectTask = new Runnable() {
        @Override
        public void run() {
            onConnectionStateChange(gatt, 2, BluetoothProfile.STATE_DISCONNECTED);
        }
    };

    /**
     * Asks for a disconnect, and 1 s later runs the cleanup through disconnectTask; message 1
     * removes the task if a real callback arrives first.
     */
    public void onConnectTimeout() {
        this.disconnect();
        handler.postDelayed(disconnectTask, 1000L);
    }

    public void release() {
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
        disconnect();

        if (handler != null) {
            // Dropping all messages also drops a pending disconnectTask or connect timeout, so the
            // GATT is closed here.
            handler.removeCallbacksAndMessages(null);
        }
        closeGatt();
    }

    /**
     * Stops whichever sender sendFile created; both may be non-null if the protocol changed
     * between uploads.
     */
    public void cancel() {
        if (fileUploader != null) {
            fileUploader.cancel();
        }
        if (otaSender != null) {
            otaSender.cancel();
        }
    }

    /**
     * Only requests the link drop; connected stays true until the state callback reaches message
     * 1.
     */
    public synchronized void disconnect() {
        if (handler != null) {
            handler.removeMessages(6);
        }
        if (this.gatt != null) {
            gatt.disconnect();
        }
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
    }

    public String getAddress() {
        return this.address;
    }

    public int getMtu() {
        return this.mtu;
    }

    /**
     * The full ATT packet size, e.g. mtu 20 plus 3 gives 23.
     */
    public int getPacketSize() {
        return this.mtu + this.mtuOverhead;
    }


    /**
     * Runs the connection steps by message code: 1 disconnect cleanup, 2 service discovery, 4 OTA
     * characteristics, 5 fff0 setup and connected, 6 connect timeout.
     */
    public final class ConnectionHandler extends Handler {
        public ConnectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Cancels a pending synthetic disconnect so cleanup does not run twice.
                    BleConnection.this.handler.removeCallbacks(BleConnection.this.disconnectTask);
                    BleManager.getInstance().finishConnecting(BleConnection.this.address);
                    BleConnection.this.dataOperation.flushPendingRealTime();
                    BleConnection.this.connected = false;
                    // Dropping every queued message stops a pending step 2, 4 or 5 from running
                    // after the link is gone.
                    BleConnection.this.handler.removeCallbacksAndMessages(null);
                    EventBus.getDefault().post(new MsgEvent<>(BleConnection.this.address, Events.MSG_BLE_CONNECT_STATUS, -1));
                    break;
                case 2:
                    if (BleConnection.this.gatt == null) {
                        BleConnection.this.disconnect();
                        return;
                    }
                    // A false return means discovery never started, so onServicesDiscovered would
                    // never come.
                    if (!BleConnection.this.gatt.discoverServices()) {
                        BleConnection.this.disconnect();
                    }
                    break;
                case 4:
                    //获取服务
                    BleManager.getInstance().addConnection(BleConnection.this);
                    if (BleConnection.this.gatt == null) {
                        BleConnection.this.disconnect();
                        return;
                    }
                    BluetoothGattService otaService = BleConnection.this.gatt.getService(UUID.fromString("f000ffc0-0451-4000-b000-000000000000"));
                    // The ffc0 service marks the old protocol and the fee0 service the new one. If
                    // neither is present, the protocol flag is left as it was.
                    if (otaService != null) {
                        // On this path ffc1 notifications deliver the firmware version, handled in
                        // onCharacteristicChanged.
                        BleConnection.this.dataOperation.setNewProtocol(false);
                        for (BluetoothGattCharacteristic characteristic : otaService.getCharacteristics()) {
                            String uuid = characteristic.getUuid().toString();

                            if (uuid.equalsIgnoreCase("f000ffc1-0451-4000-b000-000000000000")) {
                                enableNotification(characteristic);
                                oldOtaAskCharacteristic = characteristic;
                                oldOtaAskCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            } else if (uuid.equalsIgnoreCase("f000ffc2-0451-4000-b000-000000000000")) {
                                oldOtaWriteCharacteristic = characteristic;
                                oldOtaWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            }
                        }
                    } else {
                        otaService = BleConnection.this.gatt.getService(UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb"));
                        if (otaService != null) {
                            BleConnection.this.dataOperation.setNewProtocol(true);
                            for (BluetoothGattCharacteristic characteristic : otaService.getCharacteristics()) {
                                String uuid = characteristic.getUuid().toString();
                                if (uuid.equalsIgnoreCase("0000fee1-0000-1000-8000-00805f9b34fb")) {
                                    enableNotification(characteristic);
                                    newOtaCharacteristic = characteristic;
                                    newOtaCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    // Only the first fee1 characteristic is taken.
                                    break;
                                }
                            }
                        }


                    }
                    // Step 5 runs 100 ms later so the notification enabling above can go out
                    // first.
                    handler.sendEmptyMessageDelayed(5, 100L);
                    break;
                case 5:
                    //成功连接
                    if (BleConnection.this.gatt == null) {
                        BleConnection.this.disconnect();
                        return;
                    }
                    // Without the fff0 service, connected stays false and no status event is
                    // posted.
                    BluetoothGattService fff0Service = BleConnection.this.gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
                    if (fff0Service != null) {
                        Iterator<BluetoothGattCharacteristic> iterator = fff0Service.getCharacteristics().iterator();
                        while (iterator.hasNext()) {
                            BluetoothGattCharacteristic characteristic = iterator.next();
                            String uuid = characteristic.getUuid().toString();
                            if (uuid.equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) {
                                enableNotification(characteristic);
                            } else if (uuid.equalsIgnoreCase("0000fff3-0000-1000-8000-00805f9b34fb")) {
                                // fff3 is the target of every writeEncrypted call.
                                writeCharacteristic = characteristic;
                                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            }
                        }
                        //连接成功

                        BleConnection.this.connected = true;
                        EventBus.getDefault().post(new MsgEvent<>(BleConnection.this.address, Events.MSG_BLE_CONNECT_STATUS, 100));
                        // Protocol state starts fresh on each successful connection, after the
                        // status event is posted.
                        BleConnection.this.dataOperation.resetState();
                    }
                    break;
                case 6:
                    AppLogger.logError("连接超时 disconnectGatt()");
                    BleConnection.this.onConnectTimeout();
                    break;
                default:
                    super.handleMessage(message);
            }

        }
    }

    /**
     * Called from onCharacteristicRead with each fee1 value and the device address.
     */
    public interface DataCallback {
        void onData(byte[] data, String address);
    }
}
