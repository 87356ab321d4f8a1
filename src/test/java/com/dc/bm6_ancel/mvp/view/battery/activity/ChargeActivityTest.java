/*
 * Tests ChargeActivity, a pager with one SuperChargeFragment per battery (two here), whose title
 * shows the current battery's name. A page shows the newer of the ChargeRecordStore entry and the
 * server's latest upload, and any result the connected monitor reports (event 8) for its own
 * address replaces it. A retest needs the Bluetooth link and a real-time status of 2 before
 * StepActivity opens; the step screen finishes on the next result, which is then uploaded. The
 * static helpers set up the server account, the local store and the launch, which the tests call
 * before opening the screen.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import static com.dc.bm6_ancel.FreshApp.api;
import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.pass;
import static com.dc.bm6_ancel.FreshApp.row;
import static com.dc.bm6_ancel.FreshApp.signedInGuest;
import static com.dc.bm6_ancel.FreshApp.startBleService;
import static com.dc.bm6_ancel.FreshApp.started;
import static com.dc.bm6_ancel.FreshApp.toast;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.ChargeBean;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.body.AddBody;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.ChargeBody;
import com.dc.bm6_ancel.mvp.model.body.MacBody;
import com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragment;
import com.dc.bm6_ancel.mvp.view.battery.frag.SuperBatteryFragment;
import com.dc.bm6_ancel.mvp.view.battery.frag.SuperChargeFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.trip.BatteryRepository;
import app.trip.ChargeRecordStore;
import ble.ota.BleManager;
import stubs.StandIns;
import stubs.device.BatteryMonitorStub;

/**
 * J9: the charging-system test pages, opened from the battery tab, for two batteries: one whose
 * monitor reports its test live, one whose last test only the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
    static final String CAR = "A4:C1:38:0B:2F:21";
    static final String BOAT = "A4:C1:38:5E:90:07";
    /**
     * One day in milliseconds, 86,400,000. The L literal makes the product long, so now - 2 * DAY
     * cannot overflow int.
     */
    static final long DAY = 24 * 3600_000L;

    @Rule
    public FreshApp fresh = new FreshApp();

    /** A new guest with the car (type 1, slot 1) and the boat (type 2, slot 2) bound on the server. */
    static void signedInWithCarAndBoat() {
        // Addresses are sent without colons; type 1 with slot "1" for the car and type 2 with slot
        // "2" for the boat. The boat goes through api() after signedInGuest, so both end up on the
        // same guest account.
        signedInGuest().addDevice(new BaseBody(new AddBody(CAR.replace(":", ""), "Car", 1, 0, 0, "", "0", "0", "1.7", "", "1"))).blockingFirst();
        api().addDevice(new BaseBody(new AddBody(BOAT.replace(":", ""), "Boat", 2, 0, 0, "", "0", "0", "1.7", "", "2"))).blockingFirst();
    }

    /** The car (type 1) and the boat (type 2) in the local store. */
    static void storedCarAndBoat() {
        for (String mac : new String[]{CAR, BOAT}) {
            BatteryInfo battery = new BatteryInfo(mac);
            // The car is stored as type 1 and the boat as type 2; the type decides the voltage
            // bands the second test checks.
            battery.setType(mac.equals(CAR) ? 1 : 2);
            BatteryRepository.getInstance().save(battery);
        }
    }

    /** The launcher screen; returns the battery tab once its pages are there. */
    static SuperBatteryFragment startApp() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SuperBatteryFragment tab = (SuperBatteryFragment) main.fragments.get(0);
        // Two child fragments means the battery tab's pages exist, so get(0) below is safe.
        waitFor("the battery pages", () -> tab.getChildFragmentManager().getFragments().size() == 2);
        return tab;
    }

    static boolean connected(String mac) {
        // getConnection can return null for an address with no link, so it is checked before
        // isConnected.
        return BleManager.getInstance().getConnection(mac) != null && BleManager.getInstance().getConnection(mac).isConnected();
    }

    static void uploadCharge(String mac, long time, float load, float noLoad, float ripple, int status) {
        // Blocks on the upload so the server holds the test before any screen asks for it.
        api().uploadChargeTest(new BaseBody(new ChargeBody(mac.replace(":", ""), time, load, noLoad, ripple, status))).blockingFirst();
    }

    @Test
    public void showsEachBatterysLatestTestAndRetestsThroughTheSteps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app, CAR, BOAT);
        BatteryMonitorStub car = StandIns.devices.get(0);
        // The car's result is set before the monitors connect, so it is reported as soon as
        // startBleService links them: status 1, 14.2 V idle, 13.95 V loaded, 40 mV ripple.
        car.charge = new BatteryMonitorStub.ChargeResult(1, 14.2f, 13.95f, 40);
        signedInWithCarAndBoat();
        long now = System.currentTimeMillis();
        // Server history: the car's test is two days old with status 3, the boat's one day old
        // with status 2. Before any link, the car's page shows R.string.suspend.
        uploadCharge(CAR, now - 2 * DAY, 12.8f, 12.9f, 210, 3);
        uploadCharge(BOAT, now - DAY, 13.1f, 13.2f, 120, 2);

        SuperBatteryFragment tab = startApp();
        BatteryFragment single = (BatteryFragment) tab.getChildFragmentManager().getFragments().get(0);
        waitFor("the battery shown", () -> single.currentInfo != null);
        single.getView().findViewById(R.id.charge_rl).performClick();
        ChargeActivity screen = open(ChargeActivity.class);
        assertEquals(2, screen.fragments.size());
        assertEquals(View.VISIBLE, screen.group.getVisibility());
        assertEquals("Car", screen.deviceName.getText().toString());
        SuperChargeFragment carPage = (SuperChargeFragment) screen.fragments.get(0);
        SuperChargeFragment boatPage = (SuperChargeFragment) screen.fragments.get(1);
        waitFor("the car's test from the server", () -> carPage.chargeBean != null);
        assertEquals(app.getString(R.string.suspend), carPage.status.getText().toString());

        // The monitors connect; the car's reports its test (event 8).
        startBleService();
        waitFor("the car's live test", () -> app.getString(R.string.good_health).equals(carPage.status.getText().toString()));
        assertEquals(app.getString(R.string.load_str, "13.95", app.getString(R.string.normal_voltage)), carPage.chargeLoad.getText().toString());
        // The live result is also written to ChargeRecordStore, not only shown on the page.
        assertEquals(13.95f, ChargeRecordStore.getInstance().find(CAR).loadVolt, 0.001f);

        // The device list in the title switches to the boat's page.
        screen.deviceLl.performClick();
        RecyclerView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
        // Row 1 of the popup list is the boat, and picking it moves the pager to page 1.
        click(row(list, 1));
        assertEquals(1, screen.viewpager2.getCurrentItem());
        assertEquals("Boat", screen.deviceName.getText().toString());
        waitFor("the boat's test from the server", () -> boatPage.chargeBean != null);
        assertEquals(app.getString(R.string.discharge), boatPage.status.getText().toString());

        // Retest while the engine is off: the page asks to start it first and stays.
        waitFor("both connected with live readings", () -> connected(CAR) && connected(BOAT)
                && BleManager.getInstance().getConnection(CAR).getDataOperation().getCurrentRealTime() != null);
        click(carPage.reloadTest);
        assertEquals(app.getString(R.string.test_later), toast());
        // While the car's status is not 2, retest only shows the toast and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Engine running: retest opens the steps, which close when the monitor reports the result.
        car.status = 2;
        // Setting the monitor's status is not enough; the test waits until the connection's
        // real-time reading reports it.
        waitFor("the engine running", () -> BleManager.getInstance().getConnection(CAR).getDataOperation().getCurrentRealTime().status == 2);
        carPage.reloadTest.performClick();
        Intent steps = started(StepActivity.class);
        assertEquals(CAR, steps.getStringExtra("mac"));
        StepActivity stepActivity = Robolectric.buildActivity(StepActivity.class, steps).setup().get();
        // The monitor's result: status 1, 14.30 V idle, 14.18 V loaded, 34 mV ripple.
        car.charge = new BatteryMonitorStub.ChargeResult(1, 14.30f, 14.18f, 34);
        waitFor("the retest result", () -> stepActivity.isFinishing());
        assertEquals(app.getString(R.string.load_str, "14.18", app.getString(R.string.normal_voltage)), carPage.chargeLoad.getText().toString());
        // The retest result also goes to the server: the test polls getNearChargeTest until its
        // load voltage matches 14.18.
        waitFor("the result on the server", () -> api().getNearChargeTest(new BaseBody(new MacBody(CAR.replace(":", ""))))
                .blockingFirst().getData().loadVolt == 14.18f);

        carPage.getView().findViewById(R.id.help).performClick();
        open(ChargeDesActivity.class);
    }

    @Test
    public void pageKeepsTheNewerTestBandsByTypeAndRefusesRetestWithoutLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started with no monitor addresses, so no link exists and the retest must be refused.
        StandIns.start(app);
        signedInWithCarAndBoat();
        long now = System.currentTimeMillis();
        uploadCharge(CAR, now - 2 * DAY, 12.8f, 12.9f, 210, 3);
        // The boat's server test is a day old, with status 1, 14.7 V loaded, 13.2 V idle and 200
        // ripple. That is newer than the boat's three-day-old cache below.
        uploadCharge(BOAT, now - DAY, 14.7f, 13.2f, 200, 1);
        ChargeBean cachedCar = new ChargeBean();
        cachedCar.mac = CAR;
        // The car's cached test is a day old, newer than its two-day-old server upload, so the
        // cache must win.
        cachedCar.testTimestamp = now - DAY;
        cachedCar.loadVolt = 14.0f;
        cachedCar.noloadVolt = 14.1f;
        cachedCar.status = 1;
        ChargeRecordStore.getInstance().save(cachedCar);
        ChargeBean cachedBoat = new ChargeBean();
        cachedBoat.mac = BOAT;
        cachedBoat.testTimestamp = now - 3 * DAY;
        cachedBoat.status = 2;
        ChargeRecordStore.getInstance().save(cachedBoat);
        storedCarAndBoat();

        ChargeActivity screen = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        SuperChargeFragment carPage = (SuperChargeFragment) screen.fragments.get(0);
        SuperChargeFragment boatPage = (SuperChargeFragment) screen.fragments.get(1);
        // Moving to the boat's page without animation; the wait then sees status 1 replace the
        // cached status 2.
        screen.viewpager2.setCurrentItem(1, false);
        waitFor("the boat's newer server test", () -> boatPage.chargeBean != null && boatPage.chargeBean.status == 1);
        // Car: the cached test is newer than the server's and stays.
        pass(1000);
        assertEquals(14.0f, carPage.chargeBean.loadVolt, 0f);
        assertEquals(now - DAY, ChargeRecordStore.getInstance().find(CAR).testTimestamp);
        // Boat: the server's test replaces the older cache and is stored as already sent.
        ChargeBean stored = ChargeRecordStore.getInstance().find(BOAT);
        assertEquals(now - DAY, stored.testTimestamp);
        // The server's test is stored marked as uploaded.
        assertTrue(stored.isUpLoaded);
        // Type 2 bounds: 13.2 V idle is normal (low for type 1), 14.7 V loaded is high, ripple 200 is high.
        String normal = app.getString(R.string.normal_voltage), high = app.getString(R.string.high_voltage);
        assertEquals(app.getString(R.string.no_load_desc, "13.2", normal), boatPage.chargeNoload.getText().toString());
        assertEquals(app.getString(R.string.load_str, "14.7", high), boatPage.chargeLoad.getText().toString());
        // The same ripple of 200 and the voltages are judged by the boat's type 2 bands; the
        // comment above notes that 13.2 V idle would be low for type 1.
        assertEquals(app.getString(R.string.ripple_str, 200, high), boatPage.chargeRipple.getText().toString());

        // Another battery's result leaves the page alone; without a link there is no retest.
        ChargeBean other = new ChargeBean();
        other.mac = BOAT;
        other.status = 3;
        // A result posted under BOAT's address, with status 3, must leave the car's page on
        // good_health from its cached status 1.
        EventBus.getDefault().post(new MsgEvent<>(BOAT, 8, other));
        assertEquals(app.getString(R.string.good_health), carPage.status.getText().toString());
        click(carPage.reloadTest);
        // With no connection, retest shows conn_lose and starts no activity.
        assertEquals(app.getString(R.string.conn_lose), toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
