package stubs;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import stubs.device.BatteryMonitorStub;
import stubs.web.WebServiceStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Brings up what the app talks to, for the start and the tests: the web-service and FTP stand-ins
 * on loopback (the app's base URLs point at them), Bluetooth and location switched on with their
 * permissions granted, and one battery-monitor stand-in advertising for each address given.
 */
public final class StandIns {
    public static final List<BatteryMonitorStub> devices = new ArrayList<>();

    private StandIns() {
    }

    public static WebServiceStub start(Application app, String... macs) {
        WebServiceStub web = WebServiceStub.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (String mac : macs) {
            BatteryMonitorStub device = new BatteryMonitorStub(mac);
            device.start();
            devices.add(device);
        }
        return web;
    }

    /** Switches the battery monitors off; the web and FTP stand-ins keep running for the next test. */
    public static void stopDevices() {
        for (BatteryMonitorStub device : devices) {
            device.stop();
        }
        devices.clear();
    }
}
