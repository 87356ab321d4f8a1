/*
 * Shows the latest cranking test for one battery, chosen by the mac in the arguments. The screen
 * holds the test time, a status line, the crank duration in ms, the voltage curve in a BTChart,
 * and the crank voltage as a StripeProgress in NORMAL or WARNING state. Results come from
 * presenter.loadCrankVolt on resume while none is cached, or from MSG_CRANK_RESULT events with a
 * matching mac; both go through showCrankVoltage. initData must run first to set mac and the
 * low-voltage limit from the stored battery type.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag;

import app.trip.BatteryRepository;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.MvpFragment;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.CrankVoltBean;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.view.battery.activity.CrankDesActivity;
import com.dc.bm6_ancel.util.chart.BTChart;
import com.dc.bm6_ancel.util.chart.StripeProgress;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import contract.CrankVoltView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.presenter.CrankVoltPresenter;

import org.greenrobot.eventbus.ThreadMode;

import app.core.TimeFormatter;

public class SuperCrankFragment extends MvpFragment<CrankVoltPresenter> implements CrankVoltView {
    @BindView(R.id.test_time)
    public TextView testTime;
    @BindView(R.id.status)
    public TextView status;
    @BindView(R.id.m_strip_progress)
    public StripeProgress mStripProgress;
    @BindView(R.id.crank_voltage)
    public TextView crankVoltage;
    @BindView(R.id.crank_time)
    public TextView crankTime;
    @BindView(R.id.curve)
    public BTChart curve;
    /**
     * Read from "param1"; crank events are matched to it ignoring case.
     */
    public String mac;
    /**
     * Edge between low and normal crank voltage; 9.6 unless a stored type 2 battery lowers it to
     * 8.0.
     */
    public float lowVoltLimit = 9.6f;
    /**
     * Last result passed to showCrankVoltage, even null; a non-null value stops onResume from
     * reloading.
     */
    public CrankVoltBean crankVoltBean;

    public static SuperCrankFragment newInstance(String mac) {
        SuperCrankFragment superCrankFragment = new SuperCrankFragment();
        Bundle args = new Bundle();
        args.putString("param1", mac);
        superCrankFragment.setArguments(args);
        return superCrankFragment;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_crank;
    }

    @Override
    public void initData() {

        if (getArguments() != null)
            mac = getArguments().getString("param1");
        // No stored record, or a type other than 1 or 2, keeps the 9.6 default.
        BatteryInfo info = BatteryRepository.getInstance().query(mac);
        if (info != null) {
            switch (info.getType()) {
                case 1:
                    lowVoltLimit = 9.6f;
                    break;
                case 2:
                    lowVoltLimit = 8.0f;
                    break;
            }
        }

        EventBus.getDefault().register(this);

    }

    /**
     * Bound to a view given only by numeric id; opens CrankDesActivity and records a "CrankingTip"
     * analytics event.
     */
    @OnClick(2131296654)
    public void onViewClicked() {
        ActivityUtils.startActivity(CrankDesActivity.class);
        MobclickAgent.onEvent(context, "CrankingTip");
    }

    @Override
    public CrankVoltPresenter createPresenter() {
        return new CrankVoltPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null result keeps crankVoltBean null, so the next resume asks the presenter again.
        if (crankVoltBean == null)
            presenter.loadCrankVolt(mac);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showCrankVoltage(CrankVoltBean crankVoltBean) {
        // Cached before the null check, so a null result also clears the cache while the views
        // keep their old content.
        this.crankVoltBean = crankVoltBean;
        if (crankVoltBean != null) {
            testTime.setText(getString(R.string.test_time_str, TimeFormatter.formatDateTimeSeconds(crankVoltBean.testTimestamp)));
            Drawable drawable = null;
            // Status 1 shows the good icon and text, 2 the bad ones; any other value leaves the
            // status line as it was.
            switch (crankVoltBean.status) {
                case 1:
                    drawable = getResources().getDrawable(R.mipmap.ic_state_good);
                    status.setTextColor(getResources().getColor(R.color.good_color));
                    status.setText(R.string.crank_good);
                    break;
                case 2:
                    drawable = getResources().getDrawable(R.mipmap.ic_state_bad);
                    status.setTextColor(getResources().getColor(R.color.txt_2));
                    status.setText(2131820726);
                    break;
            }
            if (drawable != null) {
                // Bounds come from the drawable's own minimum size, since setCompoundDrawables
                // draws nothing without them.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                status.setCompoundDrawablePadding(ConvertUtils.dp2px(5));
                status.setCompoundDrawables(drawable, null, null, null);
            }

            // The duration number is set at size 18 and the ms unit at 14, with SpanUtils' dp flag
            // on both.
            SpanUtils.with(crankTime).append(crankVoltBean.duration + "")
                    .setFontSize(18, true).append("ms").setFontSize(14, true).create();

            List<PointF> list = new ArrayList<>();
            // Sample i goes to x = 0.01·(i+1), so 250 samples span x from 0.01 to 2.50; the y
            // value is the sample itself.
            for (int i = 0; i < crankVoltBean.getList().size(); i++) {
                list.add(new PointF((float) (0.01 * (i + 1)), crankVoltBean.getList().get(i)));
            }
            curve.setLineData(list);
            // The flag passed to the progress getter is true only for type 1, which picks the
            // voltage bar's scale; the type is looked up by the result's own mac.
            int type = BatteryRepository.getInstance().getBatteryType(crankVoltBean.getMac());
            float vo = crankVoltBean.voltage;

            // Below lowVoltLimit is low, 14.0 and above is high, and anything between is normal. For
            // type 2 (lowVoltLimit 8.0): 7.9 V is low, 9.0 V is normal and 14.0 V is high.
            if (vo < lowVoltLimit) {
                //电压偏低，显示红色
                mStripProgress.setProgress(crankVoltBean.getVoltProgress(type == 1), String.format(Locale.ENGLISH, "%.2fV", crankVoltBean.voltage), StripeProgress.State.WARNING, true);
                crankVoltage.setText(getString(R.string.crank_desc, crankVoltBean.voltage + "", getString(R.string.low_voltage)));
            } else if (vo >= 14.0f) {
                mStripProgress.setProgress(crankVoltBean.getVoltProgress(type == 1), String.format(Locale.ENGLISH, "%.2fV", crankVoltBean.voltage), StripeProgress.State.WARNING, true);
                crankVoltage.setText(getString(R.string.crank_desc, crankVoltBean.voltage + "", getString(R.string.high_voltage)));
            } else {
                mStripProgress.setProgress(crankVoltBean.getVoltProgress(type == 1), String.format(Locale.ENGLISH, "%.2fV", crankVoltBean.voltage), StripeProgress.State.NORMAL, true);
                crankVoltage.setText(getString(R.string.crank_desc, crankVoltBean.voltage + "", getString(R.string.normal_voltage)));

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvents(MsgEvent msgEvent) {
        // Only crank results are handled; the event must carry a non-null mac, and results for
        // other batteries are ignored.
        if (msgEvent.type == Events.MSG_CRANK_RESULT) {
            String eventMac = msgEvent.mac;
            CrankVoltBean crankVoltBean = (CrankVoltBean) msgEvent.data;
            if (eventMac.equalsIgnoreCase(mac)) {
                showCrankVoltage(crankVoltBean);
            }
        }
    }
}
