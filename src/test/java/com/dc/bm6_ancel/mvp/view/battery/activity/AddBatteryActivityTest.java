package com.dc.bm6_ancel.mvp.view.battery.activity;

import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.pass;
import static com.dc.bm6_ancel.FreshApp.row;
import static com.dc.bm6_ancel.FreshApp.signedInGuest;
import static com.dc.bm6_ancel.FreshApp.toast;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.dc.bm6_ancel.FreshApp;
import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.network.ApiService;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AddBatteryActivityTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * A custom SOC table whose first save fails (not signed in yet) and is saved again: the table
     * on screen keeps its order, and the service gets it lowest first, as on the first try.
     */
    @Test
    public void retriedSaveSendsTheTableTheSameWayUp() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        AddNoActivityTest.reportFirmware(AddNoActivityTest.A, "1.7");
        AddBatteryActivity add = Robolectric.buildActivity(AddBatteryActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), AddBatteryActivity.class).putExtra("serial_no", "A4C1380B2F21"))
                .setup().get();
        waitFor(() -> add.customEnabled);
        click(add.findViewById(R.id.battery_qian_custom_tv));
        click(add.findViewById(R.id.battery_add));
        waitFor(() -> toast() != null);
        assertFalse(add.isFinishing());
        List<Float> table = Arrays.asList(12.9f, 12.8f, 12.7f, 12.6f, 12.5f, 12.4f, 12.3f, 12.2f, 12.1f, 12.0f, 11.9f);
        assertEquals(table, add.qianAdapter.getData());

        ApiService api = signedInGuest();
        click(add.findViewById(R.id.battery_add));
        waitFor(add::isFinishing);
        BatteryInfo saved = api.listDevices(new BaseBody()).blockingFirst().getData().get(0);
        assertEquals(3, saved.getLeadType());
        assertEquals(table, saved.getList());
    }

    /**
     * A step button pressed and then dragged, so the list scrolls and the button gets a cancel:
     * the held-button repeat stops with it and the value stays.
     */
    @Test
    public void cancelledPressStepsNothing() throws Exception {
        SPUtils.getInstance().put("first_tip_edit_parameter", true);
        AddBatteryActivity add = Robolectric.buildActivity(AddBatteryActivity.class).setup().get();
        View up = row(add.qianRecycler, 1).findViewById(R.id.add);
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        pass(1500);
        assertEquals(12.8f, add.qianAdapter.getData().get(1), 0f);
    }
}
