/*
 * Robolectric tests of the four-slot battery dashboard. Putting "is_single" false before
 * MainActivity is built opens the battery tab on its second page. The seq strings given to
 * signedInWith decide which slot each battery fills, and "0" leaves a battery off the display. The
 * test class subscribes itself to EventBus after the page exists, so onMsgEvent can record what
 * the car slot's progress bar showed at each history step. remove drives delete mode and the
 * confirm dialog. The second test removes slots until one battery is left, then checks the single
 * page, the seq stored locally and on the server, and the signed-out view.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag;

import static com.dc.bm6_ancel.FreshApp.api;
import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.startBleService;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragmentTest.BOAT;
import static com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragmentTest.CAR;
import static com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragmentTest.clickRow;
import static com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragmentTest.page;
import static com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragmentTest.signedInWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import account.AccountManager;
import app.trip.BatteryRepository;
import ble.ota.BleManager;
import stubs.StandIns;
import stubs.device.BatteryMonitorStub;

/**
 * J7: the four-battery dashboard, from the start of a user who chose it before, with two battery
 * monitors sending live readings and history and a third battery bound but not on display.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryMuchFragmentTest {
    /**
     * Bound with seq "0" in the first test, so off the display, and with "3" in the second,
     * filling slot 3.
     */
    static final String VAN = "A4:C1:38:77:11:3C";

    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Assigned by each test before it is used by onMsgEvent or remove.
     */
    BatteryMuchFragment page;
    /** The car slot's sync bar as each history progress (event 19) left it: "sent:visible/shown". */
    final List<String> bar = new ArrayList<>();

    /** Registered after the page, so it runs after the page has handled each event. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // Only history progress for the car is recorded, as e.g. "40:true/40" mid-sync and
        // "100:false/100" once the bar is hidden at the end.
        if (event.type == 19 && CAR.equals(event.mac)) {
            bar.add(event.data + ":" + (page.device_1_progress.getVisibility() == View.VISIBLE) + "/" + page.device_1_progress.getProgress());
        }
    }

    @Test
    public void fillsSlotsSyncsHistoryChartsAddsAndRemoves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app, CAR, BOAT);
        // Slot texts show the soc without a percent sign, as "77" and "55".
        StandIns.devices.get(0).soc = 77;
        StandIns.devices.get(1).soc = 55;
        // 200 stored points give the car's sync enough progress events for the bar.size() > 2
        // check.
        for (int i = 0; i < 200; i++) {
            StandIns.devices.get(0).history.add(new BatteryMonitorStub.HistoryPoint(12.5f, 80, 20));
        }
        signedInWith(CAR, "Car", "1", BOAT, "Boat", "2", VAN, "Van", "0");
        SPUtils.getInstance().put("is_single", false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SuperBatteryFragment tab = (SuperBatteryFragment) main.fragments.get(0);
        page = page(tab, BatteryMuchFragment.class);
        assertEquals(1, tab.viewpager2.getCurrentItem());
        waitFor("two slots", () -> page.device2Name.getText().toString().equals("Boat"));
        assertEquals("Car", page.device1Name.getText().toString());
        assertEquals(View.VISIBLE, page.device3Add.getVisibility());
        assertEquals(View.VISIBLE, page.notConnectLl.getVisibility());

        // Registering before the BLE service starts means no progress event is missed.
        EventBus.getDefault().register(this);
        startBleService();
        waitFor("live readings in both slots", () -> page.device1Soc.getText().toString().equals("77")
                && page.device2Soc.getText().toString().equals("55"));
        // Each step but the last must show the bar visible at the percent just sent.
        waitFor("the end of the history sync", () -> bar.contains("100:false/100"));
        assertTrue(bar.size() > 2);
        for (String step : bar.subList(0, bar.size() - 1)) {
            String sent = step.substring(0, step.indexOf(':'));
            assertEquals(sent + ":true/" + sent, step);
        }
        assertTrue(page.device1Ble.isSelected() && page.device2Ble.isSelected());
        // The curve map is keyed by slot index, 0 for the car and 1 for the boat; clicking bm2
        // turns off drawing of slot 1's curve.
        waitFor("both curves", () -> page.curveSfv.getmMap().get(0) != null && page.curveSfv.getmMap().get(1) != null);
        assertTrue(page.curveSfv.draw[0] && page.curveSfv.draw[1]);
        page.bm2.performClick();
        assertFalse(page.curveSfv.draw[1]);

        // Slot 3: the car (shown already) can't be picked; the van can.
        page.device3Add.performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.rv).getRootView();
        RecyclerView list = dialog.findViewById(R.id.rv);
        TextView confirm = dialog.findViewById(R.id.confirm);
        assertTrue(((TextView) dialog.findViewById(R.id.title)).getText().toString().contains("1"));
        // The car already fills a slot, so choosing it leaves confirm disabled.
        clickRow(list, CAR);
        assertFalse(confirm.isEnabled());
        clickRow(list, VAN);
        confirm.performClick();
        waitFor("the van in slot 3", () -> page.device3Name.getText().toString().equals("Van"));

        // Remove it again: the page stays with two batteries.
        remove(page.device3Delete, page.device3Add);
        // Two batteries remain, so the tab stays on the four-slot page.
        assertEquals(1, tab.viewpager2.getCurrentItem());
    }

    /**
     * Down to one battery on display, the page goes back to the single dashboard with that battery
     * in slot 1 (here and on the server); signing out clears the tab.
     */
    @Test
    public void theLastBatteryOnDisplayMovesToTheSinglePage() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        // Seq 1 to 3 put the car, boat and van in slots 1 to 3.
        signedInWith(CAR, "Car", "1", BOAT, "Boat", "2", VAN, "Van", "3");
        SPUtils.getInstance().put("is_single", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SuperBatteryFragment tab = (SuperBatteryFragment) main.fragments.get(0);
        page = page(tab, BatteryMuchFragment.class);
        BatteryFragment single = page(tab, BatteryFragment.class);
        waitFor("three slots", () -> page.device3Name.getText().toString().equals("Van"));

        remove(page.device1Delete, page.device1Add);
        // After slot 1 is emptied, the boat slot's delete control is hidden again, and with two
        // batteries left the tab stays on page 1.
        assertEquals(View.GONE, page.device2Delete.getVisibility());
        assertEquals(1, tab.viewpager2.getCurrentItem());
        remove(page.device3Delete, page.device3Add);
        // With only the boat left, the tab returns to page 0 and single mode. The boat is
        // renumbered to seq 1 both locally and in the server's shown list.
        waitFor("the single page", () -> tab.viewpager2.getCurrentItem() == 0);
        assertEquals(View.VISIBLE, page.device2Add.getVisibility());
        assertTrue(BleManager.getInstance().isSingleMode());
        assertEquals(1, BatteryRepository.getInstance().query(BOAT).getSeq());
        List<BatteryInfo> shown = api().listShows(new BaseBody()).blockingFirst().getData();
        assertEquals(1, shown.size());
        assertEquals(1, shown.get(0).getSeq());
        waitFor("the boat on the single page", () -> single.deviceName.getText().toString().equals("Boat"));

        // Clearing the user info and letting the main looper run must bring up the signed-out view
        // on both pages.
        AccountManager.getInstance().saveUserInfo(null);
        idle();
        assertEquals(View.VISIBLE, tab.unLoginRl.getVisibility());
        assertEquals(View.VISIBLE, single.deviceTitle.getVisibility());
        assertEquals(View.GONE, single.deviceLl.getVisibility());
    }

    /** Removes a slot's battery through delete mode and the confirm dialog. */
    void remove(View delete, View emptied) throws InterruptedException {
        // Pending main-thread work is run first so delete mode starts from a settled page.
        idle();
        click(page.remove);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        page.confirmDialog.confirmButton.performClick();
        // The slot's add control showing again marks the removal as done.
        waitFor("the slot empty", () -> emptied.getVisibility() == View.VISIBLE);
    }
}
