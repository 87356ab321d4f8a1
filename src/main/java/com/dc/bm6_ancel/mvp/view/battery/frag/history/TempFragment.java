/*
 * Draws the temperature history chart: four series of readings, with ticks, values and the unit
 * label all routed through BatteryUtils so the chart follows its temperature conversion and unit.
 * initView builds the ticks and fills each series with 720 "-1001" placeholders before drawing an
 * empty one-day chart. loadHistory replaces the series from the host's query result and redraws.
 * Both paths end in setupChart, which chooses the x axis for the range, applies ticks, unit and
 * series, and copies the host HistoryActivity's visibility flags. The chart view is released with
 * the fragment's view.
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

import app.core.BatteryUtils;

public class TempFragment  extends BaseFragment {
    @BindView(R.id.chart_view)
    public ChartView chartView;

    public String[] tempSeries0;
    public String[] tempSeries1;
    public String[] tempSeries2;
    public String[] tempSeries3;
    public int[] yTicks;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_temp;
    }

    @Override
    public void initView() {

        if(chartView == null) return ;
        // Eight raw ticks run from -40 to 100 in steps of 20 (i = 3 gives 20), and each is then
        // passed through BatteryUtils.convertTemperature. The converted values stay fixed until
        // initView runs again.
        yTicks = new int[8];
        for (int i = 0; i < 8; i++) {
            yTicks[i] = i * 20 - 40;
            yTicks[i] = BatteryUtils.convertTemperature(yTicks[i]);
        }

        tempSeries0 = new String[720];
        tempSeries1 = new String[720];
        tempSeries2 = new String[720];
        tempSeries3 = new String[720];

        // -1001 marks a missing sample
        for (int i = 0; i < 720; i++) {
            tempSeries0[i] = "-1001";
            tempSeries1[i] = "-1001";
            tempSeries2[i] = "-1001";
            tempSeries3[i] = "-1001";
        }
        setupChart(Calendar.getInstance(), HistoryActivity.HistoryRange.DAYS_1);
    }

    public void setSeriesVisible(boolean v0, boolean v1, boolean v2, boolean v3){
        if(chartView == null) return ;
        chartView.setSeriesVisible(v0,v1,v2,v3);
        chartView.refresh();
    }

    /**
     * Needs at least four lists in data, in series order. Each series takes its list's length, so
     * an empty list gives an empty series. queryDate, in epoch milliseconds, becomes the chart's
     * calendar.
     */
    public void  loadHistory(List<List<HistoryBean>>data, long queryDate, HistoryActivity.HistoryRange mode){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(queryDate);
        List<HistoryBean> his0 = data.get(0);
        tempSeries0 = new String[his0.size()];
        for (int i = 0; i < his0.size(); i++){
            int temp = his0.get(i).getTemp();
            // The -1001 marker is passed through unformatted so the chart still recognises it as
            // missing. Every other value goes through formatTemperatureValue.
            tempSeries0[i] =  temp == -1001 ? String.valueOf(temp) : BatteryUtils.formatTemperatureValue(temp);
        }
        List<HistoryBean> his1 = data.get(1);
        tempSeries1 = new String[his1.size()];
        for (int i = 0; i < his1.size(); i++){
            int temp = his1.get(i).getTemp();
            tempSeries1[i] =  temp == -1001 ? String.valueOf(temp) : BatteryUtils.formatTemperatureValue(temp);
        }
        List<HistoryBean> his2 = data.get(2);
        tempSeries2 = new String[his2.size()];
        for (int i = 0; i < his2.size(); i++){
            int temp = his2.get(i).getTemp();
            tempSeries2[i] =  temp == -1001 ? String.valueOf(temp) : BatteryUtils.formatTemperatureValue(temp);
        }
        List<HistoryBean> his3 = data.get(3);
        tempSeries3 = new String[his3.size()];
        for (int i = 0; i < his3.size(); i++){
            int temp = his3.get(i).getTemp();
            tempSeries3[i] =  temp == -1001 ? String.valueOf(temp) : BatteryUtils.formatTemperatureValue(temp);
        }

        setupChart(calendar, mode);
    }

    /**
     * Does nothing while chartView is null. The unit is read from BatteryUtils on every call,
     * while the y ticks keep whatever initView computed. The context cast assumes a
     * HistoryActivity host and throws ClassCastException otherwise.
     */
    public final void setupChart(Calendar calendar,HistoryActivity.HistoryRange mode){
        if(chartView == null) return ;

        long[] xAxis = null;
        switch (mode){
            case DAYS_1:
            // Ranges other than DAYS_3 and DAYS_5 share the one-day axis of 0…720, which is 721
            // labels.
            default:
                xAxis = new long[721];
                for (int i = 0; i <= 720; i++) {
                    xAxis[i] = i;
                }
                chartView.setxTimes(30);
                break;
            case DAYS_3:
                // Uses 3 × 720 = 2160 steps plus index 0. DAYS_5 below uses 5 × 720 = 3600 in the
                // same way.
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
        chartView.setSeries(tempSeries0, tempSeries1, tempSeries2, tempSeries3);

        chartView.setUnit(BatteryUtils.getTemperatureUnit());
        chartView.setPopValueUnit(BatteryUtils.getTemperatureUnit());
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
