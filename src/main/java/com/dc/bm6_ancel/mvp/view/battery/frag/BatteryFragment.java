/*
 * Shows one battery monitor's device header, live readings and voltage curve, and lets the user
 * switch, add or open detail screens for batteries. Data comes from three places: the presenter's
 * loadShow result in onSyncResult, live MsgEvent posts from the event bus in onMsgEvent, and the
 * active Bluetooth connection's latest snapshot. showDevice sets currentInfo and triggers loading.
 * showRealTime is the single place that renders readings and the curve, and it stores the snapshot
 * so later events can redraw it. initData registers the event bus subscription and onDestroyView
 * removes it, so the two must stay paired.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BasePresenter;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.MvpFragment;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BUPoint;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.RealTimeBean;
import com.dc.bm6_ancel.mvp.model.ShowBean;
import com.dc.bm6_ancel.mvp.model.VoltPoint;
import com.dc.bm6_ancel.mvp.view.battery.activity.AddNoActivity;
import com.dc.bm6_ancel.mvp.view.battery.activity.BatteryActivity;
import com.dc.bm6_ancel.mvp.view.battery.activity.BleTipsActivity;
import com.dc.bm6_ancel.mvp.view.battery.activity.ChargeActivity;
import com.dc.bm6_ancel.mvp.view.battery.activity.CrankActivity;
import com.dc.bm6_ancel.mvp.view.battery.activity.HistoryActivity;
import com.dc.bm6_ancel.mvp.view.battery.activity.HistoryDesActivity;
import com.dc.bm6_ancel.mvp.view.battery.adapt.BatterySelectAdapt;
import com.dc.bm6_ancel.util.chart.CurveSurfaceView;
import com.dc.bm6_ancel.util.recycler.DeviceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import contract.ShowView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.presenter.ShowPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.BatteryUtils;
import app.core.TimeFormatter;
import app.trip.BatteryRepository;
import ble.ota.BleConnection;
import ble.ota.BleManager;

/**
 * Used in two modes chosen by the isDetail argument: hosted in MainActivity, where the device
 * comes from events, or in BatteryActivity, where the device is passed in.
 */
public class BatteryFragment extends MvpFragment<ShowPresenter> implements ShowView, OnRefreshListener {

    /**
     * Static accessor that lets code outside the fragment reach the presenter.
     */
    public static BasePresenter getPresenter(BatteryFragment batteryFragment) {
        return batteryFragment.presenter;
    }

    /**
     * Static accessor for the add-battery dialog; it returns null until showAddDialog has built
     * one.
     */
    public static Dialog getDialog(BatteryFragment batteryFragment) {
        return batteryFragment.dialog;
    }

    @BindView(R.id.device_ll)
    public LinearLayoutCompat deviceLl;

    @BindView(R.id.manager)
    public ImageView manager;
    @BindView(R.id.device_add)
    public ImageView deviceAdd;

    @BindView(R.id.bluetooth_status)
    public ImageView bluetoothStatus;
    @BindView(R.id.device_name)
    public TextView deviceName;
    @BindView(R.id.device_no)
    public TextView deviceNo;
    @BindView(R.id.device_title)
    public TextView deviceTitle;

    @BindView(R.id.time)
    public TextView time;
    @BindView(R.id.soc_ll)
    public LinearLayoutCompat socLl;
    @BindView(R.id.soc)
    public TextView soc;

    @BindView(R.id.status)
    public TextView status;

    @BindView(R.id.voltage)
    public TextView voltage;

    @BindView(R.id.temp)
    public TextView temp;
    @BindView(R.id.curve_sfv)
    public CurveSurfaceView curveSfv;
    /**
     * Built only by showAddDialog when the repository holds batteries. It is dismissed by the
     * close button, startAddDevice, onBatteryChanged and onDestroyView.
     */
    public Dialog dialog;
    /**
     * Recreated on every showDevicePopup call; onPopupItemClick reads the tapped entry from it.
     */
    public BatterySelectAdapt selectAdapt;
    @BindView(R.id.refresh)
    public SmartRefreshLayout refresh;
    @BindView(R.id.not_connect_ll)
    public LinearLayoutCompat notConnectLl;
    // 电池信息
    public BatteryInfo currentInfo;
    // 是否是详情
    public boolean isDetail;
    /**
     * Last snapshot given to showRealTime, possibly null, kept so MSG_UNIT_MONEY can re-render the
     * same data.
     */
    public RealTimeBean realTime;

    /**
     * Packs the mode flag and the battery into arguments so initData can read them back after the
     * fragment is recreated.
     */
    public static BatteryFragment newInstance(boolean isDetail, BatteryInfo info) {
        BatteryFragment fragment = new BatteryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDetail", isDetail);
        bundle.putSerializable("info", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContentLayoutId() {
        return 2131492963;
    }

    /**
     * Also stops the pull-to-refresh spinner, so a refresh started in onRefresh ends when the
     * presenter's loading finishes.
     */
    @Override
    public void hideDialog() {
        super.hideDialog();
        refresh.finishRefresh();
    }

    /**
     * Resets every view to placeholders before reading arguments; showDevice(null) also clears
     * currentInfo and calls showRealTime(null). In list mode the device is left empty here and
     * arrives later through a SELECT_DEVICE event. In detail mode the passed battery is shown at
     * once.
     */
    @Override
    public void initData() {
        // 显示设备
        showDevice(null);
        // 显示实时数据
        showRealTime(null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.isDetail = bundle.getBoolean("isDetail");
            this.currentInfo = (BatteryInfo) bundle.getSerializable("info");
        }

        // 管理按钮
        manager.setImageResource(isDetail ? 2131623950 : 2131624003);
        // 新增设备
        deviceAdd.setVisibility(isDetail ? View.INVISIBLE : View.VISIBLE);
        // 默认的曲线
        long currentTime = System.currentTimeMillis() * 1000 / 1000;
        // Redraws the curve's existing points with the current time as the start time.
        curveSfv.setPoints(curveSfv.getPoints(), currentTime);
        if (isDetail) {
            // 显示设备
            showDevice(currentInfo);
        }
        refresh.setOnRefreshListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public ShowPresenter createPresenter() {
        return new ShowPresenter(this);
    }

    /**
     * Position indexes selectAdapt's data, which is the list handed to showDevicePopup. Picking
     * the battery already shown does nothing. In detail mode the switch stays inside this
     * fragment; otherwise MainActivity is asked to choose the battery.
     */
    private void onPopupItemClick(PopupWindow window, BaseQuickAdapter adapter, View view, int position) {
        // 关闭
        window.dismiss();
        BatteryInfo data = selectAdapt.getData().get(position);
        if (data.equals(currentInfo)) return;
        if (isDetail) {
            // 切换选择
            showDevice(data);
        } else {
            // 设置当前设备的
            ((MainActivity) context).chooseBattery(data);
        }
    }

    /**
     * Undoes the 0.9 dimming applied when the popup opened.
     */
    private void restoreWindowAlpha() {
        BatteryUtils.setWindowAlpha(getActivity(), 1.0F);
    }

    /**
     * 更新曲线
     */
    public final void updateCurve(List<BUPoint> pointList) {
        List<VoltPoint> points = new ArrayList<>();
        if (pointList == null || pointList.size() == 0) {
            curveSfv.setPoints(points, curveSfv.getStartTime());
            return;
        }
        float voltValue = -1;
        for (int i = 0; i < pointList.size(); i++) {
            BUPoint point = pointList.get(i);
            float value = point.v;
            if(value != voltValue){
                points.add(new VoltPoint(i, value, point.t));
            }
        }
        curveSfv.setPoints(points, pointList.get(0).t);
    }

    /**
     * 显示设备选择菜单
     */
    public final void showDevicePopup(List<BatteryInfo> list) {
        // More than five batteries cap the list at 250dp so it scrolls; for example, six entries
        // scroll, while five or fewer wrap their content.
        View popupView = LayoutInflater.from(context).inflate(2131492993, null);
        PopupWindow window = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RecyclerView recyclerView = popupView.findViewById(R.id.list);
        if (list.size() > 5) {
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(250)));
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        DeviceItemDecoration divider = new DeviceItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
        selectAdapt = new BatterySelectAdapt(list, currentInfo);
        recyclerView.setAdapter(selectAdapt);
        // Scrolls to the entry equal to currentInfo. If none matches, the list stays at the top.
        for (int i = 0; i < list.size(); i++) {
            BatteryInfo info = list.get(i);
            if (info.equals(currentInfo)) {
                recyclerView.scrollToPosition(i);
                break;
            }
        }
        selectAdapt.setOnItemClickListener((adapter, view, position) -> onPopupItemClick(window, adapter, view, position));
        window.setContentView(popupView);
        // A non-null background plus outside-touchable and focusable lets a tap outside or the
        // back key dismiss the popup.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.showAsDropDown(deviceLl);
        // The dismiss listener restores full opacity after the window is dimmed to 0.9 on the next
        // line, so every way of closing the popup undims it.
        window.setOnDismissListener(() -> restoreWindowAlpha());
        BatteryUtils.setWindowAlpha(getActivity(), 0.9f);
    }


    /**
     * Reacts only when a battery was appended. It closes the add dialog and asks the parent to
     * switch page, which requires this fragment to be hosted inside a SuperBatteryFragment.
     */
    @Override
    public void onBatteryChanged(boolean append, BatteryInfo resBattery) {
        if (append) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            SuperBatteryFragment fragment = (SuperBatteryFragment) getParentFragment();
            fragment.selectPage(true);
        }
    }

    /**
     * The not-connected banner shows only when Bluetooth is on and no connection is open. With
     * Bluetooth off it is hidden as well.
     */
    public final void updateConnectState() {
        boolean bleEnabled = BatteryUtils.isBluetoothEnabled();
        if (bleEnabled) {
            boolean noneConnected = BleManager.getInstance().getConnectedCount() <= 0;
            notConnectLl.setVisibility(noneConnected ? View.VISIBLE : View.GONE);
        } else {
            notConnectLl.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the snapshot first, then renders it. Null shows placeholder text, puts the value
     * views into their selected state and clears the curve while keeping its start time.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void showRealTime(RealTimeBean realTime) {
        this.realTime = realTime;
        if (realTime == null) {
            time.setText(2131820981);
            soc.setText(2131820981);
            socLl.setSelected(true);
            soc.setSelected(true);
            status.setCompoundDrawables(null, null, null, null);
            status.setText(2131820981);
            status.setTextColor(getResources().getColor(2131099815));
            voltage.setSelected(true);
            voltage.setText(2131820981);
            temp.setSelected(true);
            temp.setText(2131820981);
            // 曲线清空
            curveSfv.setPoints(null, curveSfv.getStartTime());
        } else {
            // 时间
            time.setText(getString(2131821212, TimeFormatter.formatDateTimeSeconds(realTime.testTime)));

            // 电量
            SpanUtils.with(soc).append(realTime.power + "").setFontSize(60, true)
                    .setBold().append("%").setFontSize(20, true).create();

            Drawable right;
            // Status 0 and 2 each get their own text, colour and icon; every other value,
            // including 1, falls to the default.
            switch (realTime.status) {
                case 0:
                    status.setText(getString(2131820624));
                    status.setTextColor(getResources().getColor(2131099815));
                    right = getResources().getDrawable(2131623956);
                    break;
                case 2:
                    status.setText(getString(2131820820));
                    status.setTextColor(getResources().getColor(2131099809));
                    right = getResources().getDrawable(2131623953);
                    break;
                default:
                    status.setText(getString(2131821021));
                    status.setTextColor(getResources().getColor(2131100526));
                    right = getResources().getDrawable(2131623954);
                    break;
            }
            // setCompoundDrawables uses the drawable's own bounds, so without setting them here
            // the icon would be drawn at zero size.
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            // 设置padding
            status.setCompoundDrawablePadding(ConvertUtils.dp2px(10));
            status.setCompoundDrawables(right, null, null, null);

            // The charge block is selected for every status except 1.
            socLl.setSelected(realTime.status != 1);
            soc.setSelected(realTime.status != 1);
            SpanUtils.with(voltage).append(realTime.volt + "").setFontSize(30, true).setBold().append("V").setFontSize(20, true).create();
            // The battery type stored for this MAC decides which voltage threshold applies; a type
            // of 1 selects the alternate check.
            int voltLevel = BatteryRepository.getInstance().getBatteryType(realTime.getMac());
            voltage.setSelected(BatteryUtils.isAboveThreshold(realTime.volt, voltLevel == 1));
            // Temperature text and its unit both come from BatteryUtils, so a unit change shows
            // after the next redraw.
            SpanUtils.with(temp).append(BatteryUtils.formatTemperatureValue(realTime.temp)).setFontSize(30, true).setBold().append(BatteryUtils.getTemperatureUnit()).setFontSize(20, true).create();
            temp.setSelected(BatteryUtils.isWithinLimit(realTime.temp));
            // 更新曲线
            updateCurve(realTime.buPointList);
        }
    }

    /**
     * Passes the type as a string extra, for example 2 becomes "2". It must only run while the
     * dialog exists, because it dismisses the dialog.
     */
    private void startAddDevice(int type, View v) {
        Intent intent = new Intent(context, AddNoActivity.class);
        intent.putExtra("seq", type + "");
        ActivityUtils.startActivity(intent);
        dialog.dismiss();
    }

    /**
     * 显示添加电池的弹窗
     */
    public final void showAddDialog(int type) {
        List<BatteryInfo> list = BatteryRepository.getInstance().getBatteryList();
        if (list.size() == 0) {
            Intent intent = new Intent(context, AddNoActivity.class);
            intent.putExtra("seq", type + "");
            ActivityUtils.startActivity(intent);
            return;
        }
        dialog = new Dialog(context, 2131887214);
        View contentView = View.inflate(context, 2131492916, null);
        TextView number = contentView.findViewById(R.id.number);
        TextView add = contentView.findViewById(R.id.add);

        RecyclerView list_view = contentView.findViewById(R.id.list_view);
        TextView add_btn = contentView.findViewById(R.id.add_btn);
        ImageView close = contentView.findViewById(R.id.close);
        add_btn.setEnabled(false);
        // Replaces the add-link label when the device language is Russian.
        String language = Locale.getDefault().getLanguage();
        boolean isRu = language.equalsIgnoreCase("ru");
        if(isRu){
            add.setText("Добавлять");
        }
        add.setOnClickListener(v ->{
            startAddDevice(type, v);
        });
        // More than five entries cap the list at 300dp so it scrolls inside the dialog.
        if (list.size() > 5) {
            list_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(300)));
        }
        list_view.setLayoutManager(new LinearLayoutManager(context));
        // Counts the selectable entries for the header; for seq values 0, 0 and 3 the count is 2.
        int count = 0;
        for (BatteryInfo info : list) {
            if (info.getSeq() == 0) {
                ++count;
            }
        }
        number.setText(getString(2131821142, count));
        BatteryListAdapter batteryListAdapter = new BatteryListAdapter(list);
        list_view.setAdapter(batteryListAdapter);
        if (list.size() == 0) {
            batteryListAdapter.setEmptyView(2131492954, list_view);
            // 显示空布局
            batteryListAdapter.setNewData(null);
        }
        // Single selection: taps on entries with seq above 0 are ignored. Otherwise every
        // selectable entry is unchecked, the tapped one is checked and the add button becomes
        // enabled, which stays disabled until a first valid pick.
        batteryListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, @NonNull View view, int position) {
                List<BatteryInfo> data = batteryListAdapter.getData();
                BatteryInfo item = data.get(position);
                if (item.getSeq() > 0) return;
                for (BatteryInfo info : data) {
                    // 不可用的设备不允许添加
                    if (info.getSeq() > 0) continue;
                    info.setChecked(false);
                }
                item.setChecked(true);
                add_btn.setEnabled(true);
                batteryListAdapter.notifyDataSetChanged();
            }
        });
        // Submits the first checked selectable entry with its MAC and the dialog's type. The
        // dialog is closed later by onBatteryChanged when an append is reported.
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (BatteryInfo info : batteryListAdapter.getData()) {
                    if (info.getSeq() > 0) continue;
                    if (info.isChecked()) {
                        presenter.addShowRecord(info.getMac(), type, info);
                        break;
                    }
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Window attributes are applied after show(); when getWindow returns null the dialog keeps
        // its default size.
        dialog.setContentView(contentView);
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    /**
     * Null clears the header, shows the title instead of the device row and resets the readings. A
     * battery shows its name and its MAC without colons, for example "AA:BB:CC:DD:EE:FF" becomes
     * "AABBCCDDEEFF", and asks the presenter to load its data.
     */
    @SuppressLint("SetTextI18n")
    public final void showDevice(BatteryInfo currentInfo) {
        this.currentInfo = currentInfo;
        if (currentInfo == null) {
            deviceName.setText(2131820981);
            deviceNo.setText(2131820981);
            bluetoothStatus.setSelected(false);
            deviceTitle.setVisibility(View.VISIBLE);
            deviceLl.setVisibility(View.GONE);
            // 清空实时数据和设备界面
            showRealTime(null);
        } else {
            deviceName.setText(currentInfo.getDeviceName());
            deviceNo.setText(getString(2131821150, currentInfo.getMac().replaceAll(":", "")));
            BleConnection connection = BleManager.getInstance().getConnection(currentInfo.getMac());
            // 加载数据
            presenter.loadShow(currentInfo.getMac());
            deviceTitle.setVisibility(View.GONE);
            deviceLl.setVisibility(View.VISIBLE);
            // The Bluetooth icon is selected only when a connection exists for this MAC and
            // reports itself connected.
            bluetoothStatus.setSelected(connection != null && connection.isConnected());
        }
    }

    /**
     * Unregistering here pairs with the registration in initData. A showing dialog is closed so it
     * does not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so every branch can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        switch (event.type) {
            case Events.BLUETOOTH_ON:
            case Events.BLUETOOTH_OFF:
                updateConnectState();
                break;
            // Refreshes the banner for any device. Only status value 100 selects the icon, and
            // only when the event's MAC matches the shown battery, ignoring case.
            case Events.MSG_BLE_CONNECT_STATUS:
                updateConnectState();
                String mac = event.mac;
                int status = (int) event.data;
                boolean valid = status == 100;
                if (currentInfo != null && currentInfo.getMac().equalsIgnoreCase(mac)) {
                    bluetoothStatus.setSelected(valid);
                }
                break;
            // Live data for other batteries is ignored. A matching snapshot is rendered, and the
            // icon is set, but never cleared, from the manager's connection state.
            case Events.MSG_REAL_TIME:
                String liveMac = event.mac;
                RealTimeBean real = (RealTimeBean) event.data;
                if (currentInfo != null && liveMac.equalsIgnoreCase(currentInfo.getMac())) {
                    // 更新实时数据
                    showRealTime(real);
                    if (BleManager.getInstance().isConnected(liveMac)) {
                        bluetoothStatus.setSelected(true);
                    }
                }
                break;
            // The payload is read as a Boolean; false clears the shown device.
            case Events.MSG_LOGIN_STATUS:
                if (!(Boolean) event.data) {
                    showDevice(null);
                }
                break;
            // Null clears the display. Re-selecting the shown battery is skipped so it is not
            // loaded again.
            case Events.SELECT_DEVICE:
                BatteryInfo selected = (BatteryInfo) event.data;
                if (selected == null || !selected.equals(currentInfo)) {
                    showDevice(selected);
                }
                break;
            // Copies the edited name and type into currentInfo and re-renders the header, which
            // also reloads the data.
            case Events.BATTERY_EDIT:
                BatteryInfo update = (BatteryInfo) event.data;
                if (update.equals(currentInfo)) {
                    currentInfo.setNickName(update.getDeviceName());
                    currentInfo.setType(update.getType());
                    // 更新名称
                    showDevice(currentInfo);
                }
                break;
            // Re-renders the stored snapshot so unit-dependent text such as the temperature unit
            // is rebuilt.
            case Events.MSG_UNIT_MONEY:
                // 更新一次曲线
                showRealTime(realTime);
                break;
        }
    }

    /**
     * With no device, or with the device connected, the spinner stops at once. Otherwise the data
     * is reloaded, and the spinner is stopped by onSyncResult or hideDialog.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // 刷新数据
        if (currentInfo == null || BleManager.getInstance().isConnected(currentInfo.getMac())) {
            refreshLayout.finishRefresh();
            return;
        }
        presenter.loadShow(currentInfo.getMac());
    }

    @Override
    public void onResume() {
        super.onResume();
        // 更新蓝牙状态
        updateConnectState();
    }

    /**
     * One handler for every clickable header and card; the switch picks the action by view id.
     */
    @OnClick({R.id.manager, R.id.device_ll, R.id.history_title_fl, R.id.device_add, R.id.crank_rl, R.id.charge_rl, R.id.check_recode, R.id.history_rl, R.id.not_connect_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // 进入查看历史记录的界面
            case R.id.history_title_fl:
                ActivityUtils.startActivity(HistoryDesActivity.class);
                break;
            // 管理
            case R.id.manager:
                // In detail mode this closes the hosting BatteryActivity; otherwise it opens
                // MainActivity's drawer. Either way the context must be that activity.
                if (isDetail) {
                    ((BatteryActivity) context).finish();
                } else {
                    ((MainActivity) context).openDrawer();
                }
                break;
            case R.id.device_ll:
                // 切换设备
                List<BatteryInfo> list = BatteryRepository.getInstance().getBatteryList();
                // Without stored batteries no popup is shown and no analytics event is sent.
                if (list.size() == 0) return;
                showDevicePopup(list);
                MobclickAgent.onEvent(context, "HomeTopDeviceClick");
                break;
            // 添加电池
            case R.id.device_add:
                // 这个是添加电池
                showAddDialog(2);
                MobclickAgent.onEvent(context, "HomeAddClick");
                break;
            // The crank, charge and history screens each need a shown battery and receive it as
            // the "info" extra.
            case R.id.crank_rl:
                if (currentInfo == null) return;
                Intent crankIntent = new Intent(context, CrankActivity.class);
                crankIntent.putExtra("info", currentInfo);
                ActivityUtils.startActivity(crankIntent);
                MobclickAgent.onEvent(context, "HomeCrankingClick");
                break;
            case R.id.charge_rl:
                if (currentInfo == null) return;
                Intent chargeIntent = new Intent(context, ChargeActivity.class);
                chargeIntent.putExtra("info", currentInfo);
                ActivityUtils.startActivity(chargeIntent);
                MobclickAgent.onEvent(context, "HomeChargingClick");
                break;
            case R.id.history_rl:
            case R.id.check_recode:
                if (currentInfo == null) return;
                Intent historyIntent = new Intent(context, HistoryActivity.class);
                historyIntent.putExtra("info", currentInfo);
                ActivityUtils.startActivity(historyIntent);
                MobclickAgent.onEvent(context, "HomeShowHistoryClick");
                break;
            case R.id.not_connect_ll:
                ActivityUtils.startActivity(BleTipsActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Always stops the spinner; on failure the current display is left unchanged. On success with
     * sync data, the connection's live snapshot and the loaded one are compared by test time, and
     * the newer one is shown, with ties going to the live one. For example, live 1000 and loaded
     * 900 show the live one. If only one exists it is shown, and if neither exists the view is
     * cleared.
     */
    @Override
    public void onSyncResult(boolean success, ShowBean showBean) {
        refresh.finishRefresh();
        if (success) {
            if (showBean.getSync() == null) {
                // 显示为空
                showRealTime(null);
            } else {
                // 获取最后一个点
                BleConnection connection = BleManager.getInstance().getConnection(currentInfo.getMac());
                RealTimeBean last = null;
                if (connection != null) {
                    last = connection.getDataOperation().getCurrentRealTime();
                }
                RealTimeBean real = showBean.getSync().getReal();
                if (last != null && real != null) {
                    if (last.getTestTime() >= real.getTestTime()) {
                        showRealTime(last);
                    } else {
                        showRealTime(real);
                    }
                } else if (last != null) {
                    showRealTime(last);
                } else if (real != null) {
                    showRealTime(real);
                } else {
                    showRealTime(null);
                }
            }
        }
    }

    /**
     * Inner class so convert can use the fragment's getString for the MAC label.
     */
    public class BatteryListAdapter extends BaseQuickAdapter<BatteryInfo, BaseViewHolder> {

        public BatteryListAdapter(@Nullable List<BatteryInfo> data) {
            super(2131492915, data);
        }

        @Override
        public void convert(BaseViewHolder helper, BatteryInfo item) {
            helper.setText(2131296836, item.getDeviceName()).
                    setText(2131297039, getString(2131821150, item.mac))
                    .setEnabled(2131296836, item.getSeq() == 0).
                    setEnabled(2131297039, item.getSeq() == 0);
            ImageView imageView = helper.getView(R.id.check);
            imageView.setEnabled(item.getSeq() == 0);
            imageView.setSelected(item.isChecked());
        }
    }

}
