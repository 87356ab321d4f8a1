/*
 * Super charge screen with one SuperChargeFragment page per stored battery. The battery list from
 * BatteryRepository sets the order of the pages, the radio-button dots and the entries in the
 * device popup, so a position means the same battery in all three. Selecting a page, by swipe or
 * from the popup, calls selectBattery, which stores currentBattery and refreshes the name, number
 * and Bluetooth icon. EventBus connection events keep that icon in step for the current battery
 * only.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ble.ota.BleConnection;
import ble.ota.BleManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity;
import com.dc.bm6_ancel.mvp.base.BaseFragment;
import com.dc.bm6_ancel.mvp.main.adapt.MyPagerAdapt;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.view.battery.frag.SuperChargeFragment;
import com.dc.bm6_ancel.util.recycler.DeviceItemDecoration;

import app.trip.BatteryRepository;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.BatteryUtils;

/**
 * 超级充电界面
 */

public class ChargeActivity extends BaseActivity {
    @BindView(R.id.device_name)
    public TextView deviceName;
    @BindView(R.id.device_no)
    public TextView deviceNo;
    @BindView(R.id.bluetooth_status)
    public ImageView bluetoothStatus;
    @BindView(R.id.viewpager2)
    public ViewPager2 viewpager2;
    @BindView(R.id.group)
    public RadioGroup group;
    @BindView(R.id.device_ll)
    public LinearLayoutCompat deviceLl;

    /**
     * One fragment per battery, in list order. The ViewPager2 adapter reads this list.
     */
    public List<BaseFragment> fragments = new ArrayList<>();
    public List<BatteryInfo> batteryList;
    /**
     * Battery of the selected page. It is null until a page is selected.
     */
    public BatteryInfo currentBattery;

    @Override
    public int getContentLayoutId() {
        return 2131492897;
    }

    @Override
    public void initView() {
        setToolbarVisible(false);

        batteryList = BatteryRepository.getInstance().getBatteryList();

        // The page dots are shown only when there is more than one battery to swipe between.
        group.setVisibility(batteryList.size() > 1 ? View.VISIBLE : View.GONE);

        for (BatteryInfo device : batteryList) {
            RadioButton rb = new RadioButton(this);
            rb.setButtonDrawable(2131230874);
            rb.setGravity(Gravity.CENTER);
            rb.setPadding(ConvertUtils.dp2px(10), 0, 0, 0);
            rb.setLayoutParams(new LinearLayout.LayoutParams(ConvertUtils.dp2px(20), ViewGroup.LayoutParams.WRAP_CONTENT));

            group.addView(rb);

            // Each page gets only its battery's MAC and loads its own data from that.
            fragments.add(SuperChargeFragment.newInstance(device.getMac()));
        }

        MyPagerAdapt adapt = new MyPagerAdapt(this, fragments);

        viewpager2.setAdapter(adapt);
        // Keeps every page alive, so switching between batteries does not rebuild their fragments.
        viewpager2.setOffscreenPageLimit(fragments.size());

        viewpager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Page position equals the index into batteryList and the radio child index,
                // because all three were built in the same loop. For example, page 1 selects the
                // second battery and checks the second dot.
                selectBattery(batteryList.get(position));

                ((RadioButton) (group.getChildAt(position))).setChecked(true);
            }
        });

        //加载 intent 传递过来的蓄电池 fragment
        BatteryInfo batteryInfo = (BatteryInfo) getIntent().getSerializableExtra("info");
        // indexOf depends on BatteryInfo equality, because the intent extra is a deserialized copy
        // and not the list's own object.
        int index = batteryList.indexOf(batteryInfo);
        viewpager2.setCurrentItem(index, false);

        EventBus.getDefault().register(this);
    }

    /**
     * 显示设备列表的弹框
     *
     * @param list 设备列表
     */
    public final void showDevicePopup(List<BatteryInfo> list) {
        View view = LayoutInflater.from(this).inflate(2131492993, null);

        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recycler_view = view.findViewById(R.id.recycler_view);

        // Above five entries the list gets a fixed 250dp height and scrolls inside the popup,
        // instead of growing past the screen.
        if (list.size() > 5) {
            recycler_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(250)));
        }

        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.addItemDecoration(new DeviceItemDecoration(this, LinearLayout.VERTICAL));

        // The adapter receives the current battery so its row is highlighted.
        final DeviceAdapter deviceAdapter = new DeviceAdapter(list, currentBattery);
        recycler_view.setAdapter(deviceAdapter);

        for (int i = 0; i < list.size(); i++) {
            BatteryInfo device = list.get(i);
            // Identity comparison works here because the list and currentBattery both come from
            // batteryList.
            if (currentBattery == device) {
                recycler_view.scrollToPosition(i);
                break;
            }
        }

        // The lambda captures the window and adapter, so a click can dismiss this popup and read
        // its data.
        deviceAdapter.setOnItemClickListener((adapter, itemView, position) -> onPopupItemClick(window, deviceAdapter, adapter, itemView, position));

        window.setContentView(view);

        //点击外部隐藏
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setFocusable(true);

        //显示
        window.showAsDropDown(deviceLl, 0, ConvertUtils.dp2px(5));

        //恢复窗口的透明度
        window.setOnDismissListener(() -> restoreWindowAlpha());

        //设置屏幕透明度
        BatteryUtils.setWindowAlpha(this, 0.9F);
    }

    /**
     * 点击设备列表弹出菜单的 item 事件
     *
     * @param window        弹出菜单窗口
     * @param deviceAdapter 适配器
     * @param adapter       适配器
     * @param itemView      点击的 view
     * @param position      点击的位置
     */
    private void onPopupItemClick(PopupWindow window, DeviceAdapter deviceAdapter, BaseQuickAdapter adapter, View itemView, int position) {
        // Dismissed first, so the popup closes even when the same battery is picked.
        window.dismiss();
        BatteryInfo device = deviceAdapter.getData().get(position);

        // Tapping the battery already shown changes nothing.
        if (device == currentBattery) return;

        // The popup position doubles as the page index, because the popup was given batteryList.
        // The page change then triggers selectBattery through the page callback.
        viewpager2.setCurrentItem(position, false);
    }

    /**
     * 恢复窗口的透明度
     */
    private void restoreWindowAlpha() {
        BatteryUtils.setWindowAlpha(this, 1.0F);
    }

    /**
     * 切换设备，并更新 UI 的显示
     *
     * @param batteryInfo 设备
     */
    @SuppressLint("SetTextI18n")
    public final void selectBattery(BatteryInfo batteryInfo) {
        //记录当前的选择的设备
        currentBattery = batteryInfo;

        // currentBattery is still cleared for null, but the displayed name, number and icon keep
        // their previous values.
        if (batteryInfo == null) return;

        //设置设备名称
        deviceName.setText(batteryInfo.getDeviceName());

        // The MAC without colons is shown as the device number, so AA:BB:CC:DD:EE:FF appears as
        // AABBCCDDEEFF.
        deviceNo.setText(getString(2131821150, batteryInfo.getMac().replaceAll(":", "")));

        boolean isConnect = false;
        // No connection object for this MAC counts as disconnected.
        BleConnection connection = BleManager.getInstance().getConnection(batteryInfo.getMac());
        if (connection != null) {
            isConnect = connection.isConnected();
        }

        bluetoothStatus.setSelected(isConnect);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvents(MsgEvent msgEvent) {
        switch (msgEvent.type) {
            case Events.MSG_BLE_CONNECT_STATUS:
                String mac = msgEvent.mac;
                int state = (int) msgEvent.data;

                boolean connect = state == 100;

                if (currentBattery != null) {
                    // Events for other batteries are ignored. MACs are compared
                    // case-insensitively, because the event and the stored battery may differ in
                    // letter case.
                    if (currentBattery.getMac().equalsIgnoreCase(mac)) {
                        bluetoothStatus.setSelected(connect);
                    }
                }
                break;
        }
    }

    @OnClick({R.id.iv_back, R.id.device_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.device_ll:
                // With no batteries there is nothing to list, so no popup opens.
                if (batteryList.size() == 0) return;

                showDevicePopup(batteryList);
                break;
        }
    }

    /**
     * 查看设备界面的适配器
     */
    public class DeviceAdapter extends BaseQuickAdapter<BatteryInfo, BaseViewHolder> {
        /**
         * Fixed when the popup is built. The popup closes on every click, so this value never has
         * to change afterwards.
         */
        public BatteryInfo selectedBattery;

        public DeviceAdapter(@Nullable List<BatteryInfo> data, BatteryInfo selectedDevice) {
            super(2131493071, data);
            this.selectedBattery = selectedDevice;
        }

        @Override
        public void convert(BaseViewHolder helper, BatteryInfo item) {
            TextView itemView = helper.getView(R.id.tv_device);

            itemView.setText(getString(2131821017, item.getDeviceName(), item.getMac().replaceAll(":", "")));
            // Reference equality: only the exact object passed in as selected is highlighted.
            itemView.setSelected(selectedBattery == item);
        }
    }
}
