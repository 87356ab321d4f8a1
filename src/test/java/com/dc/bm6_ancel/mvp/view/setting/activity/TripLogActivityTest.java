/*
 * Checks the unit and currency screen opened from the settings tab. Each radio button click stores
 * a code under "unit" or "money" and posts an event of type 23. The drawer's fuel price and the
 * settings row's label then follow the choice. openTripLog builds the main activity and, if asked,
 * signs in and adds one battery through the API and refreshes the drawer. It then clicks the
 * settings row and pauses the main activity. main and settings stay in fields, so the tests can
 * check the screen behind.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import static com.dc.bm6_ancel.FreshApp.api;
import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.recordEvents;
import static com.dc.bm6_ancel.FreshApp.signInAsGuest;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.body.AddBody;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.view.setting.fragment.SettingFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubs.StandIns;

/**
 * J16: the unit and currency chosen from the settings tab are stored, heard (event 23) and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class TripLogActivityTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Kept as a controller so the tests can pause and resume the main activity.
     */
    ActivityController<MainActivity> main;
    SettingFragment settings;

    /** The launcher, its settings tab, then its unit and currency row. */
    TripLogActivity openTripLog(boolean withBattery) throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        if (withBattery) {
            // A signed-in user with one battery (fuel at 1.5 a litre) in the drawer.
            signInAsGuest(main.get());
            api().addDevice(new BaseBody(new AddBody("A4C1380B2F21",
                    "Van", 1, 1, 0, "", "8", "1.5", "", "", "1"))).blockingFirst();
            // Reloads the drawer's list from the server; waitFor holds until the one battery is in
            // it.
            main.get().onRefresh(main.get().refresh);
            waitFor(() -> main.get().batteryAdapter.getData().size() == 1);
            idle(100);
        }
        main.get().tabLayout.getTabAt(3).select();
        idle(100);
        settings = (SettingFragment) main.get().fragments.get(3);
        settings.getView().findViewById(R.id.triplog).performClick();
        // The main activity is paused while the unit screen is up and resumed only at the end of
        // the first test.
        main.pause();
        return open(TripLogActivity.class);
    }

    @Test
    public void unitAndCurrencyAreStoredAndShown() throws Exception {
        TripLogActivity tripLog = openTripLog(true);
        TextView fuelPrice = main.get().findViewById(R.id.fuel_price);
        // Before any choice the defaults are metric and dollars.
        assertTrue(fuelPrice.getText().toString().endsWith("$ 1.5"));
        assertTrue(tripLog.metric.isChecked());
        assertTrue(tripLog.recordDollar.isChecked());
        // Events are recorded only from here, so just the two clicks' events are counted.
        List<MsgEvent<?>> events = recordEvents();

        click(tripLog.imperial);
        click(tripLog.recordPound);
        // Imperial is stored as 0 and pounds as 4, pounds' place in the button list of the other
        // test.
        assertEquals(0, SPUtils.getInstance().getInt("unit"));
        assertEquals(4, SPUtils.getInstance().getInt("money"));
        // One event per click.
        assertEquals(2, events.stream().filter(e -> e.type == 23).count());
        assertFalse(tripLog.recordDollar.isChecked());
        // The drawer's battery heard it and shows its fuel price in pounds.
        idle(100);
        assertTrue(((TextView) main.get().findViewById(R.id.fuel_price)).getText().toString().endsWith("£ 1.5"));

        tripLog.finish();
        main.resume();
        assertEquals("mph, GBP (£)", settings.unitMoney.getText().toString());
        // A new screen reads the stored choices back.
        TripLogActivity again = Robolectric.buildActivity(TripLogActivity.class).setup().get();
        assertTrue(again.imperial.isChecked());
        assertTrue(again.recordPound.isChecked());
    }

    /** Each stored code is labelled in the settings row as its own button names it. */
    @Test
    public void everyChoiceIsLabelledAsItsButton() throws Exception {
        TripLogActivity tripLog = openTripLog(false);
        RadioButton[] money = {tripLog.recordDollar, tripLog.recordRenminbi, tripLog.recordCanada, tripLog.recordAud,
                tripLog.recordPound, tripLog.recordOu, tripLog.recordJapan, tripLog.recordVnd, tripLog.recordRub,
                tripLog.recordHK, tripLog.record_pln, tripLog.record_krw, tripLog.record_myr, tripLog.record_nzd};
        // The stored code is each button's index, 0 for dollars to 13 for the last of the 14.
        for (int code = 0; code < money.length; code++) {
            click(money[code]);
            assertEquals(code, SPUtils.getInstance().getInt("money"));
            // The main activity stays paused here, so the row is refreshed by hand.
            settings.updateUnitMoney();
            assertEquals("km/h, " + money[code].getText(), settings.unitMoney.getText().toString());
        }
        click(tripLog.imperial);
        settings.updateUnitMoney();
        // Only the unit part is checked, since the currency left is the last one clicked.
        assertTrue(settings.unitMoney.getText().toString().startsWith("mph, "));
    }
}
