/*
 * Loads and charts history for four fixed slots, each holding a battery mac or an empty string, so
 * a series index in every chart equals a slot index. init fills the slots, wires the series boxes,
 * the range buttons and the date label, builds the three chart pages and calls loadHistory.
 * loadHistory asks the presenter for the range's series and for the month's day statuses. The
 * presenter answers through onHistoryLoaded, which keeps the series in lastData and lastStart and
 * hands them on the UI thread to each page that has a view. Visibility toggles skip loading and go
 * straight to the pages through showSeries.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseFragment;
import com.dc.bm6_ancel.mvp.base.MvpActivity;
import com.dc.bm6_ancel.mvp.main.adapt.MyPagerAdapt;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.DayItemStatus;
import com.dc.bm6_ancel.mvp.model.HistoryBean;
import com.dc.bm6_ancel.mvp.view.battery.frag.history.SocFragment;
import com.dc.bm6_ancel.mvp.view.battery.frag.history.TempFragment;
import com.dc.bm6_ancel.mvp.view.battery.frag.history.VoltageFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.core.TimeFormatter;
import app.presenter.HistoryPresenter;
import app.trip.BatteryRepository;

import contract.HistoryView;

import dialog.DatePickDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * History charts (charge level, voltage, temperature) of up to four batteries: the battery "info",
 * or without it the four display slots (seq 1 to 4). The range ends with the chosen day and spans
 * one, three or five days; each battery's line can be hidden. The month of the chosen day tells how
 * many days had a voltage or temperature alarm.
 */
public class HistoryActivity extends MvpActivity<HistoryPresenter> implements HistoryView {

    /**
     * Range lengths; loadHistory sends the ordinal (0, 1 or 2) to the presenter, while the charts
     * get the constant itself.
     */
    public enum HistoryRange {
        DAYS_1(1), DAYS_3(3), DAYS_5(5);

        public final int days;

        HistoryRange(int days) {
            this.days = days;
        }
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the final 1000L makes the product a long.
     */
    public static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public TextView date;
    public TextView monthStatus;
    public final CheckBox[] seriesBoxes = new CheckBox[4];

    /**
     * One mac per series; "" for an empty slot.
     */
    public final List<String> macs = new ArrayList<>(Arrays.asList("", "", "", ""));
    /**
     * Visibility per slot, set by that slot's check box; every slot starts shown.
     */
    public final boolean[] seriesVisible = {true, true, true, true};
    public HistoryRange range = HistoryRange.DAYS_1;
    /**
     * The last day of the range, at midnight.
     */
    public final Calendar day = Calendar.getInstance();
    public final List<BaseFragment> fragments = new ArrayList<>();
    /**
     * The last loaded series and the start of their range, handed to chart pages created later.
     */
    public List<List<HistoryBean>> lastData;
    public long lastStart;
    public DatePickDialog datePickDialog;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public HistoryPresenter createPresenter() {
        return new HistoryPresenter(this);
    }

    @Override
    public void init() {
        setTitleText(getString(R.string.main_history));
        date = findViewById(R.id.history_date);
        monthStatus = findViewById(R.id.history_month_status);
        seriesBoxes[0] = findViewById(R.id.history_series_0);
        seriesBoxes[1] = findViewById(R.id.history_series_1);
        seriesBoxes[2] = findViewById(R.id.history_series_2);
        seriesBoxes[3] = findViewById(R.id.history_series_3);

        // Slot names for the boxes; a slot with no battery keeps null and its box is hidden.
        String[] names = new String[4];
        BatteryInfo info = (BatteryInfo) getIntent().getSerializableExtra("info");
        if (info != null) {
            macs.set(0, info.getMac());
            names[0] = info.getDeviceName();
        } else {
            for (BatteryInfo battery : BatteryRepository.getInstance().getBatteryList()) {
                int seq = battery.getSeq();
                // Seq 1 to 4 maps to slot 0 to 3; batteries with any other seq are left out, and a
                // later battery with the same seq overwrites an earlier one.
                if (seq >= 1 && seq <= 4) {
                    macs.set(seq - 1, battery.getMac());
                    names[seq - 1] = battery.getDeviceName();
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            final int index = i;
            seriesBoxes[i].setText(names[i]);
            seriesBoxes[i].setVisibility(macs.get(i).isEmpty() ? View.GONE : View.VISIBLE);
            seriesBoxes[i].setOnCheckedChangeListener((button, checked) -> {
                seriesVisible[index] = checked;
                showSeries();
            });
        }

        ((RadioGroup) findViewById(R.id.history_range)).setOnCheckedChangeListener((group, checkedId) -> {
            // Any id other than the five-day or three-day button means one day; every change
            // reloads.
            range = checkedId == R.id.history_range_5 ? HistoryRange.DAYS_5
                    : checkedId == R.id.history_range_3 ? HistoryRange.DAYS_3 : HistoryRange.DAYS_1;
            loadHistory();
        });
        date.setOnClickListener(v -> showDatePicker());

        fragments.add(new SocFragment());
        fragments.add(new VoltageFragment());
        fragments.add(new TempFragment());
        ViewPager2 pager = findViewById(R.id.history_pager);
        pager.setAdapter(new MyPagerAdapt(this, fragments));
        pager.setOffscreenPageLimit(fragments.size());
        int[] titles = {R.string.main_soc, R.string.main_voltage, R.string.main_temperature};
        new TabLayoutMediator((TabLayout) findViewById(R.id.history_tabs), pager,
                (tab, position) -> tab.setText(titles[position])).attach();
        // A chart page whose view is made after the data came shows the data at once.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // With false as the last argument, only fragments of this activity's own manager are
            // reported, not fragments nested inside them.
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                if (lastData != null) {
                    showHistory(f);
                }
            }
        }, false);

        // The day is cut to midnight before the first load, so the range boundaries fall on day
        // starts.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        loadHistory();
    }

    /**
     * Returns slot 0's flag as its check box last set it; the next three do the same for slots 1
     * to 3.
     */
    public boolean isSeries0Visible() {
        return seriesVisible[0];
    }

    public boolean isSeries1Visible() {
        return seriesVisible[1];
    }

    public boolean isSeries2Visible() {
        return seriesVisible[2];
    }

    public boolean isSeries3Visible() {
        return seriesVisible[3];
    }

    public final void loadHistory() {
        date.setText(TimeFormatter.formatDate(day.getTimeInMillis()));
        // The range ends at the start of the day after the chosen one: with DAYS_3 and the 10th at
        // midnight, end is the 11th at midnight and start is the 8th, covering the 8th to the
        // 10th.
        long end = day.getTimeInMillis() + DAY_MILLIS;
        long start = end - range.days * DAY_MILLIS;
        // All four slots are sent, empty ones included, so the returned series stay aligned with
        // the slots; the month query gets only the real macs.
        presenter.queryHistory(macs, start, end, range.ordinal(), false);
        List<String> shown = new ArrayList<>();
        for (String mac : macs) {
            if (!mac.isEmpty()) {
                shown.add(mac);
            }
        }
        presenter.queryByMonth(shown, day.getTimeInMillis());
    }

    public final void showDatePicker() {
        datePickDialog = new DatePickDialog(this);
        datePickDialog.show();
        datePickDialog.setDate(day.getTimeInMillis(), true, false);
        datePickDialog.setOnDateListener((milliseconds, positive) -> {
            // The picked time replaces the day, and the range and the month are loaded again for
            // it.
            day.setTimeInMillis(milliseconds);
            loadHistory();
        });
    }

    /**
     * Comes from the history thread: the series of the range now being loaded.
     */
    @Override
    public void onHistoryLoaded(List<List<HistoryBean>> data, boolean noMoreHistoryData) {
        // The start is worked out on the calling thread from the day and range current when the
        // answer arrives, then handed to the UI task along with the data.
        long start = day.getTimeInMillis() + DAY_MILLIS - range.days * DAY_MILLIS;
        runOnUiThread(() -> {
            // An answer that arrives after the screen is gone is dropped rather than touching
            // released views.
            if (isDestroyed()) {
                return;
            }
            lastData = data;
            lastStart = start;
            for (BaseFragment fragment : fragments) {
                // Pages with no view yet are skipped here; the lifecycle callback in init shows
                // the data once their view exists.
                if (fragment.getView() != null) {
                    showHistory(fragment);
                }
            }
        });
    }

    public final void showHistory(Fragment fragment) {
        // Each page type has its own loadHistory, so the call is dispatched by type; any other
        // fragment is left alone.
        if (fragment instanceof SocFragment) {
            ((SocFragment) fragment).loadHistory(lastData, lastStart, range);
        } else if (fragment instanceof VoltageFragment) {
            ((VoltageFragment) fragment).loadHistory(lastData, lastStart, range);
        } else if (fragment instanceof TempFragment) {
            ((TempFragment) fragment).loadHistory(lastData, lastStart, range);
        }
    }

    /**
     * Pushes all four flags to every chart page, so one toggle changes the same slot in the
     * charge, voltage and temperature charts.
     */
    public final void showSeries() {
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof SocFragment) {
                ((SocFragment) fragment).setSeriesVisible(seriesVisible[0], seriesVisible[1], seriesVisible[2], seriesVisible[3]);
            } else if (fragment instanceof VoltageFragment) {
                ((VoltageFragment) fragment).setSeriesVisible(seriesVisible[0], seriesVisible[1], seriesVisible[2], seriesVisible[3]);
            } else if (fragment instanceof TempFragment) {
                ((TempFragment) fragment).setSeriesVisible(seriesVisible[0], seriesVisible[1], seriesVisible[2], seriesVisible[3]);
            }
        }
    }

    /**
     * mac → the stored days of the month; a day counts once however many batteries had the alarm.
     */
    @Override
    public void onDayStatusLoaded(HashMap map) {
        // Sets of recordDate strings: if two batteries had a voltage alarm on one day and a third
        // had one on another day, the voltage count is 2.
        Set<String> voltDays = new HashSet<>();
        Set<String> tempDays = new HashSet<>();
        for (Object list : map.values()) {
            for (Object item : (List<?>) list) {
                DayItemStatus status = (DayItemStatus) item;
                if (status.getBatteryVolStatus() == 1) {
                    voltDays.add(status.getRecordDate());
                }
                if (status.getBatteryTempStatus() == 1) {
                    tempDays.add(status.getRecordDate());
                }
            }
        }
        // The two counts fill the month summary, voltage days first.
        monthStatus.setText(getString(R.string.screens_history_month_status, voltDays.size(), tempDays.size()));
    }

    @Override
    public void onDestroy() {
        // The date dialog is closed before the activity goes, so it is not left attached to a
        // finished window.
        if (datePickDialog != null && datePickDialog.isShowing()) {
            datePickDialog.dismiss();
        }
        super.onDestroy();
    }
}
