/*
 * Draws the voltage history chart: four series of volt readings against fixed, unevenly spaced
 * ticks labelled in V. initView builds the ticks and fills each series with 720 "-1001"
 * placeholders, then draws an empty one-day chart. loadHistory replaces the series from the host's
 * query result and redraws. Both routes finish in setupChart, which chooses the x axis for the
 * range, applies ticks, unit and series, turns proportional mode off on the chart, and copies the
 * host HistoryActivity's visibility flags. The chart view is released when the fragment's view is
 * destroyed.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag.history;

import butterknife.BindView;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseFragment;
import com.dc.bm6_ancel.mvp.model.HistoryBean;
import com.dc.bm6_ancel.mvp.view.battery.activity.HistoryActivity;
import com.dc.bm6_ancel.util.chart.ChartView;

import java.util.Calendar;
import java.util.List;

public class VoltageFragment  extends BaseFragment {
    @BindView(R.id.chart_view)
    public ChartView chartView;

    public String[] voltSeries0;
    public String[] voltSeries1;
    public String[] voltSeries2;
    public String[] voltSeries3;
    public int[] yTicks;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_voltage;
    }

    @Override
    public void initView() {
        if(chartView == null) return ;
        // Five ticks: 9, 11, 12, 13 and 15, spaced one apart around 12 and two apart at the ends.
        // setupChart reuses them and never rebuilds them.
        yTicks = new int[5];
        yTicks[0] = 9;
        yTicks[1] = 11;
        yTicks[2] = 12;
        yTicks[3] = 13;
        yTicks[4] = 15;

        voltSeries0 = new String[720];
        voltSeries1 = new String[720];
        voltSeries2 = new String[720];
        voltSeries3 = new String[720];

        // -1001 marks a missing sample
        for (int i = 0; i < 720; i++) {
            voltSeries0[i] = "-1001";
            voltSeries1[i] = "-1001";
            voltSeries2[i] = "-1001";
            voltSeries3[i] = "-1001";
        }
        setupChart(Calendar.getInstance(), HistoryActivity.HistoryRange.DAYS_1);
    }

    public void setSeriesVisible(boolean v0, boolean v1, boolean v2, boolean v3){
        if(chartView == null) return ;
        chartView.setSeriesVisible(v0,v1,v2,v3);
        chartView.refresh();
    }

    /**
     * Reads data.get(0) to get(3), so fewer than four lists throws. Volt values go through
     * String.valueOf without a check for -1001. Each series length follows its list, so an empty
     * list gives an empty series.
     */
    public void  loadHistory(List<List<HistoryBean>>data, long queryDate,HistoryActivity.HistoryRange mode){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(queryDate);

        List<HistoryBean> his0 = data.get(0);
        voltSeries0 = new String[his0.size()];
        for (int i = 0; i < his0.size(); i++){
            voltSeries0[i] = String.valueOf(his0.get(i).getVolt());
        }
        List<HistoryBean> his1 = data.get(1);
        voltSeries1 = new String[his1.size()];
        for (int i = 0; i < his1.size(); i++){
            voltSeries1[i] = String.valueOf(his1.get(i).getVolt());
        }
        List<HistoryBean> his2 = data.get(2);
        voltSeries2 = new String[his2.size()];
        for (int i = 0; i < his2.size(); i++){
            voltSeries2[i] = String.valueOf(his2.get(i).getVolt());
        }
        List<HistoryBean> his3 = data.get(3);
        voltSeries3 = new String[his3.size()];
        for (int i = 0; i < his3.size(); i++){
            voltSeries3[i] = String.valueOf(his3.get(i).getVolt());
        }

        setupChart(calendar, mode);
    }

    /**
     * No effect while chartView is null. The cast of context needs a HistoryActivity host; any
     * other host throws ClassCastException.
     */
    public final void setupChart(Calendar calendar,HistoryActivity.HistoryRange mode){
        if(chartView == null) return ;

        long[] xAxis = null;
        switch (mode){
            case DAYS_1:
            // Ranges other than DAYS_3 and DAYS_5 get the one-day axis: 0…720, which is 721
            // labels.
            default:
                xAxis = new long[721];
                for (int i = 0; i <= 720; i++) {
                    xAxis[i] = i;
                }
                chartView.setxTimes(30);
                break;
            case DAYS_3:
                xAxis = new long[2161];
                for (int i = 0; i <= 2160; i++) {
                    xAxis[i] = i;
                }
                chartView.setxTimes(720);
                break;
            case DAYS_5:
                xAxis = new long[3601];
                for (int i = 0; i <= 3600; i++) {
                    xAxis[i] = i;
                }
                chartView.setxTimes(720);
                break;
        }
        chartView.setxLabel(xAxis);
        chartView.setyLabel(yTicks);
        chartView.setSeries(voltSeries0, voltSeries1, voltSeries2, voltSeries3);
        chartView.setUnit("V");
        chartView.setPopValueUnit("V");
        // Of the three history charts in this package, only this one sets proportional to false.
        chartView.setProportional(false);
        chartView.setCalendar(calendar);
        chartView.setDays(mode);
        HistoryActivity activity = (HistoryActivity) context;
        chartView.setSeriesVisible(activity.isSeries0Visible(), activity.isSeries1Visible(), activity.isSeries2Visible(), activity.isSeries3Visible());
        chartView.refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(chartView != null){
            chartView.release();
        }
    }
}
