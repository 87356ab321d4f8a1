/*
 * Shows eight preset durations in a two-column grid and keeps one of them selected. initView
 * builds the list with the first entry preselected, and clicks move the selection. getSelectedTime
 * reports the chosen duration in seconds to the dialog hosting this page.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseFragment;
import com.dc.bm6_ancel.mvp.model.AlarmTime;
import com.dc.bm6_ancel.util.recycler.MarginDecoration;

import java.util.ArrayList;
import java.util.List;

public class Alarm1Fragment extends BaseFragment {
    @BindView(R.id.recycler)
    public RecyclerView recycler;

    /**
     * Durations in seconds; initView clears and refills this list, so a re-created view does not
     * duplicate entries.
     */
    public List<AlarmTime> alarmTimes = new ArrayList<>();
    public TimeAdapter adapter;

    /**
     * 当RecyclerView的某个项目被点击时调用的方法。
     * 该方法会遍历所有AlarmTime对象将它们的选中状态设置为false，
     * 然后将点击的项目设置为选中状态，并通知适配器数据集已改变。
     *
     * @param adapter  点击项所在的适配器。
     * @param view     被点击的视图。
     * @param position 点击项在适配器中的位置。
     */
    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        // 遍历所有AlarmTime对象，将选中状态设置为false
        for (AlarmTime alarmTime : this.adapter.getData()) {
            // Clearing every entry first keeps the selection single: after clicking the third
            // item, only 3600 is selected.
            alarmTime.setSelect(false);
        }

        // 将点击的项目设置为选中状态
        this.adapter.getData().get(position).setSelect(true);
        // 通知适配器数据集已发生变化，以便刷新UI
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(new MarginDecoration(20.0F, 2));

        alarmTimes.clear();
        // Presets run from 1800 s (30 min) to 28800 s (8 h). The first starts selected, so
        // getSelectedTime has a value before any click.
        alarmTimes.add(new AlarmTime(true, 1800L));
        alarmTimes.add(new AlarmTime(2700L));
        alarmTimes.add(new AlarmTime(3600L));
        alarmTimes.add(new AlarmTime(7200L));
        alarmTimes.add(new AlarmTime(10800L));
        alarmTimes.add(new AlarmTime(14400L));
        alarmTimes.add(new AlarmTime(21600L));
        alarmTimes.add(new AlarmTime(28800L));

        adapter = new TimeAdapter(alarmTimes);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> onItemClicked(quickAdapter, view, position));
        recycler.setAdapter(adapter);
    }

    /**
     * Returns the seconds of the first selected entry, or 0 when none is selected.
     */
    public Long getSelectedTime() {
        for (AlarmTime alarmTime : adapter.getData()) {
            if (alarmTime.isSelect()) {
                return alarmTime.getTime();
            }
        }

        return 0L;
    }

    /**
     * Declared as an inner class so convert can call the fragment's getString.
     */
    public class TimeAdapter extends BaseQuickAdapter<AlarmTime, BaseViewHolder> {
        public TimeAdapter(@Nullable List<AlarmTime> datas) {
            super(R.layout.item_time_select, datas);
        }

        @Override
        public void convert(BaseViewHolder helper, AlarmTime item) {
            long time = item.getTime();
            TextView timeTxt = helper.getView(R.id.time);
            // The selected flag drives the row's selected-state styling.
            timeTxt.setSelected(item.isSelect());

            // Integer division: 2700 s gives 45, shown as minutes. 7200 s gives 120, which is at
            // least 60, so it shows 2 with the hour string; leftover minutes are dropped.
            long min = time / 60;
            String s;
            if (min >= 60) {
                s = (min / 60) + " " + getString(R.string.hour);
            } else {
                s = min + " " + getString(R.string.min);
            }

            timeTxt.setText(s);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.frag_alarm_1;
    }
}
