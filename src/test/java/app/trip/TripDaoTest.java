package app.trip;

import static com.dc.bm6_ancel.FreshApp.openDatabase;
import static org.junit.Assert.assertEquals;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.GPSBean;
import com.dc.bm6_ancel.mvp.model.TravelBean;
import com.dc.bm6_ancel.mvp.model.TripPointBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ble.operation.BleDataOperation;
import stubs.device.BatteryMonitorStub.HistoryPoint;
import stubs.web.WebServiceStub;

/**
 * How a history read (newest point first, one every 2 minutes) is cut into trips: engine-start and
 * engine-stop points pair up, a stop with no start in the read ends the trip begun at the last
 * stored start mark, a restart within 2 minutes of a stop continues that trip, and reading the
 * same points again changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.BareApp.class)
public class TripDaoTest {
    static final String MAC = "A4:C1:38:0B:2F:10";
    static final long MIN = 60 * 1000;
    /** The read's newest point: 2024-05-01 10:01 UTC. */
    static final long T = 1714557660000L;

    @Before
    public void setUp() {
        WebServiceStub.start(); // the uploads the read starts go to the stand-in
        openDatabase();
        BatteryInfo battery = new BatteryInfo(MAC);
        battery.setAvgFuel(8);
        battery.setFuelPrice(1.5f);
        BatteryRepository.getInstance().save(battery);
    }

    static String point(int state, int acce, int dece) {
        return new HistoryPoint(12.5f, 80, 20, state, acce, dece).hex();
    }

    @Test
    public void historyIsCutIntoTrips() {
        // a start mark stored before this read (as a crank record leaves one), 40 minutes back
        TripPointBean mark = new TripPointBean();
        mark.setMac(MAC);
        mark.setMark(1);
        mark.setTime(T - 40 * MIN);
        TripPointDao.getInstance().save(mark);
        // GPS fixes 15 and 10 minutes back, about 1.1 km apart
        GpsRecordStore.getInstance().insert(new GPSBean("[\"" + MAC + "\"]", (T - 15 * MIN) / 1000, 30.00, 120.00, 30));
        GpsRecordStore.getInstance().insert(new GPSBean("[\"" + MAC + "\"]", (T - 10 * MIN) / 1000, 30.01, 120.00, 30));
        StringBuilder hex = new StringBuilder();
        for (int t = 0; t <= 13; t++) { // t 2-minute steps back from T
            int state = t == 1 || t == 4 || t == 12 ? HistoryPoint.ENGINE_STOP
                    : t == 3 || t == 9 ? HistoryPoint.ENGINE_START : HistoryPoint.PLAIN;
            hex.append(point(state, t == 1 ? 1 : t == 12 ? 3 : 0, t == 1 ? 2 : 0));
        }
        BleDataOperation operation = new BleDataOperation(MAC, "BM6");
        for (int read = 0; read < 2; read++) {
            operation.parseHistoryData(hex.toString(), T);
            List<TravelBean> trips = TripDao.getInstance().queryByRangeAndType(MAC, 0, Long.MAX_VALUE, 0);
            assertEquals(2, trips.size());
            // on at 18 minutes back, off at 8, on again at 6 and off at 2: one trip
            assertEquals(T - 18 * MIN, trips.get(0).getStartTimestamp());
            assertEquals(T - 2 * MIN, trips.get(0).getEndTimestamp());
            assertEquals(1, trips.get(0).getSpeedUp());
            assertEquals(2, trips.get(0).getSpeedDown());
            assertEquals(1.1f, trips.get(0).getMileage(), 0.001f);
            assertEquals(0.1f, trips.get(0).getFuelFee(), 0.001f); // 1.1 km x 8 l/100 km x 1.5
            // the stop 24 minutes back ends the trip begun at the stored mark
            assertEquals(T - 40 * MIN, trips.get(1).getStartTimestamp());
            assertEquals(T - 24 * MIN, trips.get(1).getEndTimestamp());
            assertEquals(3, trips.get(1).getSpeedUp());
            assertEquals(0, trips.get(1).getMileage(), 0);
        }
    }
}
