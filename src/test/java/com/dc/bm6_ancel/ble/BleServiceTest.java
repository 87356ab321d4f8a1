package com.dc.bm6_ancel.ble;

import static com.dc.bm6_ancel.FreshApp.api;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.recordEvents;
import static com.dc.bm6_ancel.FreshApp.row;
import static com.dc.bm6_ancel.FreshApp.signInAsGuest;
import static com.dc.bm6_ancel.FreshApp.startBleService;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.RealTimeBean;
import com.dc.bm6_ancel.mvp.model.body.AddBody;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.view.battery.frag.SuperBatteryFragment;
import com.dc.bm6_ancel.mvp.view.trip.frag.TripFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

import app.network.ApiService;
import app.trip.RealTimeRecordStore;
import ble.ota.BleConnection;
import ble.ota.BleManager;
import stubs.StandIns;
import stubs.device.BatteryMonitorStub;

/**
 * J5 from the start: the app starts BleService, the user signs in with two batteries; the service
 * finds the monitor on display, runs the handshake and posts and stores its live readings.
 */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    static final String VAN = "C4:B1:38:0B:2F:21";
    static final String BOAT = "C4:B1:38:5E:90:07";

    @Rule
    public FreshApp fresh = new FreshApp();

    List<MsgEvent<?>> events;

    @Test
    public void twoBatteriesConnectAndPostTheirReadings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app, VAN, BOAT);
        BatteryMonitorStub van = StandIns.devices.get(0);
        BatteryMonitorStub boat = StandIns.devices.get(1);
        van.voltage = 12.46f;
        van.soc = 77;
        boat.voltage = 13.1f;
        boat.soc = 95;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        events = recordEvents();
        MainActivity main = launchAndSignIn(app, false);

        // Bluetooth is off: the hint shows and nothing connects until the user switches it on.
        assertTrue(main.bleHintDialog.isShowing());
        idle(3000);
        assertEquals(0, BleManager.getInstance().getConnectedCount());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor(() -> readings(VAN) >= 2);
        assertFalse(main.bleHintDialog.isShowing());
        assertEquals(0, readings(BOAT));
        RealTimeBean reading = last(VAN);
        assertEquals(12.46f, reading.volt, 0.001f);
        assertEquals(77, reading.power);
        assertEquals(1, van.batteryType);

        // One battery at a time: choosing the boat in the drawer connects it at once.
        main.openDrawer();
        idle(300);
        row(main.recycler, 1).findViewById(R.id.battery_item).performClick();
        waitFor(() -> readings(BOAT) >= 2);
        assertEquals(95, last(BOAT).power);
        assertEquals(13.1f, RealTimeRecordStore.getInstance().getRealTimeBean(BOAT).volt, 0.001f);
        assertEquals(5, boat.batteryType);

        // The user gives the boat a voltage table while the phone refuses a write once: the first
        // packet, sent on its retry, is followed by the second.
        BleConnection link = BleManager.getInstance().getConnection(BOAT);
        shadowOf(link.gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        BatteryInfo edit = new BatteryInfo(BOAT);
        edit.setType(1);
        edit.setLeadType(3);
        edit.setSocType(1);
        edit.setFirmwareVersion("1.7");
        EventBus.getDefault().post(new MsgEvent<>(BOAT, 30, edit));
        waitFor(() -> link.retryCount > 0);
        shadowOf(link.gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        waitFor(() -> boat.socTable.size() == 11);
        assertEquals(3, boat.batteryType);
    }

    /**
     * The prompts and rules the link rests on: a battery the register refuses gets CHECK_FAIL and
     * gives no data, and the refusal stays on the device; scan failures and their end, location
     * and Bluetooth switched off reach MainActivity and its trip tab.
     */
    @Test
    public void refusedCheckAndSwitchedOffRadios() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app, VAN, BOAT);
        BatteryMonitorStub van = StandIns.devices.get(0);
        BatteryMonitorStub boat = StandIns.devices.get(1);
        boat.checkPassed = false;
        events = recordEvents();
        MainActivity main = launchAndSignIn(app, true);

        waitFor(() -> readings(VAN) >= 1 && BleManager.getInstance().isConnected(BOAT) && !van.checkPassed);
        idle(3000);
        assertEquals(0, readings(BOAT));
        assertEquals(-1, boat.batteryType);
        assertFalse(boat.checkPassed);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.invalid_dev), shadowOf(notifications).getNotification(4).extras.getString(Notification.EXTRA_TITLE));

        // The scan fails, then sees a battery again: the countdown prompt opens and closes.
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        waitFor(() -> !scanner.getActiveScans().isEmpty());
        ScanCallback scan = scanner.getActiveScans().get(0).scanCallback();
        scan.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        idle(100);
        assertTrue(main.tipDialog.isShowing());
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, van.scanResult());
        idle(100);
        assertFalse(main.tipDialog.isShowing());
        scan.onScanFailed(ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED);
        idle(100);
        assertTrue(main.tipDialog.isShowing());

        // Location off: the trip tab shows its location row.
        TripFragment trip = (TripFragment) main.fragments.get(2);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle(100);
        assertEquals(View.VISIBLE, trip.locationLl.getVisibility());

        // Bluetooth off: the links drop and the hint opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        waitFor(() -> BleManager.getInstance().getConnectedCount() == 0);
        assertTrue(main.bleHintDialog.isShowing());
        assertEquals(View.VISIBLE, trip.bluetoothLl.getVisibility());
    }

    /**
     * The launcher screen starts BleService (run here as the system runs it); the user signs in
     * as a guest with the van on display, and the boat too when four are shown (the four-battery
     * page chosen).
     */
    static MainActivity launchAndSignIn(Application app, boolean four) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        startBleService();
        idle(500);
        signInAsGuest(main);
        ApiService api = api();
        api.addDevice(new BaseBody(new AddBody(VAN.replace(":", ""), "Van", 1, 1, 0, "", "8", "1.5", "1.7", "1", "1"))).blockingFirst();
        api.addDevice(new BaseBody(new AddBody(BOAT.replace(":", ""), "Boat", 2, 1, 0, "", "6", "1.5", "1.7", "1", four ? "2" : "0"))).blockingFirst();
        if (four) {
            ((SuperBatteryFragment) main.fragments.get(0)).selectPage(true);
        }
        main.onRefresh(main.refresh);
        waitFor(() -> main.batteryAdapter.getData().size() == 2);
        return main;
    }

    int readings(String mac) {
        int n = 0;
        for (MsgEvent<?> event : events) {
            n += event.type == 10 && mac.equals(event.mac) ? 1 : 0;
        }
        return n;
    }

    RealTimeBean last(String mac) {
        RealTimeBean last = null;
        for (MsgEvent<?> event : events) {
            if (event.type == 10 && mac.equals(event.mac)) {
                last = (RealTimeBean) event.data;
            }
        }
        return last;
    }
}
