/*
 * Exports one month report from a cranking test, three charging results and the same trip twice.
 * It reopens the written workbook with jxl and compares cells by column and row, both counted from
 * 0. Sheet 1 holds cranking, sheet 2 charging and sheet 3 trips. In each sheet row 1 is the header
 * and data starts at row 2.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.model.ChargeBean;
import com.dc.bm6_ancel.mvp.model.CrankVoltBean;
import com.dc.bm6_ancel.mvp.model.TravelBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import jxl.Sheet;
import jxl.Workbook;

/**
 * The month workbook: each header stands over its own data, and test results read as the app's
 * screens show them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcelExporterTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    static String cell(Sheet sheet, int column, int row) {
        // Trimmed so that padding around a value does not affect the comparison.
        return sheet.getCell(column, row).getContents().trim();
    }

    @Test
    public void headersStandOverTheirData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrankVoltBean crank = new CrankVoltBean();
        crank.voltage = 10.52f;
        crank.duration = 350;
        // Status 2 is expected to be shown as the abnormal grade in column 3.
        crank.status = 2;
        ArrayList<ChargeBean> charges = new ArrayList<>();
        // Statuses 1, 2 and 3 land in rows 2, 3 and 4 of column 4.
        for (int status = 1; status <= 3; status++) {
            ChargeBean charge = new ChargeBean();
            charge.status = status;
            charges.add(charge);
        }
        TravelBean trip = new TravelBean();
        trip.setStartTimestamp(1_715_616_000_000L);
        // The end is 25 * 60,000 = 1,500,000 ms after the start, so the duration cell reads 25
        // followed by the minute unit.
        trip.setEndTimestamp(1_715_616_000_000L + 25 * 60_000);
        trip.setStartAddress("Home");
        trip.setParkingRate(2f);
        trip.setRoadToll(3f);
        trip.setFuelFee(4.5f);
        trip.setTotalFee(9.5f);
        String path = ExcelExporter.exportReport(app, "A4:C1:38:0B:2F:21", new Date(), new ArrayList<>(),
                Collections.singletonList(crank), charges, Arrays.asList(trip, trip));
        // The workbook is read from the path that exportReport returns.
        Workbook book = Workbook.getWorkbook(new File(path));

        Sheet cranking = book.getSheet(1);
        assertEquals(app.getString(R.string.electric_file_head_cranking_voltage), cell(cranking, 1, 1));
        assertEquals("10.52V", cell(cranking, 1, 2));
        assertEquals(app.getString(R.string.electric_file_head_cranking_duration), cell(cranking, 2, 1));
        assertEquals("350ms", cell(cranking, 2, 2));
        assertEquals(app.getString(R.string.activity_voltage_detect_cranking_grade_abnormal), cell(cranking, 3, 2));

        // Charging status 1 is a sound system, 2 and 3 are faults (as SuperChargeFragment shows them).
        Sheet charging = book.getSheet(2);
        assertEquals(app.getString(R.string.mvp_charge_status_normal), cell(charging, 4, 2));
        assertEquals(app.getString(R.string.mvp_charge_status_abnormal), cell(charging, 4, 3));
        assertEquals(app.getString(R.string.mvp_charge_status_weak), cell(charging, 4, 4));

        Sheet trips = book.getSheet(3);
        // Each pair is the header and the first trip's cell for one column. The fee headers take
        // "$" as their format argument.
        String[][] columns = {
                {app.getString(R.string.trip_normbmpg), "25" + app.getString(R.string.trip_journey_duration_minute).trim()},
                {app.getString(R.string.history_trip_sta_address), "Home"},
                {app.getString(R.string.history_trip_parking_cost, "$"), "2.00"},
                {app.getString(R.string.history_trip_highway_cost, "$"), "3.00"},
                {app.getString(R.string.history_trip_fuel_consumption, "$"), "4.50"},
                {app.getString(R.string.trip_maintenance_cost, "$"), "9.50"}};
        // at[i] is the sheet column of columns[i].
        int[] at = {2, 5, 8, 9, 10, 11};
        for (int i = 0; i < at.length; i++) {
            assertEquals(columns[i][0], cell(trips, at[i], 1));
            // Spaces are removed so that the number and its unit compare equal whether or not a
            // space separates them.
            assertEquals(columns[i][1], cell(trips, at[i], 2).replace(" ", ""));
        }
        // The totals row under the two trips.
        assertEquals(app.getString(R.string.history_trend_total), cell(trips, 0, 4));
        // Rows 2 and 3 hold the two trips, so the totals fall on row 4. Fuel is 4.5 + 4.5 = 9.0,
        // shown with one decimal rather than the two used per trip.
        assertEquals("9.0", cell(trips, 10, 4));
        // The total fee column sums 9.5 + 9.5 = 19.0.
        assertEquals("19.0", cell(trips, 11, 4));
    }
}
