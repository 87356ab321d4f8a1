package com.dc.bm6_ancel.mvp.view.setting.activity;

import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.pass;
import static com.dc.bm6_ancel.FreshApp.recordEvents;
import static com.dc.bm6_ancel.FreshApp.startWithBatteries;
import static com.dc.bm6_ancel.FreshApp.toast;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.VersionBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.Random;

import app.trip.BatteryRepository;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import store.VersionStore;
import stubs.StandIns;
import stubs.device.BatteryMonitorStub;
import stubs.web.WebServiceStub;

/**
 * J20: a battery monitor on firmware 1.7, firmware 1.8 on the server; the app's prompt leads to the
 * upgrade screen, which downloads it and sends it to the monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeSingleActivityTest {
    static final String MAC = "A4:C1:38:0B:2F:31";
    static final String BOAT = "A4:C1:38:5E:90:32";
    static final long FIVE_DAYS = 5 * 24 * 3600_000L;

    @Rule
    public FreshApp fresh = new FreshApp();

    @After
    public void withdraw() {
        WebServiceStub.start().withdrawFirmware();
        RxJavaPlugins.reset();
    }

    @Test
    public void upgradeFromThePrompt() throws Exception {
        byte[] image = new byte[9000];
        new Random(7).nextBytes(image);
        WebServiceStub.start().publishFirmware("bm6intact", "B", "1.8", "bin", "Faster start", image);
        MainActivity main = startWithBatteries(true, MAC).get();
        BatteryMonitorStub device = StandIns.devices.get(0);

        // The version the monitor reported is checked with the server: the prompt offers 1.8.
        waitFor(() -> main.upgradeDialog != null && main.upgradeDialog.isShowing());
        assertEquals("V1.8", main.versionText.getText().toString());
        main.upgradeDialog.findViewById(R.id.confirm_btn).performClick();
        UpgradeSingleActivity screen = open(UpgradeSingleActivity.class);
        waitFor(() -> "V 1.8".equals(screen.mNewVersion.getText().toString()));
        assertEquals("Version: 1.7", screen.mNewLastVersion.getText().toString());

        screen.mProgressBar.performClick();
        waitFor(() -> screen.upgrading);
        // A second start while it runs is ignored; touches and back are refused.
        Object sender = screen.upgrader.otaSender;
        Thread.sleep(250);
        screen.mProgressBar.performClick();
        assertSame(sender, screen.upgrader.otaSender);
        screen.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("Upgrading, please wait", toast());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        waitFor(() -> !screen.upgrading);
        assertArrayEquals(image, device.firmware);
        assertEquals(1.8f, VersionStore.getInstance().getVersion(MAC).getVersion(), 0);
        assertEquals("Version: 1.8", screen.mLastVersion.getText().toString());
        assertEquals(100, screen.mProgressBar.getProgress());
    }

    /** The monitor goes off while the firmware is downloading: the download stops, and its loading. */
    @Test
    public void linkLostWhileDownloading() throws Exception {
        WebServiceStub.start().publishFirmware("bm6intact", "B", "1.8", "bin", "", new byte[64]);
        MainActivity main = startWithBatteries(true, MAC).get();
        waitFor(() -> main.upgradeDialog != null && main.upgradeDialog.isShowing());
        main.upgradeDialog.findViewById(R.id.confirm_btn).performClick();
        UpgradeSingleActivity screen = open(UpgradeSingleActivity.class);
        waitFor(() -> "V 1.8".equals(screen.mNewVersion.getText().toString()));

        // The download waits on a clock of the test's, so the link drops while it runs.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        screen.mProgressBar.performClick();
        assertTrue(screen.loadingDialog.isShowing());
        StandIns.devices.get(0).stop();
        waitFor(() -> !screen.mUpgrade.isEnabled());
        RxJavaPlugins.reset();
        io.triggerActions();
        idle();
        assertFalse(screen.loadingDialog.isShowing());
        assertFalse(screen.upgrading);
    }

    /** "Later" keeps the prompt away for 5 days; with the home screen gone it is a notification. */
    @Test
    public void promptAtMostEveryFiveDays() throws Exception {
        WebServiceStub.start().publishFirmware("bm6intact", "B", "1.8", "bin", "", new byte[64]);
        ActivityController<MainActivity> controller = startWithBatteries(true, MAC);
        MainActivity main = controller.get();
        waitFor(() -> main.upgradeDialog != null && main.upgradeDialog.isShowing());
        main.upgradeDialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(main.upgradeDialog.isShowing());
        long later = SPUtils.getInstance().getLong("fire_gradle_time");
        assertTrue(System.currentTimeMillis() - later < 60_000);

        // The monitor reports its version again (it does on each connection): no prompt yet.
        reportVersion();
        pass(2000);
        assertFalse(main.upgradeDialog.isShowing());
        SPUtils.getInstance().put("fire_gradle_time", System.currentTimeMillis() - FIVE_DAYS - 60_000);
        reportVersion();
        waitFor(() -> main.upgradeDialog.isShowing());

        // Several batteries shown and the home screen closed: a notification opens the list screen.
        SPUtils.getInstance().put("is_single", false);
        SPUtils.getInstance().put("fire_gradle_time", 0L);
        controller.pause().stop().destroy();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        reportVersion();
        waitFor(() -> shadowOf(nm).getNotification(101) != null);
        Notification notification = shadowOf(nm).getNotification(101);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UpgradeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(MAC, opens.getStringExtra("mac"));
        assertEquals("Van: firmware V1.8 is available", shadowOf(notification).getContentText().toString());

        // Then a second battery's prompt: it opens the upgrade for that battery.
        BatteryInfo boat = new BatteryInfo(BOAT);
        boat.setDeviceName("Boat");
        BatteryRepository.getInstance().save(boat);
        VersionBean version = VersionStore.getInstance().getVersion(MAC);
        version.setMac(BOAT);
        EventBus.getDefault().post(new MsgEvent<>(BOAT, 7, version));
        waitFor(() -> "Boat: firmware V1.8 is available".equals(shadowOf(shadowOf(nm).getNotification(101)).getContentText().toString()));
        assertEquals(BOAT, shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent().getStringExtra("mac"));
    }

    /**
     * An old-protocol monitor (TI OAD on ffc0), upgraded from the settings row with a local .hex;
     * the user's own check says when there is nothing newer or no version known.
     */
    @Test
    public void userCheckAndLocalHexOnTheOldProtocol() throws Exception {
        List<MsgEvent<?>> events = recordEvents();
        MainActivity main = startWithBatteries(false, MAC).get();
        BatteryMonitorStub device = StandIns.devices.get(0);
        // On connecting, the app asks the monitor for its image header 2 and 2.5 s after each
        // answer to its genuine check (passed, then the register's refusal) and stores each
        // report: all four are in before the upgrade, which a late one would undo.
        waitFor(() -> events.stream().filter(e -> e.type == 7).count() == 4);
        assertEquals("batterymonitor6", VersionStore.getInstance().getVersion(MAC).getpType());

        main.tabLayout.getTabAt(3).select();
        idle(300);
        main.fragments.get(3).getView().findViewById(R.id.upgrade).performClick();
        UpgradeSingleActivity screen = open(UpgradeSingleActivity.class);
        assertEquals("Version: 1.7", screen.mLastVersion.getText().toString());
        screen.getRightText().performClick();
        assertTrue(screen.loadingDialog.isShowing());
        waitFor(() -> "Up to date".equals(toast()));
        assertFalse(screen.loadingDialog.isShowing());

        // 1.8 offered as a hex file, which is also kept on the phone.
        byte[] image = new byte[1024];
        new Random(3).nextBytes(image);
        image[6] = (byte) (image.length / 4);
        image[7] = (byte) (image.length / 4 >> 8);
        String hex = hex(image);
        File local = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Update/BM6-V1.8.hex");
        assertTrue(FileIOUtils.writeFileFromString(local, hex));
        WebServiceStub.start().publishFirmware("batterymonitor6", "B", "1.8", "hex", "", hex.getBytes());
        idle(1000);
        screen.getRightText().performClick();
        waitFor(() -> "V 1.8".equals(screen.mNewVersion.getText().toString()));
        assertTrue(screen.V18.isEnabled());
        assertFalse(screen.V17.isEnabled());

        screen.V18.performClick();
        screen.mProgressBar.performClick();
        waitFor(() -> device.firmware != null && !screen.upgrading);
        assertArrayEquals(image, device.firmware);
        assertEquals(1.8f, VersionStore.getInstance().getVersion(MAC).getVersion(), 0);
        assertEquals('B', (char) VersionStore.getInstance().getVersion(MAC).getFlag());

        VersionStore.getInstance().deleteByMac(MAC);
        idle(1000);
        screen.getRightText().performClick();
        waitFor(() -> "The battery is not connected".equals(toast()));
    }

    static void reportVersion() {
        EventBus.getDefault().post(new MsgEvent<>(MAC, 7, VersionStore.getInstance().getVersion(MAC)));
    }

    /** Intel HEX: 16-byte data records from address 0, then the end record. */
    static String hex(byte[] image) {
        StringBuilder out = new StringBuilder();
        for (int at = 0; at < image.length; at += 16) {
            int n = Math.min(16, image.length - at);
            int sum = n + (at >> 8) + (at & 0xFF);
            out.append(String.format(":%02X%04X00", n, at));
            for (int i = at; i < at + n; i++) {
                out.append(String.format("%02X", image[i] & 0xFF));
                sum += image[i] & 0xFF;
            }
            out.append(String.format("%02X%n", -sum & 0xFF));
        }
        return out.append(":00000001FF\n").toString();
    }
}
