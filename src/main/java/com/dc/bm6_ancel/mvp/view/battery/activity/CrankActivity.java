/*
 * Shows one cranking-test page per battery from BatteryRepository in a pager, with a row of dots
 * and a header for the battery on screen. initView builds one dot and one page per battery in list
 * order, so a pager position, a dot's child index and a batteryList index all name the same
 * battery. Turning a page goes through selectBattery, which fills the header and reads the
 * connection state once from BleManager. After that, connect-status events on the EventBus keep
 * the icon current for that battery only; the screen registers at the end of initView and
 * unregisters in onDestroy.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import ble.ota.BleConnection;
import ble.ota.BleManager;

import com.blankj.utilcode.util.ConvertUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity;
import com.dc.bm6_ancel.mvp.base.BaseFragment;
import com.dc.bm6_ancel.mvp.main.adapt.MyPagerAdapt;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.view.battery.frag.SuperCrankFragment;

import app.trip.BatteryRepository;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The cranking tests, one SuperCrankFragment page per stored battery, opened at the battery "info".
 * It is ChargeActivity's counterpart and uses its layout: a header with the shown battery and its
 * connection, page dots, and the pages.
 */
public class CrankActivity extends BaseActivity {
    public TextView deviceName;
    public TextView deviceNo;
    public ImageView bluetoothStatus;
    public ViewPager2 viewpager2;
    public RadioGroup group;

    /**
     * Pages, dots and batteryList share indices.
     */
    public List<BaseFragment> fragments = new ArrayList<>();
    public List<BatteryInfo> batteryList;
    /**
     * The battery shown in the header; null until the first page is selected, so status events
     * before that are ignored.
     */
    public BatteryInfo currentBattery;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_charge;
    }

    @Override
    public void initView() {
        setToolbarVisible(false);
        deviceName = findViewById(R.id.device_name);
        deviceNo = findViewById(R.id.device_no);
        bluetoothStatus = findViewById(R.id.bluetooth_status);
        viewpager2 = findViewById(R.id.viewpager2);
        group = findViewById(R.id.group);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        batteryList = BatteryRepository.getInstance().getBatteryList();
        // The dots are only shown when there is more than one battery to swipe between.
        group.setVisibility(batteryList.size() > 1 ? View.VISIBLE : View.GONE);
        for (BatteryInfo device : batteryList) {
            RadioButton rb = new RadioButton(this);
            rb.setButtonDrawable(R.drawable.sel_indicator_dot);
            rb.setGravity(Gravity.CENTER);
            rb.setPadding(ConvertUtils.dp2px(10), 0, 0, 0);
            // Each dot is 20dp wide with 10dp of left padding, so the row grows by 20dp per
            // battery.
            rb.setLayoutParams(new LinearLayout.LayoutParams(ConvertUtils.dp2px(20), ViewGroup.LayoutParams.WRAP_CONTENT));
            group.addView(rb);
            fragments.add(SuperCrankFragment.newInstance(device.getMac()));
        }

        viewpager2.setAdapter(new MyPagerAdapt(this, fragments));
        // ViewPager2 rejects an offscreen limit of zero, so the limit that keeps every page alive
        // is only set when pages exist.
        if (fragments.size() > 0) {
            viewpager2.setOffscreenPageLimit(fragments.size());
        }
        viewpager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectBattery(batteryList.get(position));
                ((RadioButton) group.getChildAt(position)).setChecked(true);
            }
        });

        BatteryInfo batteryInfo = (BatteryInfo) getIntent().getSerializableExtra("info");
        // Opens at the battery passed in; false jumps straight there without the swipe animation.
        viewpager2.setCurrentItem(batteryList.indexOf(batteryInfo), false);

        EventBus.getDefault().register(this);
    }

    public final void selectBattery(BatteryInfo batteryInfo) {
        currentBattery = batteryInfo;
        deviceName.setText(batteryInfo.getDeviceName());
        // Colons are stripped from the mac, so AA:BB:CC becomes AABBCC before it is formatted.
        deviceNo.setText(getString(R.string.mac_format, batteryInfo.getMac().replaceAll(":", "")));
        BleConnection connection = BleManager.getInstance().getConnection(batteryInfo.getMac());
        bluetoothStatus.setSelected(connection != null && connection.isConnected());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvents(MsgEvent msgEvent) {
        if (msgEvent.type == Events.MSG_BLE_CONNECT_STATUS && currentBattery != null && currentBattery.getMac().equalsIgnoreCase(msgEvent.mac)) {
            // Status 100 lights the icon; any other value clears it.
            bluetoothStatus.setSelected((int) msgEvent.data == 100);
        }
    }
}
