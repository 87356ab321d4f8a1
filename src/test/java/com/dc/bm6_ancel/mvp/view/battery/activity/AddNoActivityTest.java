/*
 * Drives the add-battery journey through the real activities: the home screen's add button opens
 * AddNoActivity, which starts AddBatteryActivity for a result with the chosen serial, and saving
 * there closes both screens with RESULT_OK. The outcome is checked in BatteryRepository, in the
 * EventBus events recorded after sign-in, and in the views. The static helpers are package-visible
 * and AddBatteryActivityTest reuses A and reportFirmware. Call next before finishOk for the same
 * screen: next only peeks at the started intent, and finishOk then takes it to send the result
 * back.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import static com.dc.bm6_ancel.FreshApp.api;
import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.recordEvents;
import static com.dc.bm6_ancel.FreshApp.toast;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.SoCBody;
import com.dc.bm6_ancel.mvp.view.web.CodeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import account.AccountManager;
import app.trip.BatteryRepository;
import stubs.StandIns;

/**
 * J4, add or edit a battery, from the home screen's add button: one battery picked from the
 * monitors nearby, one whose code is scanned (its firmware 1.7 is known, so it gets a custom SOC
 * table), then the first one edited from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNoActivityTest {
    /**
     * Monitor addresses in colon form, which is how BatteryRepository is keyed; the lists and the
     * serial_no extra show the same address in upper case with no colons, e.g. A4C1380B2F21.
     */
    static final String A = "A4:C1:38:0B:2F:21", B = "A4:C1:38:5E:90:07";

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void addsTwoBatteriesAndEditsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // StandIns.devices follows the order of the addresses given here, so index 1 is B, whose
        // row below reads 12.45V, while A keeps the 12.6V it shows without being set.
        StandIns.start(app, A, B);
        // Granted up front because the second battery is added by scanning its code, and that
        // opens CodeActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        StandIns.devices.get(1).voltage = 12.45f;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.presenter.loginAsGuest(); // the privacy sheet's guest button
        // Saving a battery before sign-in fails (see AddBatteryActivityTest), so the journey waits
        // until the guest login has stored a non-empty token.
        waitFor(() -> !AccountManager.getInstance().getToken().isEmpty());
        // Recording starts after sign-in, so the edit event looked up at the end is found among
        // the events that come later.
        List<MsgEvent<?>> events = recordEvents();

        // A: picked from the batteries nearby, each listed with its voltage
        AddNoActivity addNo = openAddNo(main);
        // Two rows means both monitors have been found and listed. The rows are then matched by
        // their serial text, so the order they arrive in does not matter.
        waitFor(() -> addNo.deviceAdapter.getData().size() == 2);
        assertEquals("12.6V", text(row(addNo.equipRv, "A4C1380B2F21"), R.id.vol));
        assertEquals("12.45V", text(row(addNo.equipRv, "A4C1385E9007"), R.id.vol));
        click(row(addNo.equipRv, "A4C1380B2F21"));
        AddBatteryActivity add = next(addNo, AddBatteryActivity.class);
        // The serial comes prefilled from the row that was picked, in its upper-case form without
        // colons.
        assertEquals("A4C1380B2F21", add.inputSerialNumber.getText().toString());
        add.inputNickName.setText("Car");
        add.inputYouHao.setText("8.5");
        add.inputPriceOid.setText("1.6");
        click(add.findViewById(R.id.battery_add));
        finishOk(add, addNo);
        // The save lands in the repository asynchronously, after the screens close, so the test
        // polls for it.
        waitFor(() -> BatteryRepository.getInstance().contains(A));

        // B: its code scanned; the monitor reported firmware 1.7 before, so a custom table is allowed
        reportFirmware(B, "1.7");
        AddNoActivity addNo2 = openAddNo(main);
        click(addNo2.findViewById(R.id.add_battery_icon));
        Intent scan = shadowOf(addNo2).getNextStartedActivityForResult().intent;
        assertEquals(CodeActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner returns the code in lower case. The accepted serial is still passed on in
        // upper case, as refusesWrongSerials shows.
        shadowOf(addNo2).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("text", "a4c1385e9007"));
        click(addNo2.findViewById(R.id.go_next));
        AddBatteryActivity add2 = next(addNo2, AddBatteryActivity.class);
        waitFor(() -> add2.customEnabled);
        click(add2.findViewById(R.id.battery_li_rb));
        click(add2.findViewById(R.id.battery_li_custom_tv));
        // Lets the custom table's rows lay out so that findViewHolderForAdapterPosition(0) returns
        // a holder.
        idle();
        View reduce = add2.liRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reduce);
        tap(reduce); // the first step asks to confirm the warning
        click(add2.tipDialog.findViewById(R.id.tip_confirm));
        // This second tap is the only one that steps the value: the table's first entry goes from
        // 12.9 to 12.89, one 0.01 V step, as the stored list below shows.
        tap(reduce);
        click(add2.findViewById(R.id.battery_add));
        finishOk(add2, addNo2);
        waitFor(() -> BatteryRepository.getInstance().contains(B));
        BatteryInfo b = BatteryRepository.getInstance().query(B);
        assertEquals(2, b.getType());
        assertEquals(2, b.getLeadType());
        assertEquals("1.7", b.getFirmwareVersion());
        assertEquals(Arrays.asList(12.89f, 12.8f, 12.7f, 12.6f, 12.5f, 12.4f, 12.3f, 12.2f, 12.1f, 12.0f, 11.9f), b.getList());
        BatteryInfo a = BatteryRepository.getInstance().query(A);
        assertEquals("Car", a.getNickName());
        assertEquals(8.5f, a.getAvgFuel(), 0);

        // A edited from the drawer: a new name, the fuel price cleared
        idle();
        // Scans the drawer's adapter for A's row; if A were missing, get() would throw an
        // out-of-bounds exception instead of failing an assertion.
        int rowA = 0;
        while (!A.equals(main.batteryAdapter.getData().get(rowA).getMac())) {
            rowA++;
        }
        click(main.recycler.findViewHolderForAdapterPosition(rowA).itemView.findViewById(R.id.bt_click));
        AddBatteryActivity edit = open(AddBatteryActivity.class);
        // Opened for an existing battery, the screen locks the serial, so only the name and the
        // other fields can change.
        assertFalse(edit.inputSerialNumber.isEnabled());
        edit.inputNickName.setText("Boat");
        edit.inputPriceOid.setText("");
        click(edit.findViewById(R.id.battery_add));
        waitFor(edit::isFinishing);
        waitFor(() -> "Boat".equals(BatteryRepository.getInstance().getDeviceName(A)));
        // The cleared price field is stored as 0, not kept at its old 1.6.
        assertEquals(0f, BatteryRepository.getInstance().query(A).getFuelPrice(), 0);
        // The event of type 26 must carry A's address and the edited BatteryInfo with its new
        // name. findFirst().get() throws if no such event was posted.
        MsgEvent<?> edited = events.stream().filter(e -> e.type == 26).findFirst().get();
        assertEquals(A, edited.mac);
        assertEquals("Boat", ((BatteryInfo) edited.data).getNickName());
    }

    /** The serial typed: empty, too short, not hex and already stored are refused; a new one goes on. */
    @Test
    public void refusesWrongSerials() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        // A is stored first, so its serial, typed in lower case, must still be refused as already
        // added. That shows the check ignores case.
        BatteryRepository.getInstance().save(new BatteryInfo(A));
        AddNoActivity addNo = Robolectric.buildActivity(AddNoActivity.class).setup().get();
        // Each pair is the typed serial and the toast it must raise: empty text, ten characters
        // instead of twelve, twelve characters with non-hex letters, and the stored A.
        Object[][] cases = {{"", R.string.no_battery_tips}, {"A4C1380B2F", R.string.input_right_serial_number},
                {"A4C1380B2FZZ", R.string.input_right_serial_number}, {"a4c1380b2f21", R.string.device_added}};
        for (Object[] c : cases) {
            addNo.inputSerialNumber.setText((String) c[0]);
            click(addNo.findViewById(R.id.go_next));
            assertEquals((String) c[0], addNo.getString((int) c[1]), toast());
            // A refused serial must not start the next screen; the serial doubles as the assertion
            // message.
            assertNull((String) c[0], shadowOf(addNo).getNextStartedActivityForResult());
        }
        addNo.inputSerialNumber.setText("a4c1385e9007");
        click(addNo.findViewById(R.id.go_next));
        assertEquals("A4C1385E9007", shadowOf(addNo).getNextStartedActivityForResult().intent.getStringExtra("serial_no"));
    }

    static AddNoActivity openAddNo(MainActivity main) {
        click(main.findViewById(R.id.add));
        return open(AddNoActivity.class);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeks without consuming the intent, so finishOk can later take the same intent and send
        // the result back to the first screen.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The second step closes with RESULT_OK, and so does the first when it gets that back. */
    static void finishOk(AddBatteryActivity add, AddNoActivity addNo) throws InterruptedException {
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Hands RESULT_OK back to AddNoActivity as if AddBatteryActivity had returned it, which
        // must make the first screen finish too.
        shadowOf(addNo).receiveResult(shadowOf(addNo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(addNo.isFinishing());
    }

    /** What BleService uploads once it has met the monitor. */
    static void reportFirmware(String mac, String version) {
        // Sends the device info with colons stripped from the address, as the service receives it
        // everywhere here, and blocks until the reply so the version is stored before the caller
        // goes on.
        api().uploadDeviceInfo(new BaseBody(new SoCBody(
                mac.replace(":", ""), "", "1", "1", "1", "[]", "BM6", "", "", "", version, "B", "", "", "", "")))
                .blockingFirst();
    }

    static View row(RecyclerView list, String mac) {
        // Runs pending layout first. Only rows currently attached as children are searched, and
        // none matching throws an AssertionError.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (mac.equals(text(row, R.id.serial_no))) {
                return row;
            }
        }
        throw new AssertionError("no row for " + mac);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(View view) {
        // DOWN and UP share one timestamp, making a short press that steps once. The step buttons
        // react to raw touches: a DOWN with no UP starts a repeat, as AddBatteryActivityTest
        // shows. The idle afterwards runs what the press posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }
}

