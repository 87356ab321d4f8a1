package com.dc.bm6_ancel.ble;

import static com.dc.bm6_ancel.FreshApp.api;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static com.dc.bm6_ancel.ble.BleServiceTest.BOAT;
import static com.dc.bm6_ancel.ble.BleServiceTest.VAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.mvp.model.ChargeBean;
import com.dc.bm6_ancel.mvp.model.RealTimeBean;
import com.dc.bm6_ancel.mvp.model.ShareData;
import com.dc.bm6_ancel.mvp.model.TravelBean;
import com.dc.bm6_ancel.mvp.model.body.AllDataBody;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.MacBody;
import com.dc.bm6_ancel.mvp.model.body.SerialNoBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.network.ApiService;
import app.trip.ChargeRecordStore;
import app.trip.CrankRecordStore;
import app.trip.HistoryRecordStore;
import app.trip.RealTimeRecordStore;
import app.trip.TripDao;
import stubs.StandIns;
import stubs.device.BatteryMonitorStub;
import stubs.device.BatteryMonitorStub.HistoryPoint;

/**
 * J12: signed in and online, what the two batteries record (live reading, charge and crank tests,
 * history with one trip, device details) reaches the web service and is marked sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BleUploadTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void recordsReachTheServiceAndAreMarkedSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both MACs come from BleServiceTest, so the account that launchAndSignIn creates names
        // exactly the monitors that advertise here.
        StandIns.start(app, VAN, BOAT);
        for (BatteryMonitorStub device : StandIns.devices) {
            // Every monitor gets the same six points with one ENGINE_START and one ENGINE_STOP
            // between them, which is the single trip per battery that the service is later
            // expected to hold.
            device.history.addAll(Arrays.asList(new HistoryPoint(12.6f, 90, 20),
                    new HistoryPoint(12.5f, 88, 21, HistoryPoint.ENGINE_START, 0, 0),
                    new HistoryPoint(14.2f, 90, 24), new HistoryPoint(14.3f, 92, 26),
                    new HistoryPoint(12.8f, 93, 25, HistoryPoint.ENGINE_STOP, 3, 1),
                    new HistoryPoint(12.7f, 93, 24)));
            // Its 10.2 V is the cranking voltage checked on the service below.
            device.crank = new BatteryMonitorStub.CrankResult(1, 10.2f, 800, 2, Arrays.asList(12.6f, 10.2f, 11.8f, 12.4f));
            // Its 14.2 V is the charging loadVolt checked on the service below.
            device.charge = new BatteryMonitorStub.ChargeResult(1, 12.7f, 14.2f, 40);
        }
        // Passing true puts the boat on the four-battery page, so both batteries link without a
        // drawer choice.
        BleServiceTest.launchAndSignIn(app, true);

        // Presence is checked as well as the empty unsent queues, because the queues are also
        // empty before anything has been recorded.
        waitFor(() -> recorded(VAN) && recorded(BOAT)
                && RealTimeRecordStore.getInstance().queryNotUploaded().isEmpty()
                && ChargeRecordStore.getInstance().queryNotUploaded().isEmpty()
                && CrankRecordStore.getInstance().queryNotUploaded().isEmpty()
                && HistoryRecordStore.getInstance().queryNotUploaded().isEmpty()
                && TripDao.getInstance().queryNotUploaded().isEmpty());

        ApiService api = api();
        for (String mac : new String[]{VAN, BOAT}) {
            // The range from 0 to now covers everything recorded, and the MAC loses its colons as
            // in every request body.
            ShareData data = api.getAllData(new BaseBody(new AllDataBody(mac.replace(":", ""), 0, System.currentTimeMillis()))).blockingFirst().getData();
            assertEquals(14.2f, data.getCharging().get(0).loadVolt, 0.001f);
            assertEquals(10.2f, data.getCranking().get(0).voltage, 0.001f);
            assertFalse(data.getHistory().isEmpty());
            List<TravelBean> local = TripDao.getInstance().queryByMacAndDate(mac, System.currentTimeMillis());
            assertEquals(1, data.getTrip().size());
            // The trip the service holds carries the same id as the local one.
            assertEquals(data.getTrip().get(0).getTripId(), local.get(0).getTripId());
            // Index 0 is the van and 1 the boat, in the order given to StandIns.start; getShow
            // returns the last synced live reading.
            assertEquals(StandIns.devices.get(mac.equals(VAN) ? 0 : 1).voltage,
                    api.getShow(new BaseBody(new MacBody(mac.replace(":", "")))).blockingFirst().getData().getSync().getReal().volt, 0.001f);
            assertEquals("B", api.getDeviceInfo(new BaseBody(new SerialNoBody(mac.replace(":", "")))).blockingFirst().getData().getFirmwareType());
        }
        // The local live reading is flagged as uploaded, not only present on the service.
        assertTrue(RealTimeRecordStore.getInstance().getRealTimeBean(VAN).isUpload());
    }

    /** A live reading, both tests and the trip of its history are in the local stores. */
    static boolean recorded(String mac) {
        return RealTimeRecordStore.getInstance().getRealTimeBean(mac) != null
                && ChargeRecordStore.getInstance().find(mac) != null && CrankRecordStore.getInstance().find(mac) != null
                && !TripDao.getInstance().queryByMacAndDate(mac, System.currentTimeMillis()).isEmpty();
    }

    /**
     * Records left unsent go up when the network comes back, not while it is down; those of a
     * battery the user no longer has are dropped instead.
     */
    @Test
    public void unsentRecordsGoUpWhenTheNetworkReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No monitors are started, so every record in the stores comes from this test.
        StandIns.start(app);
        BleServiceTest.launchAndSignIn(app, false);
        // Rounds down to whole seconds, e.g. 5_432_987 ms becomes 5_432_000 ms.
        long now = 1000 * (System.currentTimeMillis() / 1000);
        RealTimeBean reading = new RealTimeBean();
        reading.mac = VAN;
        reading.volt = 12.3f;
        reading.testTime = now;
        RealTimeRecordStore.getInstance().save(reading);
        // The second MAC is not on the account; its charge record is the one expected to be
        // dropped.
        for (String mac : new String[]{VAN, "C4:B1:38:00:00:01"}) {
            ChargeBean charge = new ChargeBean();
            charge.mac = mac;
            charge.testTimestamp = now;
            charge.loadVolt = 14.1f;
            ChargeRecordStore.getInstance().save(charge);
        }
        TravelBean trip = new TravelBean();
        trip.setMac(VAN);
        // The trip runs from ten minutes to one minute before now, so it falls on the date that
        // queryByMacAndDate is asked for later.
        trip.setStartTimestamp(now - 600_000);
        trip.setEndTimestamp(now - 60_000);
        TripDao.getInstance().save(trip);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the offline phase.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Long enough for an upload attempt to have happened, had one been made while offline.
        idle(2000);
        // Both charges, including the one for the battery not on the account, are still waiting.
        assertEquals(2, ChargeRecordStore.getInstance().queryNotUploaded().size());
        assertEquals(1, TripDao.getInstance().queryNotUploaded().size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> RealTimeRecordStore.getInstance().queryNotUploaded().isEmpty()
                && ChargeRecordStore.getInstance().queryNotUploaded().isEmpty()
                && TripDao.getInstance().queryNotUploaded().isEmpty());
        // The unlisted battery's charge is deleted locally rather than uploaded.
        assertNull(ChargeRecordStore.getInstance().find("C4:B1:38:00:00:01"));
        ApiService api = api();
        ShareData data = api.getAllData(new BaseBody(new AllDataBody(VAN.replace(":", ""), 0, now))).blockingFirst().getData();
        assertEquals(14.1f, data.getCharging().get(0).loadVolt, 0.001f);
        assertEquals(TripDao.getInstance().queryByMacAndDate(VAN, now).get(0).getTripId(), data.getTrip().get(0).getTripId());
        assertEquals(12.3f, api.getShow(new BaseBody(new MacBody(VAN.replace(":", "")))).blockingFirst().getData().getSync().getReal().volt, 0.001f);
    }
}
