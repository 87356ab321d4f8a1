/*
 * Checks that one battery's month of data on the server comes out as an Excel workbook from the
 * settings tab's share screen. The first test signs in as a guest, uploads history, charge, crank
 * and trip records, and stores a battery named Van. It then opens the share screen, picks May 2024
 * and exports. It reads the workbook back through the chooser's stream, one sheet each for
 * history, crank, charge and trips. The second test builds the share screen with no battery stored
 * and checks that export is off and starts nothing.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import static com.dc.bm6_ancel.FreshApp.api;
import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.signInAsGuest;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.HistoryBean;
import com.dc.bm6_ancel.mvp.model.TravelBean;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.ChargeBody;
import com.dc.bm6_ancel.mvp.model.body.CrankBody;
import com.dc.bm6_ancel.mvp.model.body.HistoryBody;
import com.dc.bm6_ancel.mvp.model.body.TripBody;
import com.dc.bm6_ancel.mvp.model.body.UploadCrankBody;
import com.dc.bm6_ancel.mvp.model.body.UploadHistoryBody;
import com.dc.bm6_ancel.mvp.model.body.UploadTripBody;
import com.google.gson.GsonBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;

import app.network.ApiService;
import app.trip.BatteryRepository;
import dialog.DatePickDialog;
import jxl.Sheet;
import jxl.Workbook;
import stubs.StandIns;

/**
 * J19: one battery's month, exported from the settings tab and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * The uploads below carry this address with its colons dropped; the trip and the stored
     * battery use it as written.
     */
    static final String MAC = "A4:C1:38:0B:2F:21";

    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Gives epoch millis for a minute of 2024 in the default time zone; month is 1-based and
     * shifted to Calendar's 0-based month. clear() zeroes seconds and millis, so at(5, 10, 8, 0)
     * is exactly 08:00:00.000 on 10 May.
     */
    static long at(int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /** What the app's uploads would have put on the server for the signed-in user. */
    static void uploadMonth() {
        ApiService api = api();
        HistoryBean h1 = new HistoryBean(12.6f, 88, 21);
        h1.setTime(at(5, 10, 8, 0));
        HistoryBean h2 = new HistoryBean(12.55f, 87, 22);
        h2.setTime(at(5, 10, 8, 10));
        // Only fields marked @Expose go into the chart JSON sent with the day's history.
        String chart = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(Arrays.asList(h1, h2));
        // blockingFirst waits for each upload, so everything is on the server before the export
        // asks for it.
        api.uploadHistory(new UploadHistoryBody(new HistoryBody("A4C1380B2F21", "2024-05-10", 0, 0, "0"), chart)).blockingFirst();
        api.uploadChargeTest(new BaseBody(new ChargeBody("A4C1380B2F21", at(5, 11, 9, 30), 13.9f, 12.7f, 45f, 1))).blockingFirst();
        // Only May's tests go in: not April 30th's, nor June 1st's at midnight.
        api.uploadChargeTest(new BaseBody(new ChargeBody("A4C1380B2F21", at(4, 30, 9, 30), 13.1f, 12.2f, 90f, 2))).blockingFirst();
        // 23:59 on 31 May still counts, so May has two charge tests, on the 11th and the 31st.
        api.uploadChargeTest(new BaseBody(new ChargeBody("A4C1380B2F21", at(5, 31, 23, 59), 13.8f, 12.6f, 50f, 1))).blockingFirst();
        // Midnight on 1 June is the first instant outside the month and must be left out.
        api.uploadChargeTest(new BaseBody(new ChargeBody("A4C1380B2F21", at(6, 1, 0, 0), 13.1f, 12.2f, 90f, 3))).blockingFirst();
        // Crank voltage, duration and time go up as strings, the time as millis.
        api.uploadCrankTest(new UploadCrankBody(new CrankBody("A4C1380B2F21", "10.52", "350", at(5, 12, 7, 45) + "", "1"), "[]")).blockingFirst();
        TravelBean trip = new TravelBean();
        trip.setMac(MAC);
        trip.setStartTimestamp(at(5, 13, 17, 0));
        trip.setEndTimestamp(at(5, 13, 17, 25));
        trip.setMileage(12.5f);
        trip.setParkingRate(2f);
        trip.setRoadToll(3f);
        trip.setFuelFee(4.5f);
        trip.setTotalFee(9.5f);
        trip.setTripType(1);
        trip.setPurpose(0);
        trip.setStartAddress("Home");
        trip.setEndAddress("Depot");
        trip.setRemarks("Delivery");
        api.uploadTrip(new UploadTripBody(new TripBody(trip), "[]")).blockingFirst();
    }

    @Test
    public void monthIsExportedAndShared() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup work on the main activity settles before the guest sign-in.
        idle(500);
        signInAsGuest(main);
        idle(1000);
        // Runs after sign-in, since the uploads belong to the signed-in user.
        uploadMonth();
        BatteryInfo battery = new BatteryInfo(MAC);
        battery.setSeq(1);
        battery.setDeviceName("Van");
        // The stored battery supplies the name written into the history sheet.
        BatteryRepository.getInstance().save(battery);

        // Tab 3 is the settings tab, which holds the share row.
        main.tabLayout.getTabAt(3).select();
        idle(100);
        click(main.fragments.get(3).getView().findViewById(R.id.share));
        ShareActivity share = open(ShareActivity.class);
        share.date.performClick();
        DatePickDialog picker = share.datePickerDialog;
        picker.yearPicker.setValue(2024);
        // The dialog's month picker counts from 1, so 5 is May.
        picker.monthPicker.setValue(5);
        click(picker.findViewById(R.id.pick_ok));
        share.export.performClick();
        Intent[] chooser = new Intent[1];
        // Export runs off the main thread; waitFor polls until the chooser is started. The
        // one-slot array lets the lambda keep what it found.
        waitFor(() -> (chooser[0] = shadowOf(share).getNextStartedActivity()) != null);

        // The chooser wraps the share intent, and that intent's EXTRA_STREAM is the workbook's
        // Uri.
        Uri uri = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        Workbook book;
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            book = Workbook.getWorkbook(in);
        }
        Sheet history = book.getSheet(0);
        // jxl takes column then row; exported cells are wrapped in tabs.
        assertEquals("\tVan\t", history.getCell(0, 2).getContents());
        // 12.6 is written with two decimals.
        assertEquals("\t12.60\t", history.getCell(1, 4).getContents());
        assertEquals("\t87\t", history.getCell(2, 5).getContents());
        Sheet crank = book.getSheet(1);
        assertEquals("\t10.52V\t", crank.getCell(1, 2).getContents());
        assertEquals("\t350ms\t", crank.getCell(2, 2).getContents());
        Sheet charge = book.getSheet(2);
        // Two heading rows and the two May tests; the April and June tests are absent.
        assertEquals(4, charge.getRows());
        assertEquals("\t12.70V\t", charge.getCell(1, 2).getContents());
        assertEquals("\t12.60V\t", charge.getCell(1, 3).getContents());
        // Status 1 on the 11 May test is shown as the normal charge status text.
        assertEquals("\t" + share.getString(R.string.mvp_charge_status_normal) + "\t", charge.getCell(4, 2).getContents());
        Sheet trips = book.getSheet(3);
        assertEquals("\tHome\t", trips.getCell(5, 2).getContents());
        // Mileage keeps one decimal, while fees get two.
        assertEquals("\t12.5\t", trips.getCell(7, 2).getContents());
        assertEquals("\t4.50\t", trips.getCell(10, 2).getContents());
        assertEquals("\tDelivery\t", trips.getCell(12, 2).getContents());
    }

    @Test
    public void nothingToExportWithoutABattery() {
        StandIns.start(RuntimeEnvironment.getApplication());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertFalse(share.export.isEnabled());
        // Calls the handler directly, past the disabled button, to prove it starts nothing without
        // a battery.
        share.onViewClicked(share.export);
        idle(500);
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
