/*
 * Shows trip data for one chosen battery on three swipeable pages, with tabs above them and a
 * header for the device, the date period, and Bluetooth and location banners. initData moves the
 * calendar to the start of the month, builds the three SuperTripFragment pages, links the tabs to
 * the pager and registers for bus events; onDestroyView unregisters. The shared state is
 * batteryInfo, calendar and yearMode. setCurrentDevice, the date dialog and bus events change it,
 * and refreshData then passes the mac, calendar and mode to every page. The presenter is asked
 * only for month status, which comes back through showMonthStatus and goes to the open date
 * dialog.
 */
package com.dc.bm6_ancel.mvp.view.trip.frag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import dialog.ConfirmDialog;
import dialog.DateSelectDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseFragment;
import com.dc.bm6_ancel.mvp.base.MvpFragment;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.main.adapt.MyPagerAdapt;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.MonthItemStatus;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.view.battery.adapt.BatterySelectAdapt;
import com.dc.bm6_ancel.util.recycler.DeviceItemDecoration;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.umeng.analytics.MobclickAgent;

import app.trip.BatteryRepository;
import account.AccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ble.ota.BleConnection;
import ble.ota.BleManager;

import contract.TripView;

import presenters.TripPresenter;

import app.core.BatteryUtils;
import app.core.TimeFormatter;

/**
 * Trip screen for one selected battery. It lists the trips of a month or a whole year in three
 * tabs, one per trip type, and reacts to bus events about devices, login, Bluetooth and location.
 */
public class TripFragment extends MvpFragment<TripPresenter> implements TripView {

@BindView(R.id.unLoginLl)
public LinearLayoutCompat unLoginLl;
@BindView(R.id.timeData)
public TextView timeData;
@BindView(R.id.deviceName)
public TextView deviceName;
@BindView(R.id.deviceNo)
public TextView deviceNo;

@BindView(R.id.deviceTitle)
public TextView deviceTitle;

@BindView(R.id.deviceLl)
public LinearLayoutCompat deviceLl;

@BindView(R.id.tabLayout)
public TabLayout tabLayout;

@BindView(R.id.viewPage2)
public ViewPager2 viewPage2;
@BindView(R.id.locationLl)
public LinearLayoutCompat locationLl;
/**
 * When true, the shown period is the whole year of calendar's date; when false, it is calendar's
 * month. setCurrentDevice sets it to true for any non-null device, and the date dialog sets it
 * from its wholeYear flag.
 */
public boolean yearMode;
public DateSelectDialog datePickerDialog;

public BatteryInfo batteryInfo;
/**
 * Holds the pages in tab order, one per trip type 0, 1 and 2. refreshData reaches the pages by
 * index and casts them, so this order must match the tab titles.
 */
public List<BaseFragment> fragments = new ArrayList<>();
public ConfirmDialog promptDialog;
@butterknife.BindView(R.id.bluetoothStatus)
public ImageView bluetoothStatus;
@butterknife.BindView(R.id.bluetoothLl)
public LinearLayoutCompat bluetoothLl;

/**
 * Start of the shown period. initData moves it to day 1 at 00:00:00, and a date range picked in
 * the dialog replaces it with the start timestamp that the dialog returns.
 */
public Calendar calendar=Calendar.getInstance();


    @Override
    public void initData() {
        // Example: a calendar at the 17th, 14:35:20 becomes the 1st of the same month at 00:00:00,
        // before the header text is formatted from it.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        timeData.setText(TimeFormatter.formatMonthYear(calendar.getTime().getTime()));
        // The newInstance argument is the trip type index, and it must equal the tab position used
        // in onConfigureTab and updateTabTitles.
        fragments.add(SuperTripFragment.newInstance(0));
        fragments.add(SuperTripFragment.newInstance(1));
        fragments.add(SuperTripFragment.newInstance(2));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.micro_cycle_num,0)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.operational_cycles_num,0)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.deep_discharge_num,0)));
        // 设置 ViewPager2 的适配器
        viewPage2.setAdapter(new MyPagerAdapt(getChildFragmentManager(), getLifecycle(), fragments));
        // The pager has exactly three pages and a limit of 3, so every page stays within the
        // offscreen limit as the user swipes.
        viewPage2.setOffscreenPageLimit(3);
        // 通过 TabLayoutMediator 绑定 TabLayout 和 ViewPager2
        TabLayoutMediator mediator = new TabLayoutMediator(
                tabLayout, viewPage2,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // attach() removes the tabs added above and builds them anew here, so
                        // each gets its title again, with a count of 0 until updateTabTitles.
                        int[] titles = {R.string.micro_cycle_num, R.string.operational_cycles_num, R.string.deep_discharge_num};
                        tab.setText(getString(titles[position], 0));
                    }
                }
        );
        // 将 TabLayoutMediator 附加到 TabLayout 和 ViewPager2
        mediator.attach();
        // Added after attach(), so only a tab the user switches to counts.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 统计切换类型事件
                MobclickAgent.onEvent(context,"TripChangeType");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Paired with the unregister in onDestroyView, so events reach only a fragment whose views
        // are bound.
        EventBus.getDefault().register(this);
        // Sets the starting state of the banner; after that, BLUETOOTH_ON and BLUETOOTH_OFF events
        // switch it.
        bluetoothLl.setVisibility(BatteryUtils.isBluetoothEnabled()?View.GONE:View.VISIBLE);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_trip;
    }


    @Override
    public TripPresenter createPresenter() {
        return new TripPresenter(this);
    }


    /**
     * Opens a drop-down list of batteries under deviceLl. The current battery is passed to the
     * adapter and scrolled into view. The window is dimmed to 0.9 alpha while the list is open,
     * and the dismiss listener sets it back to 1.0.
     */
    public final void showDeviceSelectPopup(List<BatteryInfo> batteryInfos) {
        // 加载弹出窗口布局
        View popupView = LayoutInflater.from(context).inflate(R.layout.cell_select_devices, null);

        // 设置弹出窗口
        PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // 获取弹出窗口中的 RecyclerView
        RecyclerView recyclerView = popupView.findViewById(R.id.recyclerView);
        // More than five entries fix the list height at 250dp so that it scrolls; five or fewer
        // keep the layout's own height. Example: six batteries give a 250dp list.
        if (batteryInfos.size()>5){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.blankj.utilcode.util.ConvertUtils.dp2px(250.0F));
            recyclerView.setLayoutParams(params);
        }
        // 设置 RecyclerView 的布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DeviceItemDecoration(context, LinearLayout.VERTICAL));
        // 设置适配器
        BatterySelectAdapt batterySelectAdapt = new BatterySelectAdapt(batteryInfos, batteryInfo);
        recyclerView.setAdapter(batterySelectAdapt);
        // Stops at the first entry equal to the current battery. If no entry matches, nothing is
        // scrolled and the list opens at its top.
        for (int i = 0; i < batteryInfos.size(); i++) {
            BatteryInfo batteryInfo = batteryInfos.get(i);
            if (batteryInfo.equals(this.batteryInfo)){
                // 自动滚动到指定的位置
                recyclerView.scrollToPosition(i);
                break;
            }
        }
        // 设置点击事件监听器
        batterySelectAdapt.setOnItemClickListener((adapter, view, position) -> onDeviceSelected(popupWindow, batterySelectAdapt, adapter, view, position));

        // 设置点击外部区域取消弹出
        popupWindow.setContentView(popupView);
        // Together with outside touch and focus, the background lets a tap outside the popup
        // dismiss it, and that dismissal runs resetWindowAlpha.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // 显示在 deviceLl 控件下方
        popupWindow.showAsDropDown(deviceLl);
        popupWindow.setOnDismissListener(this::resetWindowAlpha);
        BatteryUtils.setWindowAlpha(getActivity(), 0.9f);
    }

    /**
     * Any tap closes the popup, even on the current battery, which then changes nothing. With no
     * Bluetooth connection the fragment switches to the chosen device itself; otherwise the choice
     * goes to MainActivity.chooseBattery.
     */
    private void onDeviceSelected(PopupWindow popupWindow, BatterySelectAdapt batterySelectAdapt, BaseQuickAdapter adapter, View view, int position) {
        MobclickAgent.onEvent(context,"TripDeviceChange");
        popupWindow.dismiss();
        BatteryInfo batteryInfo = batterySelectAdapt.getData().get(position);
        if (batteryInfo.equals(this.batteryInfo)){
            return;
        }
        if(!BleManager.getInstance().hasConnection()){
            setCurrentDevice(batteryInfo);
            return;
        }
        ((MainActivity)context).chooseBattery(batteryInfo);
    }

    private void resetWindowAlpha() {
        BatteryUtils.setWindowAlpha(getActivity(), 1.0f);
    }

    /**
     * batteryInfo must be non-null here, because its mac is read. Status for the current month is
     * requested before the dialog opens, and the date shown or selected in the dialog asks for
     * status at other timestamps. Only a picked range changes calendar and yearMode, and it then
     * calls refreshData.
     */
    public final void showDatePicker() {
        presenter.queryMonthStatus(batteryInfo.getMac(),calendar);
        datePickerDialog = new DateSelectDialog(context);
        datePickerDialog.show();
        // Opens the dialog on the period now shown, in year or month mode to match yearMode.
        datePickerDialog.setDate(calendar.getTime().getTime(),yearMode,true);
        // 注册回调
        datePickerDialog.setListener(new DateSelectDialog.DateSelectListener() {
            @Override
            public void onDateSelected(long timestamp) {
                presenter.queryMonthStatusAt(batteryInfo.getMac(),timestamp);
            }

            @Override
            public void onDateShown(long timestamp) {
                presenter.queryMonthStatusAt(batteryInfo.getMac(),timestamp);
            }

            @Override
            public void onDateRangeSelected(long timestampStart, boolean wholeYear) {
                // 处理时间范围选择
                calendar.setTimeInMillis(timestampStart);
                yearMode = wholeYear;
                refreshData();
            }
        });
    }

    /**
     * Writes the header text first, then updates the pages. Example: with yearMode true the header
     * reads the full_year string, a space and the year of calendar. With no battery, all three
     * counts are set to zero, which hides the tab row, and each page shows its empty state.
     */
    @SuppressLint("SetTextI18n")
    public void refreshData(){
        if (yearMode){
            timeData.setText(getString(R.string.full_year)+" "+ TimeFormatter.formatYear(calendar.getTime().getTime()));
        }else {
            timeData.setText(TimeFormatter.formatMonthYear(calendar.getTime().getTime()));
        }
        if (batteryInfo==null){
            updateTabTitles(0,0,0);
            ((SuperTripFragment)fragments.get(0)).showEmptyState();
            ((SuperTripFragment)fragments.get(1)).showEmptyState();
            ((SuperTripFragment)fragments.get(2)).showEmptyState();
        }else {
            ((SuperTripFragment)fragments.get(0)).refreshTrips(batteryInfo.getMac(),calendar,yearMode);
            ((SuperTripFragment)fragments.get(1)).refreshTrips(batteryInfo.getMac(),calendar,yearMode);
            ((SuperTripFragment)fragments.get(2)).refreshTrips(batteryInfo.getMac(),calendar,yearMode);
        }
    }


    /**
     * 更新 Tabs 的标题，并根据三个整数隐藏或显示 TabLayout
     *
     * @param num1 第一个 Tab 的整数
     * @param num2 第二个 Tab 的整数
     * @param num3 第三个 Tab 的整数
     */
    public void updateTabTitles(int num1, int num2, int num3) {
        // 获取对应的 Tab 并更新标题
        tabLayout.getTabAt(0).setText(getString(R.string.micro_cycle_num,num1));
        // The tabs were created when the mediator attached in initData, so all three indices exist
        // here.
        tabLayout.getTabAt(1).setText(getString(R.string.operational_cycles_num,num2));
        tabLayout.getTabAt(2).setText(getString(R.string.deep_discharge_num,num3));

        // 检查三个整数的和是否为 0，如果是则隐藏 TabLayout
        int total = num1 + num2 + num3;
        // Example: counts 0, 3 and 1 give a total of 4 and a visible tab row; counts 0, 0 and 0
        // hide the whole row.
        if (total == 0) {
            // 如果总和为 0，隐藏 TabLayout
            tabLayout.setVisibility(View.GONE);
        } else {
            // 否则显示 TabLayout
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With null, refreshData runs first, and then the period text it wrote is cleared and hidden,
     * while deviceTitle replaces the device row. With a device, yearMode goes back to true but
     * calendar is kept, so the new device opens on the whole year of the current date. The icon is
     * selected only if the manager has a connection for the mac and that connection reports
     * connected.
     */
    @SuppressLint("SetTextI18n")
    public final void setCurrentDevice(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
        if (batteryInfo==null){
            deviceName.setText(R.string.addBattery);

            deviceNo.setText(R.string.addBattery);
            bluetoothStatus.setSelected(false);
            refreshData();
            timeData.setText("");
            deviceTitle.setVisibility(View.VISIBLE);
            deviceLl.setVisibility(View.GONE);
            timeData.setVisibility(View.INVISIBLE);
        }else {
            deviceName.setText(batteryInfo.getDeviceName());
            // Example: a mac of AA:BB:CC:DD:EE:FF is shown as AABBCCDDEEFF inside the device_no_
            // string.
            deviceNo.setText(getString(R.string.device_no_, batteryInfo.getMac().replaceAll(":","")));
            BleConnection bleConnection = BleManager.getInstance().getConnection(batteryInfo.getMac());
            bluetoothStatus.setSelected(bleConnection != null && bleConnection.isConnected());
            yearMode=true;
            refreshData();
            deviceTitle.setVisibility(View.GONE);
            deviceLl.setVisibility(View.VISIBLE);
            timeData.setVisibility(View.VISIBLE);
        }
    }


    /**
     * loggedIn false also hides timeData; true does not show it again, because setCurrentDevice
     * controls that.
     */
    public final void setUnLoginVisible(boolean loggedIn) {
        if (loggedIn)
            unLoginLl.setVisibility(View.GONE);
        else {
            unLoginLl.setVisibility(View.VISIBLE);
            timeData.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Closes any dialog still showing before the view goes away. The dialogs hold callbacks into
     * this fragment and its presenter.
     */
    @Override
    public void onDestroyView() {
        if (promptDialog!=null&&promptDialog.isShowing())
            promptDialog.dismiss();
        if (datePickerDialog!=null&& datePickerDialog.isShowing())
            datePickerDialog.dismiss();
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so every case may change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        switch (msgEvent.type) {
            // Selecting the device already shown is ignored. A null selection is passed to
            // setCurrentDevice and shows the empty state.
            case Events.SELECT_DEVICE:
                BatteryInfo selected = (BatteryInfo) msgEvent.data;
                if (selected!=null&& selected.equals(this.batteryInfo)){
                    return;
                }
                setCurrentDevice(selected);
                break;
            // data holds macs separated by commas, and each is wrapped in a BatteryInfo to compare
            // by equals. Example: with "A,B" deleted while B is shown, the view moves to the first
            // battery left in the repository, or to the empty state if none are left.
            case Events.BATTERY_DELETE:
                String data = (String) msgEvent.data;
                boolean listed = Arrays.stream(data.split(",")).anyMatch(mac -> new BatteryInfo(mac).equals(this.batteryInfo));
                if (listed){
                    List<BatteryInfo> batteryInfos = BatteryRepository.getInstance().getBatteryList();
                    if (batteryInfos.size()>0){
                        setCurrentDevice(batteryInfos.get(0));
                    }else {
                        setCurrentDevice(null);
                    }
                }
                break;
            // Copies only the name onto the held instance, which the header and the popup's
            // current entry use.
            case Events.BATTERY_EDIT:
                BatteryInfo batteryInfo = (BatteryInfo) msgEvent.data;
                if (batteryInfo.equals(this.batteryInfo)) {
                    this.batteryInfo.setNickName(batteryInfo.getDeviceName());
                    deviceName.setText(batteryInfo.getDeviceName());
                }
                break;
            // Reloads the pages only while a device is shown.
            case Events.MSG_UNIT_MONEY:
                if (this.batteryInfo!=null)
                    refreshData();
                break;
            // Refreshes only for the shown device; the mac is compared without regard to case.
            case Events.MSG_UPDATE_TRIP:
                String macData = (String) msgEvent.data;
                if (this.batteryInfo!=null&&this.batteryInfo.getMac().equalsIgnoreCase(macData))
                    refreshData();
                break;

            // Reads the real location state instead of relying on the event itself.
            case Events.LOCATION_GPS:
                locationLl.setVisibility(BatteryUtils.isLocationEnabled(context)?View.GONE:View.VISIBLE);
                break;
            case Events.BLUETOOTH_OFF:
                bluetoothLl.setVisibility(View.VISIBLE);
                break;
            case Events.BLUETOOTH_ON:
                bluetoothLl.setVisibility(View.GONE);
                break;

            // mac names the device and data holds its connection state. The icon is selected only
            // for the value 100, and any other value clears it; events for other devices are
            // ignored.
            case Events.MSG_BLE_CONNECT_STATUS:
                String eventMac = msgEvent.mac;
                int state = (int) msgEvent.data;
                if (this.batteryInfo!=null&&this.batteryInfo.getMac().equalsIgnoreCase(eventMac)){
                    bluetoothStatus.setSelected(state==100);
                }
                break;
            // Real-time data can only set the icon, never clear it, and only while the manager
            // confirms the connection.
            case Events.MSG_REAL_TIME:
                String connectedMac = msgEvent.mac;
                if (this.batteryInfo!=null&&connectedMac.equalsIgnoreCase(this.batteryInfo.getMac())&&BleManager.getInstance().isConnected(connectedMac))
                    bluetoothStatus.setSelected(true);
                break;
            // A logout first clears the device and shows the empty state, then shows the login
            // prompt, which also hides the period text. A login only hides the prompt; the device
            // is set by a later SELECT_DEVICE event.
            case Events.MSG_LOGIN_STATUS:
                boolean login = (boolean) msgEvent.data;
                if (!login)
                    setCurrentDevice(null);
                setUnLoginVisible(login);
                break;
        }
    }

    /**
     * Treats the user as logged in when the account manager has user info. The location banner is
     * checked again, so a change made in the system settings opened from the location prompt shows
     * when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean login = AccountManager.getInstance().getUserInfo() != null;
        setUnLoginVisible(login);
        locationLl.setVisibility(BatteryUtils.isLocationEnabled(context)?View.GONE:View.VISIBLE);
    }

    /**
     * The listeners set in TripFragment_ViewBinding send clicks on these six ids here.
     */
    @OnClick({R.id.menu, R.id.timeData, R.id.deviceLl, R.id.bluetoothStatus, R.id.locationSettings, R.id.bluetoothDialog})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.menu:
                ((MainActivity)context).showPrivacyDialog();
                break;
            case R.id.timeData:
                showDatePicker();
                MobclickAgent.onEvent(context,"TripChooseDate");
                break;
            // With no saved batteries, tapping the device row does nothing.
            case R.id.deviceLl:
                List<BatteryInfo> batteries = BatteryRepository.getInstance().getBatteryList();
                if (batteries.size() == 0) {
                    return;
                }
                showDeviceSelectPopup(batteries);
                break;
            case R.id.bluetoothStatus:
                break;
            // promptDialog keeps only the newest dialog, and onDestroyView closes that one.
            // Confirming opens the system location settings, and cancelling does nothing.
            case R.id.locationSettings:
                promptDialog = new ConfirmDialog(context);
                promptDialog.show();
                promptDialog.setTitle(getString(R.string.prompt));
                promptDialog.setMessage(getString(2131820694));
                promptDialog.setPositiveText(getString(R.string.setting));
                promptDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            // Confirming asks to turn Bluetooth on. The banner itself hides only when a
            // BLUETOOTH_ON event arrives.
            case R.id.bluetoothDialog:
                promptDialog = new ConfirmDialog(context);
                promptDialog.show();
                promptDialog.setTitle(getString(R.string.prompt));
                promptDialog.setMessage(getString(2131820694));
                promptDialog.setPositiveText(getString(R.string.ok));
                promptDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        BatteryUtils.requestEnableBluetooth();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    /**
     * The result is dropped if the dialog was never created or has already closed.
     */
    @Override
    public void showMonthStatus(List<MonthItemStatus> monthItemStatuses) {
        if (datePickerDialog!=null&& datePickerDialog.isShowing()){
            datePickerDialog.setMonthStatus(monthItemStatuses);
        }
    }
}
