/*
 * Opens BatteryActivity from the second slot of the four-battery page and checks that it hosts a
 * BatteryFragment in R.id.fl showing that slot's battery with live readings. Picking another
 * battery in that fragment's popup list changes only this screen: both slots on the main screen
 * stay connected, and its pager stays where it was. CAR, BOAT and the page, signedInWith and
 * clickRow helpers are shared with BatteryFragmentTest.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.startBleService;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragmentTest.BOAT;
import static com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragmentTest.CAR;
import static com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragmentTest.clickRow;
import static com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragmentTest.page;
import static com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragmentTest.signedInWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragment;
import com.dc.bm6_ancel.mvp.view.battery.frag.BatteryMuchFragment;
import com.dc.bm6_ancel.mvp.view.battery.frag.SuperBatteryFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

/**
 * J8: one battery's dashboard, opened from its slot on the four-battery page, with live readings
 * from two battery monitors.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void showsTheSlotsBatteryAndSwitchesOnlyHere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app, CAR, BOAT);
        // Index 0 is CAR and index 1 is BOAT, in the order given to StandIns.start. Their
        // different SOC values, 77 and 55, later show which battery the page is reading.
        StandIns.devices.get(0).soc = 77;
        StandIns.devices.get(1).soc = 55;
        signedInWith(CAR, "Car", "1", BOAT, "Boat", "2");
        // With is_single false, the battery tab's page is read as BatteryMuchFragment, the slot
        // layout this test opens from.
        SPUtils.getInstance().put("is_single", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BatteryMuchFragment slots = page((SuperBatteryFragment) main.fragments.get(0), BatteryMuchFragment.class);
        startBleService();
        // Each slot's Bluetooth icon is selected while its monitor is connected, so the detail
        // screen opens with live data for both.
        waitFor("both batteries connected", () -> slots.device1Ble.isSelected() && slots.device2Ble.isSelected());

        slots.device_2_info.performClick();
        BatteryActivity detail = open(BatteryActivity.class);
        BatteryFragment page = (BatteryFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fl);
        waitFor("the boat's live reading", () -> page.soc.getText().toString().equals("55%"));
        assertEquals("Boat", page.deviceName.getText().toString());
        // The add button is hidden on this screen.
        assertEquals(View.INVISIBLE, page.deviceAdd.getVisibility());

        // Picking the battery shown changes nothing; picking the car shows it on this screen only.
        page.deviceLl.performClick();
        // Choosing the battery already shown must leave the name as Boat.
        clickRow(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list), BOAT);
        assertEquals("Boat", page.deviceName.getText().toString());
        // Lets the first pick settle before the list is opened again.
        idle();
        page.deviceLl.performClick();
        clickRow(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list), CAR);
        waitFor("the car's live reading", () -> page.soc.getText().toString().equals("77%"));
        assertEquals("Car", page.deviceName.getText().toString());
        assertTrue(slots.device1Ble.isSelected() && slots.device2Ble.isSelected());
        // The main tab's pager is still on item 1, so the switch made here did not reach it.
        assertEquals(1, ((SuperBatteryFragment) main.fragments.get(0)).viewpager2.getCurrentItem());

        idle();
        // The manager button closes only the detail screen; MainActivity stays open beneath it.
        page.manager.performClick();
        assertTrue(detail.isFinishing());
        assertFalse(main.isFinishing());
    }
}
