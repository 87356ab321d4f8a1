package ble.ota;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the BLE links, one BleConnection per device MAC (kept in upper case), and the writes
 * that reach a device through its link. It also holds the batteries the service connects to: those
 * in a display slot (seq 1..4), and whether one battery or four are shown ("is_single").
 */
public class BleManager {
    public volatile static BleManager instance;
    public final Map<String, BleConnection> connections = new ConcurrentHashMap<>();
    // MACs whose connection has been started and has not yet reached service discovery or a disconnect
    public final Set<String> connecting = ConcurrentHashMap.newKeySet();
    // in-slot MACs to connect without waiting for a scan result, until a device has answered
    public final List<String> pendingMacs = new CopyOnWriteArrayList<>();
    public volatile List<BatteryInfo> batteries = new ArrayList<>();

    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    public static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase(Locale.ENGLISH);
    }

    public Map<String, BleConnection> getConnections() {
        return connections;
    }

    public BleConnection getConnection(String mac) {
        return connections.get(key(mac));
    }

    public void addConnection(BleConnection connection) {
        connections.put(key(connection.getAddress()), connection);
    }

    public void markConnecting(String mac) {
        connecting.add(key(mac));
    }

    public boolean isConnecting(String mac) {
        return connecting.contains(key(mac));
    }

    public void finishConnecting(String mac) {
        connecting.remove(key(mac));
    }

    public boolean isConnected(String mac) {
        BleConnection connection = getConnection(mac);
        return connection != null && connection.isConnected();
    }

    public List<String> getConnectedMacs() {
        List<String> macs = new ArrayList<>();
        for (BleConnection connection : connections.values()) {
            if (connection.isConnected()) {
                macs.add(connection.getAddress());
            }
        }
        return macs;
    }

    public int getConnectedCount() {
        return getConnectedMacs().size();
    }

    public boolean hasConnection() {
        return getConnectedCount() > 0;
    }

    /**
     * One battery (the one with seq 1) or four slots; nothing stored means one.
     */
    public boolean isSingleMode() {
        return SPUtils.getInstance().getBoolean("is_single", true);
    }

    public boolean isInSlot(String mac) {
        for (BatteryInfo info : batteries) {
            if (info.getMac().equalsIgnoreCase(mac)) {
                return info.getSeq() >= 1 && info.getSeq() <= 4;
            }
        }
        return false;
    }

    /**
     * Takes the user's batteries; every one in a slot becomes pending, and event 40 has BleService
     * connect them without waiting for their advertisements.
     */
    public void setBatteryList(List<BatteryInfo> list) {
        batteries = list == null ? new ArrayList<>() : new ArrayList<>(list);
        pendingMacs.clear();
        for (BatteryInfo info : batteries) {
            if (isInSlot(info.getMac())) {
                pendingMacs.add(key(info.getMac()));
            }
        }
        if (!pendingMacs.isEmpty()) {
            EventBus.getDefault().post(new MsgEvent<>(Events.MSG_CONNECT));
        }
        // a battery chosen away, removed or deleted lets go of its link
        for (BleConnection connection : connections.values()) {
            if (connection.isConnected() && !isInSlot(connection.getAddress())) {
                connection.onConnectTimeout();
            }
        }
    }

    public List<String> getPendingMacs() {
        return new ArrayList<>(pendingMacs);
    }

    public void clearPending() {
        pendingMacs.clear();
    }

    /**
     * Encrypted write to fff3, retried by the connection.
     */
    public void write(String mac, byte[] data) {
        BleConnection connection = getConnection(mac);
        if (connection != null) {
            connection.writeWithRetry(data, false);
        }
    }

    /**
     * As write, and returns whether it was accepted; with wait, only once an fff4 notification
     * has arrived.
     */
    public boolean writeAndCheck(String mac, byte[] data, boolean wait) {
        BleConnection connection = getConnection(mac);
        return connection != null && connection.writeWithRetry(data, wait);
    }

    /**
     * Encrypted write without the delay before it.
     */
    public void writeDirect(String mac, byte[] data) {
        BleConnection connection = getConnection(mac);
        if (connection != null) {
            connection.writeEncrypted(data, false, 0);
        }
    }

    /**
     * Image-identify query on ffc1 (old protocol); the device answers there with its image header.
     */
    public void writeImageIdentify(String mac, byte[] data) {
        BleConnection connection = getConnection(mac);
        if (connection != null) {
            connection.sendOtaCommand(data);
        }
    }

    public void release() {
        for (BleConnection connection : connections.values()) {
            connection.release();
        }
        connections.clear();
        connecting.clear();
        pendingMacs.clear();
    }
}
