/*
 * Drives the settings tab of MainActivity under Robolectric with one battery connected. It checks
 * the default units and the signed-out header, then changes the notification frequency, the lower
 * power-alarm threshold, and the power-alarm and GPS switches, checking what each one writes to
 * SPUtils or changes in LocationHelper. It then follows the three link rows to their screens and
 * signs in as a guest from the header. Every step works on the same SettingFragment, so the steps
 * depend on one another's order.
 */
package com.dc.bm6_ancel.mvp.view.setting.fragment;

import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.find;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.signInAsGuest;
import static com.dc.bm6_ancel.FreshApp.startWithBatteries;
import static com.dc.bm6_ancel.FreshApp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.view.setting.activity.AboutActivity;
import com.dc.bm6_ancel.mvp.view.setting.activity.ShareActivity;
import com.dc.bm6_ancel.mvp.view.setting.activity.TripLogActivity;
import com.dc.bm6_ancel.util.alarm.AlarmView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import account.AccountManager;
import app.core.LocationHelper;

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
        MainActivity main = startWithBatteries(true, MAC).get();
        idle(500);
        // Tab 3 is the settings tab, and main.fragments uses the same index, so the cast below
        // relies on the two staying in step.
        main.tabLayout.getTabAt(3).select();
        idle(300);
        SettingFragment f = (SettingFragment) main.fragments.get(3);
        assertEquals("km/h, USD ($)", f.unitMoney.getText().toString());
        // The signed-out row is still visible here, which the guest sign-in at the end of the test
        // clicks.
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
        // Pressing at the x of 6, dragging to the x of 4 and releasing moves the lower thumb. The
        // y of 10 only has to fall inside the view.
        alarm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, alarm.xOf(6), 10, 0));
        alarm.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, alarm.xOf(4), 10, 0));
        alarm.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, alarm.xOf(4), 10, 0));
        assertEquals(4, SPUtils.getInstance().getInt("power_alarm_value1"));
        // The default of 8 means this passes whether the upper threshold was never written or was
        // written as 8; it only fails if the drag moved the upper thumb.
        assertEquals(8, SPUtils.getInstance().getInt("power_alarm_value2", 8));

        // Power alarm off hides its thresholds.
        f.mPowerAlarmSwitch.performClick();
        // The default of true makes the assertion pass only if false was actually stored.
        assertFalse(SPUtils.getInstance().getBoolean("power_alarm_switch", true));
        assertEquals(View.GONE, f.mPowerAlarmFl.getVisibility());

        // GPS off stops the service's location updates (event 34); on starts them again.
        assertTrue(LocationHelper.isActive());
        f.mGpsSwitch.performClick();
        // The pause gives the switch's event time to reach the service before the check.
        idle(100);
        assertFalse(SPUtils.getInstance().getBoolean("gps_switch", true));
        assertFalse(LocationHelper.isActive());
        f.mGpsSwitch.performClick();
        idle(100);
        assertTrue(LocationHelper.isActive());

        // The links.
        int[] rows = {R.id.triplog, R.id.share, R.id.about};
        // The screens are matched to the rows by index.
        Class<?>[] screens = {TripLogActivity.class, ShareActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(f.getView().findViewById(rows[i]));
            started(screens[i]);
        }

        // Signing in as a guest from the header fills it (event 12).
        f.unLoginLl.performClick();
        signInAsGuest(main);
        assertEquals(View.VISIBLE, f.loginLl.getVisibility());
        // The header shows the name of the account's first grant.
        assertEquals(AccountManager.getInstance().getUserInfo().getGrants().get(0).getName(), f.name.getText().toString());
    }
}
