package com.dc.bm6_ancel.mvp.view.trip.frag;

import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.signedInGuest;
import static com.dc.bm6_ancel.FreshApp.startBleService;
import static com.dc.bm6_ancel.FreshApp.toast;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.GPSBean;
import com.dc.bm6_ancel.mvp.model.TravelBean;
import com.dc.bm6_ancel.mvp.model.body.AddBody;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.TripBody;
import com.dc.bm6_ancel.mvp.model.body.TripIdBody;
import com.dc.bm6_ancel.mvp.model.body.UploadTripBody;
import com.dc.bm6_ancel.mvp.view.trip.activity.TripDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import app.network.ApiService;
import app.trip.GpsRecordStore;
import app.trip.TripDao;
import stubs.StandIns;
import stubs.device.BatteryMonitorStub.HistoryPoint;

/**
 * Trips: the monitor's history (engine on/off points) and the phone's GPS points become trips,
 * uploaded; the trip tab lists them for the year chosen, with counts per type; one is edited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class TripFragmentTest {
    static final String MAC = "A4:C1:38:0B:2F:21";

    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Lists every trip of the battery with the given type over the whole time range. The tests use
     * type 0 for unclassified and type 1 for personal.
     */
    static List<TravelBean> trips(int type) {
        return TripDao.getInstance().queryByRangeAndType(MAC, 0, Long.MAX_VALUE, type);
    }

    /** The state the sign-in and add-battery jobs leave: a new guest with the battery "Car" (8 l/100 km, 1.6 a litre). */
    static ApiService signInWithBattery() {
        ApiService api = signedInGuest();
        // The device id is the MAC without colons. "8" and "1.6" are the consumption and the price
        // that the fee below is worked from.
        api.addDevice(new BaseBody(new AddBody(MAC.replace(":", ""), "Car", 1, 0, 0, "[]", "8", "1.6", "", "", "1"))).blockingFirst();
        return api;
    }

    @Test
    public void tripsFromHistoryListedAndEdited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app, MAC);
        // one point every 2 minutes, the newest last: the engine ran 20 to 4 minutes ago and the
        // same a day earlier
        for (int i = 739; i >= 0; i--) {
            // Index i counts points back from the newest, 2 minutes apart. Today's run starts at
            // i=10 (20 minutes ago) and stops at i=2 (4 minutes ago), so it lasts 8 points, or 16
            // minutes. The points at 730 and 722 are the same run 720 points, or 24 hours,
            // earlier.
            int state = i == 10 || i == 730 ? HistoryPoint.ENGINE_START : i == 2 || i == 722 ? HistoryPoint.ENGINE_STOP : HistoryPoint.PLAIN;
            // Only the stop point of today's run carries 3, which the trip reports as its hard
            // accelerations.
            StandIns.devices.get(0).history.add(new HistoryPoint(12.5f, 80, 20, state, i == 2 ? 3 : 0, i == 2 ? 1 : 0));
        }
        // the phone's GPS fixes during today's drive
        long now = System.currentTimeMillis() / 1000;
        for (int k = 0; k < 5; k++) {
            // The fixes fall 900 to 420 seconds ago, inside today's run. Each one steps 0.01
            // degrees north and east, about 1.40 km at this latitude, so 4 steps give the 5.6 km
            // asserted below.
            GpsRecordStore.getInstance().insert(new GPSBean("[\"" + MAC + "\"]", now - 900 + k * 120, 39.90 + k * 0.01, 116.40 + k * 0.01, 40));
        }
        ApiService api = signInWithBattery();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        startBleService();
        main.tabLayout.getTabAt(2).select();
        TripFragment trip = (TripFragment) main.fragments.get(2);
        // Both trips must be both built and uploaded before anything is read.
        waitFor(() -> trips(0).size() == 2 && TripDao.getInstance().queryNotUploaded().isEmpty());
        // Index 0 is today's trip, so the list runs newest first.
        TravelBean today = trips(0).get(0);
        assertEquals(5.6f, today.getMileage(), 0.05f);
        // 5.6 km at 8 l/100 km is 0.448 l; at 1.6 that costs 0.7168, which only meets the 0.001
        // tolerance once it is rounded to 0.7.
        assertEquals(0.7f, today.getFuelFee(), 0.001f); // 1.6 per litre, 8 litres per 100 km
        assertEquals(3, today.getSpeedUp());
        assertEquals(16 * 60 * 1000, today.getEndTimestamp() - today.getStartTimestamp());
        assertEquals(24 * 3600 * 1000, today.getStartTimestamp() - trips(0).get(1).getStartTimestamp());
        assertEquals("Car", trip.deviceName.getText().toString());

        // the year of today's trip, chosen in the date dialog, which marks the months with trips
        trip.timeData.performClick();
        waitFor(() -> !trip.datePickerDialog.markedMonths.isEmpty());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(today.getStartTimestamp());
        // When today's trip started in the year before the one the dialog shows, the dialog steps
        // back a year and waits for the months to be marked again.
        if (trip.datePickerDialog.shownYear != start.get(Calendar.YEAR)) {
            trip.datePickerDialog.findViewById(R.id.select_prev).performClick();
            waitFor(() -> !trip.datePickerDialog.markedMonths.isEmpty());
        }
        assertTrue(trip.datePickerDialog.markedMonths.contains(start.get(Calendar.MONTH)));
        trip.datePickerDialog.wholeYearView.performClick();
        trip.datePickerDialog.findViewById(R.id.select_ok).performClick();
        Calendar before = Calendar.getInstance();
        before.setTimeInMillis(trips(0).get(1).getStartTimestamp());
        // The trip from a day earlier can fall in the previous year, for example on 1 January, so
        // the year holds two trips or just one.
        int inYear = before.get(Calendar.YEAR) == start.get(Calendar.YEAR) ? 2 : 1;
        SuperTripFragment unclassified = (SuperTripFragment) trip.fragments.get(0);
        waitFor(() -> ("Unclassified (" + inYear + ")").contentEquals(trip.tabLayout.getTabAt(0).getText()));
        assertEquals("Full year " + start.get(Calendar.YEAR), trip.timeData.getText().toString());
        assertEquals("Personal (0)", trip.tabLayout.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, trip.tabLayout.getVisibility());
        assertEquals(inYear, unclassified.adapter.getData().size());
        assertEquals(inYear, unclassified.dateHeaders.size());
        // The totals are those of today's trip alone, even when both trips fall in the year.
        assertEquals("5.6Km", unclassified.tripMileage.getText().toString());
        assertEquals("$0.7", unclassified.tripFee.getText().toString());

        // today's trip opens with its route; saving it without a type is refused; a toll of a
        // lone decimal point counts as none
        unclassified.recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric only records the start, so the test builds the detail screen itself from the
        // captured intent.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        TripDetailActivity detail = Robolectric.buildActivity(TripDetailActivity.class, open).setup().get();
        // noMap being gone shows that the route was drawn.
        waitFor(() -> detail.travel != null && detail.noMap.getVisibility() == View.GONE);
        assertEquals("5.6Km", detail.tripMileage.getText().toString());
        assertEquals("Hard accelerations: 3", detail.add.getText().toString());
        click(detail.confirm);
        assertEquals("Please choose personal or business", toast());
        assertFalse(detail.isFinishing());
        detail.rbPersonal.performClick();
        // The tag at position 1 is what is saved as purpose 1.
        detail.typeRecycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tagTv).performClick();
        detail.parkingRate.setText("5");
        // A lone "." counts as a toll of zero, so the total fee is the 5 parking plus 0.7 fuel,
        // which gives the 5.7 checked below.
        detail.tollRate.setText(".");
        detail.confirm.performClick();
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The saved trip is read back from the server, and then from TripDao.
        TravelBean saved = api.getTrip(new BaseBody(new TripIdBody(today.getTripId()))).blockingFirst().getData();
        assertEquals(1, saved.getTripType());
        assertEquals(1, saved.getPurpose());
        assertEquals(5.7f, saved.getTotalFee(), 0.001f);
        assertEquals(1, trips(1).size());

        // back on the list, the trip has moved to the personal page
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        waitFor(() -> "Personal (1)".contentEquals(trip.tabLayout.getTabAt(1).getText()));
        assertEquals("Unclassified (" + (inYear - 1) + ")", trip.tabLayout.getTabAt(0).getText().toString());
        waitFor(() -> ((SuperTripFragment) trip.fragments.get(1)).adapter.getData().size() == 1);
    }

    @Test
    public void tabTitlesBeforeAnyCount() {
        // No battery is set up here, so every count stays at zero.
        StandIns.start(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getTabAt(2).select();
        idle(1000);
        TripFragment trip = (TripFragment) main.fragments.get(2);
        assertEquals("Unclassified (0)", trip.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Personal (0)", trip.tabLayout.getTabAt(1).getText().toString());
        assertEquals("Business (0)", trip.tabLayout.getTabAt(2).getText().toString());
        // a switch of type is counted when the user makes one, not while the tabs are set up
        assertEquals(0, ShadowLog.getLogsForTag("MobclickAgent").stream().filter(l -> l.msg.endsWith("TripChangeType")).count());
        trip.tabLayout.getTabAt(1).select();
        assertEquals(1, ShadowLog.getLogsForTag("MobclickAgent").stream().filter(l -> l.msg.endsWith("TripChangeType")).count());
    }

    /** Trips another phone uploaded: listed page by page from the server, the route fetched when opened. */
    @Test
    public void tripsFromTheServer() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        ApiService api = signInWithBattery();
        Calendar year = Calendar.getInstance();
        // Sets 00:00:00.000 on 1 January of the current year.
        year.set(year.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        year.set(Calendar.MILLISECOND, 0);
        for (int k = -1; k <= 20; k++) { // hourly from 1 January, and one the day before
            TravelBean bean = new TravelBean();
            bean.setMac(MAC);
            // k=-1 starts 24 hours before 1 January, in the previous year. That leaves 21 trips, k
            // 0 to 20, in this year, each of 1 km, giving the "21.0Km" below.
            bean.setStartTimestamp(year.getTimeInMillis() + (k < 0 ? -24 : k) * 3600_000L);
            bean.setEndTimestamp(bean.getStartTimestamp() + 600_000);
            bean.setMileage(1);
            // Only the newest trip, k=20, has a route, and it has two points.
            String route = k < 20 ? "" : "[{\"t\":30.0,\"g\":120.0,\"s\":30},{\"t\":30.01,\"g\":120.0,\"s\":30}]";
            api.uploadTrip(new UploadTripBody(new TripBody(bean), route)).blockingFirst();
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getTabAt(2).select();
        TripFragment trip = (TripFragment) main.fragments.get(2);
        SuperTripFragment page = (SuperTripFragment) trip.fragments.get(0);
        // The first page holds 20 trips, and loading more adds the 21st.
        waitFor(() -> page.adapter != null && page.adapter.getData().size() == 20);
        assertEquals("Unclassified (21)", trip.tabLayout.getTabAt(0).getText().toString());
        assertEquals("21.0Km", page.tripMileage.getText().toString());
        page.onLoadMore(page.refresh);
        waitFor(() -> page.adapter.getData().size() == 21);
        // The last item is k=0, the oldest trip of the year.
        assertEquals(year.getTimeInMillis(), page.adapter.getData().get(20).getStartTimestamp());
        // Listing stores the trips in TripDao without their route.
        assertTrue(TextUtils.isEmpty(trips(0).get(0).getGpsData()));

        page.recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        TripDetailActivity detail = Robolectric.buildActivity(TripDetailActivity.class, open).setup().get();
        waitFor(() -> detail.travel != null && detail.noMap.getVisibility() == View.GONE);
        // Opening the newest trip fetches its two-point route and stores it locally.
        assertEquals(2, trips(0).get(0).getLatLngList().size());
    }
}
