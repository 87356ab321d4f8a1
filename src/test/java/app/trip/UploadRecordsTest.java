/*
 * Checks three record stores the same way. A record saved with its sent flag false is returned by
 * queryNotUploaded, and saving or updating it again with the flag set drops it from that query,
 * while the store's other lookups still return it. The charge store gets two tests, the real-time
 * store one reading and the history store two days, all in one database that openDatabase opens
 * before the test.
 */
package app.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.mvp.model.ChargeBean;
import com.dc.bm6_ancel.mvp.model.RealTimeBean;
import com.dc.bm6_ancel.mvp.model.UploadHistory;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tests, readings and history days stay queued for upload until they are stored as sent, and are kept after. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadRecordsTest {
    static final String MAC = "A4:C1:38:0B:2F:10";

    /**
     * Opens the database anew before each test, so the counts below start from only what this test
     * saves.
     */
    @Before
    public void openDatabase() {
        FreshApp.openDatabase();
    }

    /**
     * A ChargeBean for MAC at the given test time; the load voltage only fills the record.
     */
    static ChargeBean charge(long time) {
        ChargeBean bean = new ChargeBean();
        bean.mac = MAC;
        bean.testTimestamp = time;
        bean.loadVolt = 13.9f;
        return bean;
    }

    @Test
    public void recordsStayUntilMarkedSent() {
        ChargeRecordStore charges = ChargeRecordStore.getInstance();
        charges.save(charge(1000));
        ChargeBean latest = charge(2000);
        charges.save(latest);
        assertEquals(2, charges.queryNotUploaded().size());
        // Saving the same object again with the flag set updates its row rather than adding a
        // third one, so exactly one test stays pending: the one at 1000.
        latest.isUpLoaded = true;
        charges.save(latest);
        List<ChargeBean> pending = charges.queryNotUploaded();
        assertEquals(1, pending.size());
        assertEquals(1000, pending.get(0).testTimestamp);
        // find gives the test at 2000, with its sent flag, even though it is no longer queued.
        assertEquals(2000, charges.find(MAC).testTimestamp);
        assertTrue(charges.find(MAC).isUpLoaded);

        RealTimeBean reading = new RealTimeBean();
        reading.mac = MAC;
        reading.volt = 12.6f;
        RealTimeRecordStore readings = RealTimeRecordStore.getInstance();
        readings.save(reading);
        assertEquals(1, readings.queryNotUploaded().size());
        reading.isUpload = true;
        readings.save(reading);
        assertEquals(0, readings.queryNotUploaded().size());
        assertEquals(12.6f, readings.getRealTimeBean(MAC).volt, 0);

        HistoryRecordStore days = HistoryRecordStore.getInstance();
        UploadHistory day = new UploadHistory("2024-05-02", false, MAC);
        days.saveAll(Arrays.asList(new UploadHistory("2024-05-01", false, MAC), day));
        // Only the second day is set as sent and updated, so the first is the one left queued.
        day.setUploadStatus(true);
        days.update(day);
        List<UploadHistory> queued = days.queryNotUploaded();
        assertEquals(1, queued.size());
        assertEquals("2024-05-01", queued.get(0).getRecordDate());
        assertEquals(MAC, queued.get(0).getMac());
    }
}
