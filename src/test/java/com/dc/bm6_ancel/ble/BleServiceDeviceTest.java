package com.dc.bm6_ancel.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.RealTimeBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.database.DatabaseManager;
import app.trip.BatteryRepository;
import stubs.device.BatteryMonitorStub;

/**
 * BleService with the battery monitor stand-in advertising nearby: the service finds the user's
 * battery, connects, goes through the handshake and posts the monitor's live reading (event 10).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BleServiceDeviceTest.TestApp.class)
public class BleServiceDeviceTest {
    static final String MAC = "A4:C1:38:0B:2F:21";

    /** MyApp without its start-up work, but with a log folder (the service logs each device). */
    public static class TestApp extends MyApp {
        @Override
        public void onCreate() {
            instance = this;
            logDir = getFilesDir().getPath();
        }
    }

    final LinkedBlockingQueue<MsgEvent> events = new LinkedBlockingQueue<>();
    BatteryMonitorStub device;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DatabaseManager.getInstance().database = null;
        DatabaseManager.getInstance().openCounter.set(0);
        DatabaseManager.getInstance().open(app);
        BatteryInfo battery = new BatteryInfo(MAC);
        battery.setSeq(1);
        BatteryRepository.getInstance().save(battery);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (device != null) {
            device.stop();
        }
    }

    @Subscribe
    public void onMsgEvent(MsgEvent event) {
        events.add(event);
    }

    @Test
    public void serviceConnectsAndPostsTheLiveReading() throws Exception {
        device = new BatteryMonitorStub(MAC);
        device.voltage = 12.46f;
        device.soc = 77;
        device.start();
        Robolectric.buildService(BleService.class).create().startCommand(0, 1);

        RealTimeBean reading = null;
        long end = System.currentTimeMillis() + 30_000;
        while (reading == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            MsgEvent event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event != null && event.type == 10 && MAC.equals(event.mac)) {
                reading = (RealTimeBean) event.data;
            }
        }
        assertNotNull("no live reading", reading);
        assertEquals(12.46f, reading.volt, 0.001f);
        assertEquals(77, reading.power);
    }
}
