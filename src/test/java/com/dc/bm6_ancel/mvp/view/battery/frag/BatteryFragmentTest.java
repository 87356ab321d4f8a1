package com.dc.bm6_ancel.mvp.view.battery.frag;

import static com.dc.bm6_ancel.FreshApp.api;
import static com.dc.bm6_ancel.FreshApp.row;
import static com.dc.bm6_ancel.FreshApp.signedInGuest;
import static com.dc.bm6_ancel.FreshApp.startBleService;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.body.AddBody;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.RealBody;
import com.dc.bm6_ancel.mvp.model.body.UploadRealBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.network.ApiService;
import ble.ota.BleManager;
import stubs.StandIns;
import stubs.device.BatteryMonitorStub;

/**
 * J6: the single-battery dashboard on the battery tab, from the start, with one battery monitor
 * sending live readings and a second battery known only by the reading the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryFragmentTest {
    public static final String CAR = "A4:C1:38:0B:2F:21";
    public static final String BOAT = "A4:C1:38:5E:90:07";

    @Rule
    public FreshApp fresh = new FreshApp();

    /** A new guest with the given batteries (mac, name, seq) bound on the web stand-in. */
    public static void signedInWith(String... batteries) {
        ApiService api = signedInGuest();
        for (int i = 0; i < batteries.length; i += 3) {
            api.addDevice(new BaseBody(new AddBody(batteries[i].replace(":", ""), batteries[i + 1], 0, 0, 0, "", "0", "0",
                    "1.7", "", batteries[i + 2]))).blockingFirst();
        }
    }

    /** The battery tab's page of the given class, once both pages are up. */
    public static <T> T page(SuperBatteryFragment tab, Class<T> type) throws InterruptedException {
        waitFor("the pages", () -> tab.getChildFragmentManager().getFragments().size() == 2);
        for (Object page : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError(type);
    }

    /** Clicks the row of the battery in a list of batteries. */
    public static void clickRow(RecyclerView list, String mac) {
        row(list, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().indexOf(new BatteryInfo(mac))).performClick();
    }

    @Test
    public void showsLiveReadingSwitchesToServerReadingAndAddsToDisplay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app, CAR);
        BatteryMonitorStub car = StandIns.devices.get(0);
        car.voltage = 12.46f;
        car.soc = 77;
        car.temperature = 31;
        signedInWith(CAR, "Car", "1", BOAT, "Boat", "0");
        // The boat's monitor is out of reach; the server holds its last reading.
        api().uploadRealtimeSync(new UploadRealBody(
                new RealBody(BOAT.replace(":", ""), "11.9", "42", "18", "0", "1700000000000"), "[]")).blockingFirst();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SuperBatteryFragment tab = (SuperBatteryFragment) main.fragments.get(0);
        BatteryFragment page = page(tab, BatteryFragment.class);
        waitFor("the car", () -> page.deviceName.getText().toString().equals("Car"));
        assertEquals(View.VISIBLE, page.notConnectLl.getVisibility());
        startBleService();
        waitFor("the live reading", () -> page.soc.getText().toString().equals("77%"));
        assertEquals("12.46V", page.voltage.getText().toString());
        assertTrue(page.temp.getText().toString().startsWith("31"));
        assertTrue(page.curveSfv.getPoints().size() > 0);
        assertTrue(page.bluetoothStatus.isSelected());
        assertEquals(View.GONE, page.notConnectLl.getVisibility());

        // Switch to the boat through the device popup: the server's reading shows.
        page.deviceLl.performClick();
        clickRow(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list), BOAT);
        waitFor("the boat's server reading", () -> page.soc.getText().toString().equals("42%"));
        assertEquals("Boat", page.deviceName.getText().toString());
        assertEquals("11.9V", page.voltage.getText().toString());

        // Add the car to the display: tapping the boat (shown already) picks nothing.
        page.deviceAdd.performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.list_view).getRootView();
        RecyclerView list = dialog.findViewById(R.id.list_view);
        TextView add = dialog.findViewById(R.id.add_btn);
        clickRow(list, BOAT);
        assertFalse(add.isEnabled());
        clickRow(list, CAR);
        assertTrue(add.isEnabled());
        add.performClick();
        waitFor("the four-battery page", () -> tab.viewpager2.getCurrentItem() == 1);
        assertFalse(BleManager.getInstance().isSingleMode());
        assertFalse(page.dialog.isShowing());
    }
}
