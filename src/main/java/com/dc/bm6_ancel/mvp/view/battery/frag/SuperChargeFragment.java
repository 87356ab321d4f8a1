/*
 * Shows the latest charging-system test for one battery, chosen by the mac in the arguments: test
 * time, a status line, and no-load voltage, load voltage and ripple. Each of the three readings is
 * drawn as a StripeProgress in NORMAL or WARNING state with a text label. Results come from
 * presenter.loadCharge on resume while none is cached, or from MSG_CHARGE_RESULT bus events with a
 * matching mac; both end in showChargeBean, which caches and renders. initData must run first to
 * set mac and lowVoltLimit from the stored battery type. The retest button follows BLE connection
 * events and opens StepActivity only when a live reading allows it.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag;

import app.trip.BatteryRepository;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.MvpFragment;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.ChargeBean;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.RealTimeBean;
import com.dc.bm6_ancel.mvp.view.battery.activity.ChargeDesActivity;
import com.dc.bm6_ancel.mvp.view.battery.activity.StepActivity;
import com.dc.bm6_ancel.util.chart.StripeProgress;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import contract.ChargeView;

import app.presenter.ChargePresenter;

import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import ble.ota.BleConnection;
import ble.ota.BleManager;

import app.core.AppLogger;
import app.core.TimeFormatter;

public class SuperChargeFragment extends MvpFragment<ChargePresenter> implements ChargeView {


    @BindView(R.id.test_time)
    public TextView testTime;
    @BindView(R.id.status)
    public TextView status;
    @BindView(R.id.load_progress)
    public StripeProgress loadProgress;
    @BindView(R.id.charge_load)
    public TextView chargeLoad;
    @BindView(R.id.noload_progress)
    public StripeProgress noloadProgress;
    @BindView(R.id.charge_noload)
    public TextView chargeNoload;
    @BindView(R.id.ripple_progress)
    public StripeProgress rippleProgress;
    @BindView(R.id.charge_ripple)
    public TextView chargeRipple;
    @BindView(R.id.reload_test)
    public TextView reloadTest;
    @BindView(R.id.scroll)
    public NestedScrollView scroll;
    /**
     * Read from the "param1" argument; bus events are matched to it ignoring case.
     */
    public String mac;
    /**
     * Lower edge of the normal band for both voltage bars; stays 13.5 unless initData finds a type
     * 2 battery.
     */
    public float lowVoltLimit = 13.5f;
    /**
     * Last result shown; while non-null, onResume skips reloading.
     */
    public ChargeBean chargeBean;

    public static SuperChargeFragment newInstance(String mac) {
        SuperChargeFragment fragment = new SuperChargeFragment();
        Bundle args = new Bundle();
        // initData reads the mac back from this same key.
        args.putString("param1", mac);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_charge;
    }

    @Override
    public void initData() {
        if (getArguments() != null)
            mac = getArguments().getString("param1");

        // With no stored record, or a type other than 1 or 2, the default limit stays.
        BatteryInfo info = BatteryRepository.getInstance().query(mac);
        if (info != null) {
            switch (info.getType()) {
                case 1:
                    lowVoltLimit = 13.5f;
                    break;
                case 2:
                    lowVoltLimit = 13.0f;
                    break;
            }
        }

        BleConnection connection = BleManager.getInstance().getConnection(mac);
        // Starting state only; MSG_BLE_CONNECT_STATUS events update it afterwards.
        reloadTest.setEnabled(connection != null && connection.isConnected());
        EventBus.getDefault().register(this);

    }


    @Override
    public ChargePresenter createPresenter() {
        return new ChargePresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null result from the presenter leaves chargeBean null, so the next resume asks again.
        if (chargeBean == null)
            presenter.loadCharge(mac);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({2131296654, R.id.reload_test})
    public void onViewClicked(View view) {
        // The case with the numeric id opens ChargeDesActivity and records a "ChargingTip"
        // analytics event; the reload_test case runs guarded checks before starting a retest.
        switch (view.getId()) {
            case 2131296654:
                ActivityUtils.startActivity(ChargeDesActivity.class);
                MobclickAgent.onEvent(context, "ChargingTip");
                break;
            case R.id.reload_test: {
                try {
                    BleConnection connection = BleManager.getInstance().getConnection(mac);
                    // The connection is read again at click time because it can have dropped since
                    // the button was enabled.
                    if (connection == null || !connection.isConnected()) {
                        ToastUtils.showShort(R.string.conn_lose);
                        return;
                    }
                    RealTimeBean realTimeBean = connection.getDataOperation().getCurrentRealTime();
                    // Only a present reading whose status is 2 lets the test start; anything else
                    // shows the try-later toast.
                    if (realTimeBean == null || realTimeBean.status != 2) {
                        ToastUtils.showShort(R.string.test_later);
                        return;
                    }
                    Intent intent = new Intent(context, StepActivity.class);
                    intent.putExtra("mac", mac);
                    ActivityUtils.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.logError("重新测试Log:" + e.getMessage());
                }
                break;
            }
        }
    }

    @Override
    public void showChargeBean(ChargeBean chargeBean) {
        this.chargeBean = chargeBean;
        // showChargeData returns early on null, leaving the previous views as they were.
        showChargeData(chargeBean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvents(MsgEvent msgEvent) {
        switch (msgEvent.type) {
            case Events.MSG_CHARGE_RESULT:
                ChargeBean bean = (ChargeBean) msgEvent.data;
                // The event must carry a non-null mac; results for other batteries are ignored.
                if (msgEvent.mac.equalsIgnoreCase(mac)) {
                    // Jumps back to the top so the first rows of the new result are in view.
                    scroll.smoothScrollTo(0, 0);
                    showChargeBean(bean);
                }
                break;
            case Events.MSG_BLE_CONNECT_STATUS:
                String eventMac = msgEvent.mac;
                // Only the value 100 enables retest; any other integer disables it.
                boolean connect = (Integer) msgEvent.data == 100;
                if (eventMac.equalsIgnoreCase(mac)) {
                    reloadTest.setEnabled(connect);
                }
                break;
        }
    }

    public void showChargeData(ChargeBean chargeBean) {
        if (chargeBean == null)
            return;

        // The button text switches to the test-again string once any result has been shown.
        reloadTest.setText(R.string.str_test_again);
        testTime.setText(getString(R.string.test_time_str, TimeFormatter.formatDateTimeSeconds(chargeBean.testTimestamp)));
        Drawable drawable = null;
        // Status 1 gets the good icon and color; 2 and 3 share the bad icon with different text;
        // any other value leaves the status text and icon untouched.
        switch (chargeBean.status) {
            case 2:
                drawable = getResources().getDrawable(R.mipmap.ic_state_bad);
                status.setTextColor(getResources().getColor(R.color.txt_2));
                status.setText(R.string.discharge);
                break;
            case 3:
                drawable = getResources().getDrawable(R.mipmap.ic_state_bad);
                status.setTextColor(getResources().getColor(R.color.txt_2));
                status.setText(R.string.suspend);
                break;
            case 1:
                drawable = getResources().getDrawable(R.mipmap.ic_state_good);
                status.setTextColor(getResources().getColor(R.color.good_color));
                status.setText(R.string.good_health);
                break;
        }
        if (drawable != null) {
            // setCompoundDrawables uses the bounds as given, so they are set to a 15 dp square
            // first; without bounds the icon would not show.
            drawable.setBounds(0, 0, ConvertUtils.dp2px(15), ConvertUtils.dp2px(15));
            status.setCompoundDrawablePadding(ConvertUtils.dp2px(5));
            status.setCompoundDrawables(drawable, null, null, null);
        }
        // The progress getters receive true only for type 1, which picks their scale; this type is
        // looked up by the result's own mac, while lowVoltLimit came from the fragment's mac.
        int type = BatteryRepository.getInstance().getBatteryType(chargeBean.getMac());//电池类型
        float noloadvo = chargeBean.noloadVolt;
        // There are three bands: below lowVoltLimit is low, 14.7 and above is high, and anything
        // between is normal. Low and high both use WARNING. For type 2 (limit 13.0): 12.9 V is low, 13.2 V is
        // normal and 14.7 V is high.
        if (noloadvo < lowVoltLimit) {
            //空载电压偏低，显示红色
            noloadProgress.setProgress(chargeBean.getNoLoadVoltProgress(type == 1), String.format(Locale.ENGLISH, "%.2fV", chargeBean.noloadVolt), StripeProgress.State.WARNING, true);
            chargeNoload.setText(getString(R.string.no_load_desc, chargeBean.noloadVolt + "", getString(R.string.low_voltage)));
        } else if (noloadvo >= 14.7f) {
            noloadProgress.setProgress(chargeBean.getNoLoadVoltProgress(type == 1), String.format(Locale.ENGLISH, "%.2fV", chargeBean.noloadVolt), StripeProgress.State.WARNING, true);
            chargeNoload.setText(getString(R.string.no_load_desc, chargeBean.noloadVolt + "", getString(R.string.high_voltage)));
        } else {
            noloadProgress.setProgress(chargeBean.getNoLoadVoltProgress(type == 1), String.format(Locale.ENGLISH, "%.2fV", chargeBean.noloadVolt), StripeProgress.State.NORMAL, true);
            chargeNoload.setText(getString(R.string.no_load_desc, chargeBean.noloadVolt + "", getString(R.string.normal_voltage)));
        }
        // Load voltage uses the same three bands; for type 1 (limit 13.5): 13.4 V is low, 14.0 V
        // normal and 14.8 V high.
        float loadvo = chargeBean.loadVolt;
        if (loadvo < lowVoltLimit) {
            //负载电压偏低，显示红色
            loadProgress.setProgress(chargeBean.getLoadVoltProgress(type == 1), String.format(Locale.ENGLISH, "%.2fV", chargeBean.loadVolt), StripeProgress.State.WARNING, true);
            chargeLoad.setText(getString(R.string.load_str, chargeBean.loadVolt + "", getString(R.string.low_voltage)));
        } else if (loadvo >= 14.7f) {
            loadProgress.setProgress(chargeBean.getLoadVoltProgress(type == 1), String.format(Locale.ENGLISH, "%.2fV", chargeBean.loadVolt), StripeProgress.State.WARNING, true);
            chargeLoad.setText(getString(R.string.load_str, chargeBean.loadVolt + "", getString(R.string.high_voltage)));
        } else {
            loadProgress.setProgress(chargeBean.getLoadVoltProgress(type == 1), String.format(Locale.ENGLISH, "%.2fV", chargeBean.loadVolt), StripeProgress.State.NORMAL, true);
            chargeLoad.setText(getString(R.string.load_str, chargeBean.loadVolt + "", getString(R.string.normal_voltage)));
        }
        // Ripple has a single cut at progress 66: 65 is normal, 66 or more is shown as high. The
        // label truncates the millivolts, so 45.8 shows as 45mV.
        int progressInt = chargeBean.getRipVoltProgress();
        if (progressInt < 33 * 2) {
            rippleProgress.setProgress(progressInt, String.format(Locale.ENGLISH, "%dmV", (int) chargeBean.rippleVolt), StripeProgress.State.NORMAL, true);
            chargeRipple.setText(getString(R.string.ripple_str, (int) chargeBean.rippleVolt, getString(R.string.normal_voltage)));
        } else {
            rippleProgress.setProgress(progressInt, String.format(Locale.ENGLISH, "%dmV", (int) chargeBean.rippleVolt), StripeProgress.State.WARNING, true);
            chargeRipple.setText(getString(R.string.ripple_str, (int) chargeBean.rippleVolt, getString(R.string.high_voltage)));
        }
    }
}
