package stubs.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the stand-in for the BLE battery monitor (which can't be had here): the device's end of
 * one GATT connection the app opened under Robolectric's ShadowBluetoothGatt. It sits between the
 * shadow and the app's BluetoothGattCallback: writes the shadow reports (onCharacteristicWrite) go
 * to the device, reads of fee1 get the device's answer, and the device's notifications reach the
 * app through onCharacteristicChanged on the characteristics whose CCCD the app enabled. Every
 * other callback is handed on unchanged.
 */
public class GattLink extends BluetoothGattCallback {
    public static final byte[] NO_ANSWER = {(byte) 0xFF, 0x00};

    public final BatteryMonitorStub device;
    public final BluetoothGatt gatt;
    public final BluetoothGattCallback app;
    public final Map<UUID, BluetoothGattCharacteristic> characteristics = new ConcurrentHashMap<>();
    public final Set<UUID> notifying = ConcurrentHashMap.newKeySet();
    /** What a read of fee1 gives: FF00 until the device has answered the last OTA write. */
    public volatile byte[] otaAnswer = NO_ANSWER;
    public volatile boolean up;

    public GattLink(BatteryMonitorStub device, BluetoothGatt gatt, BluetoothGattCallback app) {
        this.device = device;
        this.gatt = gatt;
        this.app = app;
    }

    /** Puts the device's services into the shadow, to be found by discoverServices. */
    public void offer(BluetoothGattService... services) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                characteristics.put(characteristic.getUuid(), characteristic);
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(characteristic);
                }
            }
            shadow.addDiscoverableService(service);
        }
    }

    public boolean isUp() {
        return up && !shadowOf(gatt).isClosed();
    }

    /** A notification from the device, if the link is up and the app enabled it. */
    public void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
        if (characteristic == null || !isUp() || !notifying.contains(uuid)) {
            return;
        }
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic, value);
    }

    /** The device goes out of range or off: the app sees the link drop. */
    public void drop() {
        if (isUp()) {
            shadowOf(gatt).notifyDisconnection(device.mac);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        up = newState == BluetoothProfile.STATE_CONNECTED;
        if (!up) {
            device.onLinkLost(this);
        }
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        app.onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (BatteryMonitorStub.CCCD.equals(descriptor.getUuid())) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(uuid);
            } else {
                notifying.remove(uuid);
            }
        }
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();
        if (value != null) {
            if (BatteryMonitorStub.OTA_DATA.equals(characteristic.getUuid())) {
                otaAnswer = NO_ANSWER;
            }
            device.onWrite(this, characteristic.getUuid(), value.clone());
        }
        app.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        if (BatteryMonitorStub.OTA_DATA.equals(characteristic.getUuid())) {
            value = otaAnswer;
            characteristic.setValue(value);
        }
        app.onCharacteristicRead(gatt, characteristic, value, status);
    }
}
