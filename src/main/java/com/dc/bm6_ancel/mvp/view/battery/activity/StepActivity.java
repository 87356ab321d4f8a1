package com.dc.bm6_ancel.mvp.view.battery.activity;

import com.blankj.utilcode.util.ToastUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The charging system retest of the battery "mac": the steps to follow while the monitor measures.
 * The result (event 8) closes it; the charging page behind it shows the result. Losing the
 * connection (event 6) ends it too.
 */
public class StepActivity extends BaseActivity {
    public String mac;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_step;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.main_charging_test));
        mac = getIntent().getStringExtra("mac");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvents(MsgEvent msgEvent) {
        if (msgEvent.mac == null || !msgEvent.mac.equalsIgnoreCase(mac)) {
            return;
        }
        switch (msgEvent.type) {
            case Events.MSG_CHARGE_RESULT:
                finish();
                break;
            case Events.MSG_BLE_CONNECT_STATUS:
                if ((Integer) msgEvent.data != 100) {
                    ToastUtils.showShort(R.string.conn_lose);
                    finish();
                }
                break;
        }
    }
}
