package com.dc.bm6_ancel.mvp.view.battery.activity;

import static com.dc.bm6_ancel.FreshApp.api;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.pass;
import static com.dc.bm6_ancel.FreshApp.startBleService;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static com.dc.bm6_ancel.mvp.view.battery.activity.ChargeActivityTest.BOAT;
import static com.dc.bm6_ancel.mvp.view.battery.activity.ChargeActivityTest.CAR;
import static com.dc.bm6_ancel.mvp.view.battery.activity.ChargeActivityTest.DAY;
import static com.dc.bm6_ancel.mvp.view.battery.activity.ChargeActivityTest.signedInWithCarAndBoat;
import static com.dc.bm6_ancel.mvp.view.battery.activity.ChargeActivityTest.startApp;
import static com.dc.bm6_ancel.mvp.view.battery.activity.ChargeActivityTest.storedCarAndBoat;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.model.CrankVoltBean;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.CrankBody;
import com.dc.bm6_ancel.mvp.model.body.MacBody;
import com.dc.bm6_ancel.mvp.model.body.UploadCrankBody;
import com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragment;
import com.dc.bm6_ancel.mvp.view.battery.frag.SuperCrankFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.trip.CrankRecordStore;
import stubs.StandIns;
import stubs.device.BatteryMonitorStub;

/**
 * J10: the cranking test pages, opened from the battery tab, for two batteries: the car's monitor
 * reports its last engine start live, the boat's last start only the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CrankActivityTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    static void uploadCrank(String mac, long time, String voltage, String duration, int status, String curve) {
        api().uploadCrankTest(new UploadCrankBody(new CrankBody(mac.replace(":", ""), voltage, duration, time + "", status + ""), curve)).blockingFirst();
    }

    @Test
    public void showsEachBatterysLatestStartWithItsCurve() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app, CAR, BOAT);
        // The car's stub reports a 10.2 V, 850 ms start whose six-point curve has 10.2 as its
        // third value, which is what the later curve assertion checks against.
        StandIns.devices.get(0).crank = new BatteryMonitorStub.CrankResult(1, 10.2f, 850, 3, Arrays.asList(12.5f, 11.0f, 10.2f, 10.8f, 12.0f, 12.6f));
        signedInWithCarAndBoat();
        long now = System.currentTimeMillis();
        // The car's server start is two days old with status 2, so before the live one arrives its
        // page shows crank_weak and a three-point curve; the boat's is one day old with four
        // points.
        uploadCrank(CAR, now - 2 * DAY, "8.5", "1200", 2, "[12.4,8.5,12.1]");
        uploadCrank(BOAT, now - DAY, "9.4", "700", 1, "[12.6,9.4,11.9,12.5]");

        // Page 0 of the tab is the single dashboard; the crank row is clicked only after it has a
        // battery.
        BatteryFragment single = (BatteryFragment) startApp().getChildFragmentManager().getFragments().get(0);
        waitFor("the battery shown", () -> single.currentInfo != null);
        single.getView().findViewById(R.id.crank_rl).performClick();
        CrankActivity screen = open(CrankActivity.class);
        // One page per battery, car first, boat second.
        assertEquals(2, screen.fragments.size());
        SuperCrankFragment carPage = (SuperCrankFragment) screen.fragments.get(0);
        SuperCrankFragment boatPage = (SuperCrankFragment) screen.fragments.get(1);
        waitFor("the car's start from the server", () -> carPage.crankVoltBean != null);
        assertEquals(app.getString(R.string.crank_weak), carPage.status.getText().toString());
        assertEquals(3, carPage.curve.lineData.size());

        // The monitors connect; the car's reports its last engine start (event 9).
        startBleService();
        // Waiting for 850 ms shows the live start replaced the server's 1200 ms one; the status
        // flips to crank_good because the live status is 1.
        waitFor("the car's live start", () -> carPage.crankVoltBean.duration == 850);
        assertEquals(app.getString(R.string.crank_good), carPage.status.getText().toString());
        assertEquals("850ms", carPage.crankTime.getText().toString());
        assertEquals(app.getString(R.string.crank_desc, "10.2", app.getString(R.string.normal_voltage)), carPage.crankVoltage.getText().toString());
        assertEquals(6, carPage.curve.lineData.size());
        assertEquals(10.2f, carPage.curve.lineData.get(2).y, 0.001f);
        // The live start is stored locally at once, but the server copy is polled because it
        // arrives later.
        assertEquals(850, CrankRecordStore.getInstance().find(CAR).duration);
        waitFor("the start on the server", () -> api().getNearCrankTest(new BaseBody(new MacBody(CAR.replace(":", ""))))
                .blockingFirst().getData().duration == 850);

        // Moving to page 1 without animation must also retitle the screen with the boat's name.
        screen.viewpager2.setCurrentItem(1, false);
        assertEquals("Boat", screen.deviceName.getText().toString());
        // The test gives the boat's stub no crank result, so this page can show only the server's
        // 700 ms, four-point start.
        waitFor("the boat's start from the server", () -> boatPage.crankVoltBean != null);
        assertEquals(4, boatPage.curve.lineData.size());
        assertEquals("700ms", boatPage.crankTime.getText().toString());

        boatPage.getView().findViewById(R.id.help).performClick();
        open(CrankDesActivity.class);
    }

    @Test
    public void pageKeepsTheNewerStartAndBandsByType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No monitor stubs are started, so nothing live competes with the server and cached
        // starts.
        StandIns.start(app);
        signedInWithCarAndBoat();
        long now = System.currentTimeMillis();
        // The server start is two days old and the cached one one day old, so the cached 1500 ms
        // start is the newer one.
        uploadCrank(CAR, now - 2 * DAY, "11.0", "600", 1, "[12.4,11.0]");
        CrankVoltBean cached = new CrankVoltBean();
        cached.mac = CAR;
        cached.testTimestamp = now - DAY;
        cached.voltage = 9.5f;
        cached.duration = 1500;
        cached.status = 2;
        CrankRecordStore.getInstance().save(cached);
        storedCarAndBoat();

        // Building the activity directly skips the battery tab, so storedCarAndBoat must run
        // first.
        CrankActivity screen = Robolectric.buildActivity(CrankActivity.class).setup().get();
        SuperCrankFragment carPage = (SuperCrankFragment) screen.fragments.get(0);
        SuperCrankFragment boatPage = (SuperCrankFragment) screen.fragments.get(1);
        // The pause lets the server's older start come back before asserting that the cached one
        // was kept.
        pass(1000);
        // Car (type 1): the cached start is newer than the server's and stays; 9.5 V is below 9.6.
        assertEquals(1500, carPage.crankVoltBean.duration);
        assertEquals(app.getString(R.string.crank_weak), carPage.status.getText().toString());
        assertEquals(app.getString(R.string.crank_desc, "9.5", app.getString(R.string.low_voltage)), carPage.crankVoltage.getText().toString());
        // The cached bean was given no curve, so the chart is empty.
        assertEquals(0, carPage.curve.lineData.size());

        // Boat (type 2): 9.5 V is above 8.0 and normal, 14 V is high; another battery's start is ignored.
        CrankVoltBean boat = new CrankVoltBean();
        // The same bean is posted twice, changed in between, and each post must be reflected on
        // the boat page right away.
        boat.mac = BOAT;
        boat.voltage = 9.5f;
        boat.status = 1;
        EventBus.getDefault().post(new MsgEvent<>(BOAT, 9, boat));
        assertEquals(app.getString(R.string.crank_desc, "9.5", app.getString(R.string.normal_voltage)), boatPage.crankVoltage.getText().toString());
        boat.voltage = 14.0f;
        EventBus.getDefault().post(new MsgEvent<>(BOAT, 9, boat));
        assertEquals(app.getString(R.string.crank_desc, "14.0", app.getString(R.string.high_voltage)), boatPage.crankVoltage.getText().toString());
        // The car page still holds 1500 ms, so both boat events went only to the page with the
        // matching mac.
        assertEquals(1500, carPage.crankVoltBean.duration);
    }
}
