/*
 * Fills a fresh database with three batteries through BatteryRepository and reads them back. MACs
 * saved without colons come back in colon form, and insertion order and seq are both kept.
 * BatteryListPresenter.removeInactive reports only batteries with seq 1 and up. The second test
 * shows that another caller's open and close of the shared DatabaseManager leave the repository
 * working.
 */
package app.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.database.DatabaseManager;
import app.presenter.BatteryListPresenter;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;

import contract.BatteryListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored battery list keeps each battery's display position (seq); the display list shows seq 1 and up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryRepositoryTest {

    /**
     * Sets only the MAC, nickname and seq; every other field keeps its default.
     */
    static BatteryInfo battery(String mac, String name, int seq) {
        BatteryInfo info = new BatteryInfo();
        info.setMac(mac);
        info.setNickName(name);
        info.setSeq(seq);
        return info;
    }

    @Before
    public void openDatabase() {
        // Runs before each test, so data from one test does not carry over to the next.
        FreshApp.openDatabase();
    }

    @Test
    public void listIsReadBackWithItsSeq() {
        BatteryRepository store = BatteryRepository.getInstance();
        // MACs with and without colons are mixed, with seq 2, 0 and 1.
        store.insertAll(Arrays.asList(battery("A4C1380B2F10", "Car", 2),
                battery("A4:C1:38:0B:2F:11", "Boat", 0), battery("A4C1380B2F12", "Van", 1)));

        List<BatteryInfo> list = store.getBatteryList();
        assertEquals(3, list.size());
        // The list keeps insertion order, not seq order, and the MAC comes back with colons.
        assertEquals("A4:C1:38:0B:2F:10", list.get(0).getMac());
        assertEquals(Arrays.asList(2, 0, 1), Arrays.asList(list.get(0).getSeq(), list.get(1).getSeq(), list.get(2).getSeq()));
        assertEquals("Boat", store.getDeviceName("A4:C1:38:0B:2F:11"));

        // the display list (BatteryListPresenter) shows the batteries with seq 1 and up
        List<List<BatteryInfo>> shown = new ArrayList<>();
        // Each onBatteriesLoaded list is appended to shown, so the first call is shown[0] and the
        // second is shown[1].
        BatteryListPresenter presenter = new BatteryListPresenter(new BatteryListView() {
            public void onAddResult(boolean isSuccess, BatteryInfo batteryInfo) {
            }

            public void onBatteriesLoaded(List<BatteryInfo> list) {
                shown.add(list);
            }

            public void onRemoveResult(boolean isSuccess) {
            }
        });
        // Boat (seq 0) is left out. Car (seq 2) still comes before Van (seq 1), so the display
        // keeps the stored order.
        presenter.removeInactive();
        assertEquals(Arrays.asList("Car", "Van"), Arrays.asList(shown.get(0).get(0).getNickName(), shown.get(0).get(1).getNickName()));

        // a new seq replaces the stored one in place; the order stays
        store.save(battery("A4C1380B2F11", "Boat", 3));
        list = store.getBatteryList();
        assertEquals("A4:C1:38:0B:2F:11", list.get(1).getMac());
        assertEquals(3, list.get(1).getSeq());
        presenter.removeInactive();
        // Boat now has seq 3, so all three batteries are shown.
        assertEquals(3, shown.get(1).size());

        store.deleteByMac("A4:C1:38:0B:2F:10");
        assertFalse(store.contains("A4:C1:38:0B:2F:10"));
        // After clear, query returns null for a MAC that had been stored.
        store.clear();
        assertNull(store.query("A4:C1:38:0B:2F:12"));
    }

    @Test
    public void databaseStaysOpenWhileAnotherCallerHoldsIt() {
        // a second caller opens the store's database and closes it again; the first goes on using it
        DatabaseManager.getInstance().open(RuntimeEnvironment.getApplication());
        // The close follows this caller's own open, yet the next save and read still work.
        DatabaseManager.getInstance().close();
        BatteryRepository.getInstance().save(battery("A4C1380B2F10", "Car", 1));
        assertEquals("Car", BatteryRepository.getInstance().getDeviceName("A4:C1:38:0B:2F:10"));
    }
}
