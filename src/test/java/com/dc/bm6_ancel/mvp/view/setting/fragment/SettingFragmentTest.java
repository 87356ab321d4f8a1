package com.dc.bm6_ancel.mvp.view.setting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.ble.BleService;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.view.setting.activity.AboutActivity;
import com.dc.bm6_ancel.mvp.view.setting.activity.ShareActivity;
import com.dc.bm6_ancel.mvp.view.setting.activity.TripLogActivity;
import com.dc.bm6_ancel.util.alarm.AlarmView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import app.core.LocationHelper;
import app.trip.BatteryRepository;
import ble.ota.BleManager;
import stubs.StandIns;

/**
 * J15: the settings tab of the running app, with one battery connected through BleService.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    static final String MAC = "A4:C1:38:0B:2F:21";

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void settingsTabChangesAndLinks() throws Exception {
        MainActivity main = startWithBattery(MAC);
        main.tabLayout.getTabAt(3).select();
        idle(300);
        SettingFragment f = (SettingFragment) main.fragments.get(3);
        assertEquals("km/h, USD ($)", f.unitMoney.getText().toString());
        assertEquals(View.VISIBLE, f.unLoginLl.getVisibility());

        // Daily notifications every 2 hours, through the picker.
        f.getView().findViewById(R.id.daily_notify_ll).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class, null)).setValue(1);
        find(picker.getWindow().getDecorView(), Button.class, f.getString(R.string.determine)).performClick();
        assertEquals(1, SPUtils.getInstance().getInt("daily_notify_frequency"));
        assertEquals("Every 2 hours", f.mDailyNotifyText.getText().toString());

        // The lower power-alarm threshold dragged from 6 down to 4.
        AlarmView alarm = f.mAlarmView;
        alarm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, alarm.xOf(6), 10, 0));
        alarm.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, alarm.xOf(4), 10, 0));
        alarm.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, alarm.xOf(4), 10, 0));
        assertEquals(4, SPUtils.getInstance().getInt("power_alarm_value1"));
        assertEquals(8, SPUtils.getInstance().getInt("power_alarm_value2", 8));

        // Power alarm off hides its thresholds.
        f.mPowerAlarmSwitch.performClick();
        assertFalse(SPUtils.getInstance().getBoolean("power_alarm_switch", true));
        assertEquals(View.GONE, f.mPowerAlarmFl.getVisibility());

        // GPS off stops the service's location updates (event 34); on starts them again.
        assertTrue(LocationHelper.isActive());
        f.mGpsSwitch.performClick();
        idle(100);
        assertFalse(SPUtils.getInstance().getBoolean("gps_switch", true));
        assertFalse(LocationHelper.isActive());
        f.mGpsSwitch.performClick();
        idle(100);
        assertTrue(LocationHelper.isActive());

        // The links.
        int[] rows = {R.id.triplog, R.id.share, R.id.about};
        Class<?>[] screens = {TripLogActivity.class, ShareActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            f.getView().findViewById(rows[i]).performClick();
            idle(10);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Signing in as a guest from the header fills it (event 12).
        f.unLoginLl.performClick();
        signInAsGuest(main);
        assertEquals(View.VISIBLE, f.loginLl.getVisibility());
        assertEquals(AccountManager.getInstance().getUserInfo().getGrants().get(0).getName(), f.name.getText().toString());
    }

    /**
     * The app started from its launcher with one stored battery, which BleService connects.
     */
    public static MainActivity startWithBattery(String mac) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app, mac);
        BatteryInfo battery = new BatteryInfo(mac);
        battery.setSeq(1);
        battery.setDeviceName("Van");
        BatteryRepository.getInstance().save(battery);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        Robolectric.buildService(BleService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> BleManager.getInstance().getConnectedCount() == 1);
        idle(500);
        return main;
    }

    /** The login dialog's guest sign-in, through the privacy sheet. */
    public static void signInAsGuest(MainActivity main) throws InterruptedException {
        main.loginDialog.findViewById(R.id.login_in).performClick();
        main.privacyDialog.findViewById(R.id.check_box).performClick();
        main.privacyDialog.findViewById(R.id.account_login).performClick();
        waitFor(() -> AccountManager.getInstance().getUserInfo() != null);
        idle(100);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
            Thread.sleep(20);
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The text of the latest toast (ToastUtils draws it in its own view). */
    public static String toast() {
        idle(10);
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        View text = toast == null || toast.getView() == null ? null : find(toast.getView(), android.widget.TextView.class, null);
        return text == null ? null : ((android.widget.TextView) text).getText().toString();
    }

    /** The first view of the class (and text, when given) under root. */
    public static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((android.widget.TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
