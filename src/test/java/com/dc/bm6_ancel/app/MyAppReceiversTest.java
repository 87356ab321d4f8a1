/*
 * Drives one MyApp through a chain of steps, each built on the one before. A guest signs in and
 * adds the Van battery through the web API, and a refresh shows it. A push message goes to the
 * push agent's handler and is read back as a notification. A locale broadcast closes the main
 * screen and leaves the background scan running. A monitor for Van then ends that scan, which
 * wakes IBeaconReceiver, and the BleService it causes connects. A type 29 event makes the log
 * appear on the FTP side. The FreshApp rule resets static state around the test.
 */
package com.dc.bm6_ancel.app;

import static com.dc.bm6_ancel.FreshApp.api;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.signInAsGuest;
import static com.dc.bm6_ancel.FreshApp.startBleService;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.body.AddBody;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.BleScanner;
import ble.ota.BleManager;
import stubs.StandIns;
import stubs.device.BatteryMonitorStub;
import stubs.web.WebServiceStub;

/**
 * J22: a push message becomes a notification, a language change closes the screens, a battery
 * seen by the background scan wakes BleService, and the feedback event sends the log over FTP.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppReceiversTest {
    static final String VAN = "D4:B1:38:0B:2F:21";

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void receiversAndPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Keeps the web service returned here, whose FTP side is read at the end.
        WebServiceStub web = StandIns.start(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Takes away the service start MainActivity asked for, so startBleService later gets the
        // one the scan's wake causes.
        shadowOf(app).getNextStartedService();
        idle(500);
        signInAsGuest(main);
        // The device is added with its colons removed. onRefresh then reloads the list, and
        // waitFor runs the looper until the adapter holds the one battery.
        api().addDevice(new BaseBody(new AddBody(VAN.replace(":", ""), "Van", 1, 1, 0, "", "8", "1.5", "1.7", "1", "1"))).blockingFirst();
        main.onRefresh(main.refresh);
        waitFor(() -> main.batteryAdapter.getData().size() == 1);

        // A push message from the service becomes a notification.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, new UMessage(new JSONObject(
                "{\"msg_id\":\"m1\",\"display_type\":\"notification\",\"body\":{\"title\":\"Winter check\",\"text\":\"Test your battery before the frost\"}}")));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification push = null;
        // Looks the notification up by title among all of those posted; the last match is kept.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if ("Winter check".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                push = n;
            }
        }
        assertEquals("Test your battery before the frost", push.extras.getString(Notification.EXTRA_TEXT).toString());

        // The system language changes: every screen closes, and the app goes to the background.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle(100);
        assertTrue(main.isFinishing());
        // Under Robolectric, finishing alone doesn't run the lifecycle, so the controller takes
        // the screen through pause, stop and destroy. After that, the iBeacon scan must be
        // running.
        controller.pause().stop().destroy();
        assertTrue(BleScanner.getInstance().iBeaconScanning);

        // The battery comes into range: the background scan wakes the service, with what it found.
        StandIns.devices.add(new BatteryMonitorStub(VAN).start());
        // The scan stopping shows that it found the new monitor. The wake is then picked from the
        // sent broadcasts by its explicit component, and the scan results travel under the
        // platform's EXTRA_LIST_SCAN_RESULT key.
        waitFor(() -> !BleScanner.getInstance().iBeaconScanning);
        Intent wake = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && IBeaconReceiver.class.getName().equals(i.getComponent().getClassName()))
                .findFirst().get();
        ArrayList<ScanResult> found = wake.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        assertEquals(VAN, found.get(0).getDevice().getAddress());
        // Checks that the next started service is BleService, runs it, and waits until it has
        // connected Van.
        startBleService();
        waitFor(() -> BleManager.getInstance().isConnected(VAN));

        // Feedback sent: its log goes up over FTP under the report's name.
        EventBus.getDefault().post(new MsgEvent<>(29, "R7"));
        // The expected name is built from the report id posted with the event and today's date as
        // yyyy-MM-dd.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date());
        File log = web.ftp.received("BM6_ANCEL_R7_" + date + "_Android.txt");
        // waitFor runs the main looper on as real time passes, until the upload has written the
        // file, and fails after a minute.
        waitFor(log::exists);
    }
}
