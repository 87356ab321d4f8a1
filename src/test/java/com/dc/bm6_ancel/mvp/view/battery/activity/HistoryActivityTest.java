package com.dc.bm6_ancel.mvp.view.battery.activity;

import static com.dc.bm6_ancel.FreshApp.api;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.startBleService;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static com.dc.bm6_ancel.mvp.view.battery.activity.ChargeActivityTest.BOAT;
import static com.dc.bm6_ancel.mvp.view.battery.activity.ChargeActivityTest.CAR;
import static com.dc.bm6_ancel.mvp.view.battery.activity.ChargeActivityTest.signedInWithCarAndBoat;
import static com.dc.bm6_ancel.mvp.view.battery.activity.ChargeActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.HistoryBean;
import com.dc.bm6_ancel.mvp.model.body.HistoryBody;
import com.dc.bm6_ancel.mvp.model.body.UploadHistoryBody;
import com.dc.bm6_ancel.mvp.view.battery.frag.SuperBatteryFragment;
import com.dc.bm6_ancel.mvp.view.battery.frag.history.SocFragment;
import com.dc.bm6_ancel.mvp.view.battery.frag.history.TempFragment;
import com.dc.bm6_ancel.mvp.view.battery.frag.history.VoltageFragment;
import com.dc.bm6_ancel.util.chart.ChartView;
import com.google.gson.GsonBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.trip.BatteryRepository;
import app.trip.DayStatusStore;
import app.trip.HistoryRepository;
import stubs.StandIns;
import stubs.device.BatteryMonitorStub;

/**
 * J11: the history of two batteries: what their monitors hold comes in with the connection and is
 * stored; the history screen draws it with what the server holds, over 1, 3 and 5 days, and counts
 * the month's alarm days.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * Two minutes is 120000 ms, and a day of 1440 minutes holds 720 such slots, which is the
     * per-day series length the tests expect.
     */
    static final long SLOT = 2 * 60_000L;

    @Rule
    public FreshApp fresh = new FreshApp();

    /** Midnight of today, minus the days given. */
    static long midnight(int daysBack) {
        // Calendar.add rolls across month ends: going back 2 days from the 1st at midnight gives
        // midnight two days earlier in the previous month.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        return day.getTimeInMillis();
    }

    /** A day the server holds: readings from 10:01 every two minutes at the voltages given. */
    static void uploadDay(String mac, int daysBack, float... volts) {
        List<HistoryBean> readings = new ArrayList<>();
        for (int i = 0; i < volts.length; i++) {
            HistoryBean reading = new HistoryBean(volts[i], 70, 20);
            // 601 minutes after midnight is 10:01, and reading i sits i slots later, so the second
            // reading is at 10:03. Slot 601 / 2 = 300 is the one holding 10:01.
            reading.setTime(midnight(daysBack) + 601 * 60_000L + i * SLOT);
            readings.add(reading);
        }
        // The same yyyy-MM-dd key, in English digits, is used to query HistoryRepository in the
        // second test.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(midnight(daysBack));
        // Only @Expose fields are serialized; a day without readings is sent as an empty string,
        // not an empty JSON array.
        api().uploadHistory(new UploadHistoryBody(new HistoryBody(mac.replace(":", ""), date, 0, 0, "0"),
                readings.isEmpty() ? "" : new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(readings))).blockingFirst();
    }

    /**
     * Gaps parse to NaN and are not counted.
     */
    static int points(String[] series) {
        int n = 0;
        for (String value : series) {
            n += Float.isNaN(ChartView.parse(value)) ? 0 : 1;
        }
        return n;
    }

    /**
     * Returns the last value that parses to a number, or null if the series has none.
     */
    static String last(String[] series) {
        String found = null;
        for (String value : series) {
            found = Float.isNaN(ChartView.parse(value)) ? found : value;
        }
        return found;
    }

    @Test
    public void storesTheMonitorsHistoryAndChartsItByRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app, CAR, BOAT);
        BatteryMonitorStub car = StandIns.devices.get(0), boat = StandIns.devices.get(1);
        // Both stubs hold 15 readings. The car reads 12.6 V, 81 % and 24 °C except a single 12.0 V
        // dip; the boat's last reading is 12.9 V at 105 °C.
        for (int i = 0; i < 15; i++) {
            // oldest first: the car dips to 12.0 V once (low), the boat ends at 105 °C and 12.9 V
            car.history.add(new BatteryMonitorStub.HistoryPoint(i == 5 ? 12.0f : 12.6f, 81, 24));
            boat.history.add(new BatteryMonitorStub.HistoryPoint(i == 14 ? 12.9f : 13.3f, 65, i == 14 ? 105 : 30));
        }
        signedInWithCarAndBoat();
        // The boat's server day is two days back, with 13.1 V at 10:01 and 13.2 V at 10:03.
        uploadDay(BOAT, 2, 13.1f, 13.2f);

        SuperBatteryFragment tab = startApp();
        startBleService();
        List<String> both = Arrays.asList(CAR, BOAT);
        // The screen is opened only after both histories and today's day status are stored, so the
        // chart and month count have data to read.
        waitFor("both histories stored", () -> HistoryRepository.getInstance().queryLastTime(CAR) > 0
                && HistoryRepository.getInstance().queryLastTime(BOAT) > 0);
        waitFor("their day status", () -> DayStatusStore.getInstance().query(both, System.currentTimeMillis()).get(BOAT).size() > 0
                && DayStatusStore.getInstance().query(both, System.currentTimeMillis()).get(CAR).size() > 0);

        // The history entry is on the tab's second page; with two batteries the third series box
        // is hidden.
        tab.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.history_two).performClick();
        HistoryActivity screen = open(HistoryActivity.class);
        assertEquals("Car", screen.seriesBoxes[0].getText().toString());
        assertEquals("Boat", screen.seriesBoxes[1].getText().toString());
        assertEquals(View.GONE, screen.seriesBoxes[2].getVisibility());
        ChartView soc = ((SocFragment) screen.fragments.get(0)).chartView;
        ChartView volt = ((VoltageFragment) screen.fragments.get(1)).chartView;
        ChartView temp = ((TempFragment) screen.fragments.get(2)).chartView;
        // Today's range is one day, so each series has 720 slots.
        waitFor("today's history", () -> volt.series[0] != null && volt.series[0].length == 720 && points(volt.series[0]) > 0);
        // Series 0 is the car and series 1 the boat. Their last readings (12.6 V, 81 %, 105 °C)
        // are what the stubs sent last, and series 2 belongs to no battery.
        assertEquals("12.6", last(volt.series[0]));
        assertEquals("12.9", last(volt.series[1]));
        assertEquals("81", last(soc.series[0]));
        assertEquals("105", last(temp.series[1]));
        assertEquals(0, points(volt.series[2]));
        // One day with a voltage alarm (both batteries), one with a temperature alarm.
        waitFor("the month status", () -> app.getString(R.string.screens_history_month_status, 1, 1).equals(screen.monthStatus.getText().toString()));

        // Three days: the monitors' readings and the boat's day on the server.
        screen.findViewById(R.id.history_range_3).performClick();
        // The boat's 15 monitor readings plus its 2 server readings give 17 points, while the car
        // has only its 15.
        waitFor("three days", () -> volt.series[1].length == 3 * 720 && points(volt.series[1]) == 17);
        assertEquals(15, points(volt.series[0]));
        // Index 300 falls in the first of the three days, so the three-day series starts with the
        // day two back, where 13.1 V was uploaded.
        assertEquals("13.1", volt.series[1][601 / 2]);
        screen.findViewById(R.id.history_range_5).performClick();
        // Five days give 5 × 720 = 3600 slots.
        waitFor("five days", () -> soc.series[0].length == 5 * 720);

        // The history title on the tab's first page opens the description screen.
        tab.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.history_title_fl).performClick();
        open(HistoryDesActivity.class);
    }

    @Test
    public void serverDayWithoutReadingsIsSkippedAndGapsAreNotDrawn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No stubs, so every point comes from the server.
        StandIns.start(app);
        signedInWithCarAndBoat();
        // The server's first day of the car has no readings; the next has two.
        uploadDay(CAR, 2);
        uploadDay(CAR, 1, 12.7f, 12.8f);
        // The batteries are stored locally with seq 1 for the car and 2 for the boat, since the
        // screen is built without the battery tab.
        for (String mac : new String[]{CAR, BOAT}) {
            BatteryInfo battery = new BatteryInfo(mac);
            battery.setSeq(mac.equals(CAR) ? 1 : 2);
            BatteryRepository.getInstance().save(battery);
        }

        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        screen.findViewById(R.id.history_range_3).performClick();
        ChartView volt = ((VoltageFragment) screen.fragments.get(1)).chartView;
        waitFor("the server's readings", () -> volt.series[0].length == 3 * 720 && points(volt.series[0]) == 2);
        // Yesterday's two server readings are stored locally under that day's date key.
        assertEquals(2, HistoryRepository.getInstance().getRecords(CAR, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(midnight(1))).size());
        // A slot without a reading comes as "-1001.0" and is a gap, not a point at -1001 V.
        assertEquals("-1001.0", volt.series[0][0]);
        assertTrue(Float.isNaN(ChartView.parse(volt.series[0][0])));
    }
}
