/*
 * Shows up to four batteries side by side in fixed slots, each with charge, voltage, temperature,
 * status and Bluetooth indicators, and plots their curves together in one chart. The `devices`
 * list holds one entry per slot, with null for an empty slot. Presenter callbacks
 * (`onBatteriesLoaded`, `onAddResult`, `onRemoveResult`) and EventBus messages change that list
 * and then call `refreshDevices`. `refreshDevices` redraws every slot through `updateDeviceSlot`
 * and rebuilds the chart on an io thread through `loadChart`. `initData` must run before any
 * message arrives, because it fills the list and registers for events; `onDestroyView` undoes that
 * registration and releases dialogs and chart work.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ble.ota.BleConnection;
import ble.ota.BleManager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.MvpFragment;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BUPoint;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.CurveDataBean;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.RealTimeBean;
import com.dc.bm6_ancel.mvp.model.VoltPoint;
import com.dc.bm6_ancel.mvp.view.battery.activity.AddNoActivity;
import com.dc.bm6_ancel.mvp.view.battery.activity.BatteryActivity;
import com.dc.bm6_ancel.mvp.view.battery.activity.BleTipsActivity;
import com.dc.bm6_ancel.mvp.view.battery.activity.HistoryActivity;
import com.dc.bm6_ancel.util.chart.MuchCurveSurfaceView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import contract.BatteryListView;

import app.trip.BatteryRepository;

import dialog.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import app.presenter.BatteryListPresenter;

import app.core.BatteryUtils;

/**
 * Acts as the presenter's view. It also serves as the long-click listener for the four slot info
 * panes and as the checked-change listener for the four chart checkboxes.
 */
public class BatteryMuchFragment extends MvpFragment<BatteryListPresenter> implements BatteryListView, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Tip row that is shown only while Bluetooth is on and no device is connected; tapping it
     * opens BleTipsActivity.
     */
    @BindView(R.id.not_connect_ll)
    public LinearLayoutCompat notConnectLl;
    /**
     * Chart that draws one curve per slot; the bm1–bm4 checkboxes switch each curve's drawing on
     * or off.
     */
    @BindView(R.id.curve_sfv)
    public MuchCurveSurfaceView curveSfv;
    /**
     * Container of the chart checkboxes. onCheckedChanged casts every child to CheckBox and uses
     * each child's position as a slot index into `devices`, so the children must stay CheckBoxes
     * in slot order.
     */
    @BindView(R.id.check_ll)
    public LinearLayoutCompat checkLl;
    /**
     * Its selected state is the delete-mode flag: add taps are ignored while it is set, and
     * onRemoveResult and onLongClick toggle it by performing a click.
     */
    @BindView(R.id.remove)
    public TextView remove;
    /**
     * First of four slot view groups (device1 to device4) with the same structure;
     * updateDeviceSlot, onViewClicked and onMsgEvent each handle all four by index.
     */
    @BindView(R.id.device1_bg)
    public ImageView device1Bg;
    @BindView(R.id.device1_ble)
    public ImageView device1Ble;
    /**
     * The visibility of the add icon doubles as the empty-slot marker: the remove branch of
     * onViewClicked shows a delete button only where this icon is not visible.
     */
    @BindView(R.id.device1_add)
    public ImageView device1Add;
    @BindView(R.id.device1_name)
    public TextView device1Name;
    /**
     * Delete button for slot one; shown only in delete mode over a filled slot, and hidden again
     * whenever the slot is emptied.
     */
    @BindView(R.id.device1_delete)
    public LinearLayoutCompat device1Delete;
    @BindView(R.id.device1_soc)
    public TextView device1Soc;
    @BindView(R.id.device1_voltage)
    public TextView device1Voltage;
    /**
     * History progress bar for slot one; only MSG_HISTORY_PROGRESS makes it visible, and
     * updateDeviceSlot hides it when the device is not connected.
     */
    @BindView(R.id.device_1_progress)
    public BGAProgressBar device_1_progress;
    @BindView(R.id.device1_soc_unit)
    public TextView device1SocUnit;
    @BindView(R.id.device1_status)
    public TextView device1Status;
    @BindView(R.id.device1_temp)
    public TextView device1Temp;
    @BindView(R.id.device_1_info)
    public LinearLayoutCompat device_1_info;
    /**
     * Chart checkbox for slot one. Its label is the device name or a placeholder string, it is
     * visible only while the slot is filled, and its checked state decides whether slot one feeds
     * the chart.
     */
    @BindView(R.id.bm1)
    public CheckBox bm1;
    @BindView(R.id.device2_bg)
    public ImageView device2Bg;
    @BindView(R.id.device2_ble)
    public ImageView device2Ble;
    @BindView(R.id.device2_add)
    public ImageView device2Add;
    @BindView(R.id.device2_name)
    public TextView device2Name;
    @BindView(R.id.device2_delete)
    public LinearLayoutCompat device2Delete;
    @BindView(R.id.device2_soc)
    public TextView device2Soc;
    @BindView(R.id.device2_voltage)
    public TextView device2Voltage;
    @BindView(R.id.device_2_progress)
    public BGAProgressBar device_2_progress;
    @BindView(R.id.device2_soc_unit)
    public TextView device2SocUnit;
    @BindView(R.id.device2_status)
    public TextView device2Status;
    @BindView(R.id.device2_temp)
    public TextView device2Temp;
    @BindView(R.id.device_2_info)
    public LinearLayoutCompat device_2_info;
    @BindView(R.id.bm2)
    public CheckBox bm2;
    @BindView(R.id.device3_bg)
    public ImageView device3Bg;
    @BindView(R.id.device3_ble)
    public ImageView device3Ble;
    @BindView(R.id.device3_add)
    public ImageView device3Add;
    @BindView(R.id.device3_name)
    public TextView device3Name;
    @BindView(R.id.device3_delete)
    public LinearLayoutCompat device3Delete;
    @BindView(R.id.device3_soc)
    public TextView device3Soc;
    @BindView(R.id.device3_voltage)
    public TextView device3Voltage;
    @BindView(R.id.device_3_progress)
    public BGAProgressBar device_3_progress;
    @BindView(R.id.device3_soc_unit)
    public TextView device3SocUnit;
    @BindView(R.id.device3_status)
    public TextView device3Status;
    @BindView(R.id.device3_temp)
    public TextView device3Temp;
    @BindView(R.id.device_3_info)
    public LinearLayoutCompat device_3_info;
    @BindView(R.id.bm3)
    public CheckBox bm3;
    @BindView(R.id.device4_bg)
    public ImageView device4Bg;
    @BindView(R.id.device4_ble)
    public ImageView device4Ble;
    @BindView(R.id.device4_add)
    public ImageView device4Add;
    @BindView(R.id.device4_name)
    public TextView device4Name;
    @BindView(R.id.device4_delete)
    public LinearLayoutCompat device4Delete;
    @BindView(R.id.device4_soc)
    public TextView device4Soc;
    @BindView(R.id.device4_voltage)
    public TextView device4Voltage;
    @BindView(R.id.device_4_progress)
    public BGAProgressBar device_4_progress;
    @BindView(R.id.device4_soc_unit)
    public TextView device4SocUnit;
    @BindView(R.id.device4_status)
    public TextView device4Status;
    @BindView(R.id.device4_temp)
    public TextView device4Temp;
    @BindView(R.id.device_4_info)
    public LinearLayoutCompat device_4_info;
    @BindView(R.id.bm4)
    public CheckBox bm4;


    /**
     * Layout is given as a fixed numeric resource id, not an R reference, so a change to the
     * layout resources does not update this value.
     */
    @Override
    public int getContentLayoutId() {
        return 2131492964;
    }

    /**
     * Slot index picked by the last add tap, from 0 to 3. onAddResult stores the new battery here,
     * so it must not change between showAddDialog and the presenter's reply.
     */
    public int selectedIndex;

    /**
     * Always four entries after initData, changed only with set. Index i holds the battery whose
     * seq is i + 1, or null when slot i is empty.
     */
    public List<BatteryInfo> devices;
    public ConfirmDialog confirmDialog;

    /**
     * The presenter gets this fragment as its view and reports back through onBatteriesLoaded,
     * onAddResult and onRemoveResult.
     */
    @Override
    public BatteryListPresenter createPresenter() {
        return new BatteryListPresenter(this);
    }

    /**
     * Launches AddNoActivity from the add dialog. Its callback reloads the batteries, which
     * refills the slots through onBatteriesLoaded.
     */
    public ActivityResultLauncher<Intent> addLauncher;

    @Override
    public void initData() {
        // AndroidX requires registerForActivityResult to be called before the fragment is started,
        // which is why registration happens here during setup and not inside the click handler.
        addLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Any result other than RESULT_OK, such as the user backing out, leaves the slots
                // as they are.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    presenter.loadBatteries();
                }
            }
        });
        // Sets the default highlight state and attaches the listeners before any data arrives.
        initViewState();
        // Four null placeholders, so every later set(index, ...) with an index from 0 to 3 is
        // valid; add is never used afterwards, so the size stays four.
        devices = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            devices.add(null);
        }
        // Registers only after `devices` exists, because every onMsgEvent branch reads the list.
        EventBus.getDefault().register(this);
    }


    /**
     * Every slot starts with its background and readings selected and its Bluetooth icon
     * unselected. updateDeviceSlot later flips these selected flags from real readings.
     */
    public final void initViewState() {
        device1Bg.setSelected(true);
        device1Ble.setSelected(false);
        device1Soc.setSelected(true);
        device1SocUnit.setSelected(true);
        device1Voltage.setSelected(true);
        device1Temp.setSelected(true);
        device1Status.setSelected(true);
        device2Bg.setSelected(true);
        device2Ble.setSelected(false);
        device2Soc.setSelected(true);
        device2SocUnit.setSelected(true);
        device2Voltage.setSelected(true);
        device2Temp.setSelected(true);
        device2Status.setSelected(true);
        device3Bg.setSelected(true);
        device3Ble.setSelected(false);
        device3Soc.setSelected(true);
        device3SocUnit.setSelected(true);
        device3Voltage.setSelected(true);
        device3Temp.setSelected(true);
        device3Status.setSelected(true);
        device4Bg.setSelected(true);
        device4Ble.setSelected(false);
        device4Soc.setSelected(true);
        device4SocUnit.setSelected(true);
        device4Voltage.setSelected(true);
        device4Temp.setSelected(true);
        device4Status.setSelected(true);
        // A long press on any of the four info panes toggles delete mode through onLongClick.
        device_1_info.setOnLongClickListener(this);
        device_2_info.setOnLongClickListener(this);
        device_3_info.setOnLongClickListener(this);
        device_4_info.setOnLongClickListener(this);
        // Each checkbox change runs onCheckedChanged, which updates the chart's per-slot draw flag
        // and its start time.
        bm1.setOnCheckedChangeListener(this);
        bm2.setOnCheckedChangeListener(this);
        bm3.setOnCheckedChangeListener(this);
        bm4.setOnCheckedChangeListener(this);
    }

    /**
     * 刷新对应下标数据
     *
     * @param index
     * @param batteryInfo
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    public final void updateDeviceSlot(int index, BatteryInfo batteryInfo) {
        BatteryUtils.isBluetoothEnabled();
        // Four near-identical branches, one per slot; an index outside 0–3 changes nothing.
        switch (index) {
            case 0:
                // A filled slot hides its add icon and shows its chart checkbox; the else branch
                // does the reverse.
                if (batteryInfo != null) {
                    device1Add.setVisibility(View.GONE);
                    bm1.setVisibility(View.VISIBLE);
                    // The slot counts as connected only when BleManager has a connection for this
                    // MAC and that connection reports being connected.
                    BleConnection connection = BleManager.getInstance().getConnection(batteryInfo.getMac());
                    device1Ble.setSelected(connection != null && connection.isConnected());
                    // A progress bar left visible from a history download is hidden once the
                    // device disconnects.
                    if (!device1Ble.isSelected()) {
                        device_1_progress.setVisibility(View.GONE);
                    }
                    // A test time of 0 means no reading has been taken yet. Every reading then
                    // shows the same placeholder string, all highlights are forced on and the
                    // status icon is removed.
                    if (batteryInfo.getTestTime() == 0) {
                        device1Bg.setSelected(true);
                        device1Soc.setSelected(true);
                        device1SocUnit.setSelected(true);
                        device1Voltage.setSelected(true);
                        device1Temp.setSelected(true);
                        device1Status.setSelected(true);
                        device1Name.setText(batteryInfo.getDeviceName());
                        bm1.setText(batteryInfo.getDeviceName());
                        device1Soc.setText(2131820981);
                        device1Status.setText(2131820981);
                        device1Status.setTextColor(getResources().getColor(2131099815));
                        device1Status.setCompoundDrawables(null, null, null, null);
                        device1Voltage.setText(2131820981);
                        device1Temp.setText(2131820981);
                    } else {
                        // The background is selected for every status except 1. For example,
                        // status 0 or 2 gives selected, while status 1 gives unselected.
                        device1Bg.setSelected(batteryInfo.getStatus() != 1);
                        device1Name.setText(batteryInfo.getDeviceName());
                        bm1.setText(batteryInfo.getDeviceName());
                        device1Soc.setText(batteryInfo.getSoc() + "");
                        // Charge of 60 or more selects both the number and its unit. For example,
                        // 59 leaves them unselected and 60 selects them.
                        device1Soc.setSelected(batteryInfo.getSoc() >= 60);
                        device1SocUnit.setSelected(batteryInfo.getSoc() >= 60);
                        Drawable drawable;
                        // Statuses 0, 1 and 2 each get their own text, color and icon; any other
                        // value reuses the look of status 1.
                        switch (batteryInfo.getStatus()) {
                            case 0:
                                device1Status.setText(getString(2131820624));
                                device1Status.setTextColor(getResources().getColor(2131099815));
                                drawable = getResources().getDrawable(2131624061);
                                break;
                            case 1:
                                device1Status.setText(getString(2131821021));
                                device1Status.setTextColor(getResources().getColor(2131100526));
                                drawable = getResources().getDrawable(2131624060);
                                break;
                            case 2:
                                device1Status.setText(getString(2131820820));
                                device1Status.setTextColor(getResources().getColor(2131099809));
                                drawable = getResources().getDrawable(2131624059);
                                break;
                            default:
                                device1Status.setText(getString(2131821021));
                                device1Status.setTextColor(getResources().getColor(2131100526));
                                drawable = getResources().getDrawable(2131624060);
                                break;
                        }
                        // setCompoundDrawables draws using the drawable's own bounds, so they are
                        // set to the intrinsic minimum size first; without this step the icon
                        // would have empty bounds.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        device1Status.setCompoundDrawablePadding(SizeUtils.dp2px(5));
                        device1Status.setCompoundDrawables(drawable, null, null, null);
                        device1Voltage.setText(batteryInfo.getVoltage() + "V");
                        // Voltage highlight comes from BatteryUtils, which is passed whether the
                        // battery type equals 1.
                        device1Voltage.setSelected(BatteryUtils.isAboveThreshold(batteryInfo.getVoltage(), batteryInfo.getType() == 1));
                        device1Temp.setText(BatteryUtils.formatTemperatureValue(batteryInfo.getTemp()));
                        device1Temp.setSelected(BatteryUtils.isWithinLimit(batteryInfo.getTemp()));
                    }
                } else {
                    // An empty slot shows the add icon, hides the delete button and the chart
                    // checkbox, and puts a placeholder label on the checkbox.
                    device1Add.setVisibility(View.VISIBLE);
                    device1Delete.setVisibility(View.GONE);
                    bm1.setText(2131820636);
                    bm1.setVisibility(View.GONE);
                }
                break;
            // Slot two mirrors slot one; only the view fields and the placeholder label for the
            // empty case differ.
            case 1:
                if (batteryInfo != null) {
                    device2Add.setVisibility(View.GONE);
                    bm2.setVisibility(View.VISIBLE);
                    BleConnection connection = BleManager.getInstance().getConnection(batteryInfo.getMac());
                    device2Ble.setSelected(connection != null && connection.isConnected());
                    if (!device2Ble.isSelected()) {
                        device_2_progress.setVisibility(View.GONE);
                    }
                    // Same placeholder handling as slot one when no reading has been taken yet.
                    if (batteryInfo.getTestTime() == 0) {
                        device2Bg.setSelected(true);
                        device2Soc.setSelected(true);
                        device2SocUnit.setSelected(true);
                        device2Voltage.setSelected(true);
                        device2Temp.setSelected(true);
                        device2Status.setSelected(true);
                        device2Name.setText(batteryInfo.getDeviceName());
                        bm2.setText(batteryInfo.getDeviceName());
                        device2Soc.setText(2131820981);
                        device2Status.setText(2131820981);
                        device2Status.setTextColor(getResources().getColor(2131099815));
                        device2Status.setCompoundDrawables(null, null, null, null);
                        device2Voltage.setText(2131820981);
                        device2Temp.setText(2131820981);
                    } else {
                        // Same rules as slot one: status 1 deselects the background, and charge of
                        // 60 or more selects the charge text.
                        device2Bg.setSelected(batteryInfo.getStatus() != 1);
                        device2Name.setText(batteryInfo.getDeviceName());
                        bm2.setText(batteryInfo.getDeviceName());
                        device2Soc.setText(batteryInfo.getSoc() + "");
                        device2Soc.setSelected(batteryInfo.getSoc() >= 60);
                        device2SocUnit.setSelected(batteryInfo.getSoc() >= 60);
                        Drawable drawable;
                        switch (batteryInfo.getStatus()) {
                            case 0:
                                device2Status.setText(getString(2131820624));
                                device2Status.setTextColor(getResources().getColor(2131099815));
                                drawable = getResources().getDrawable(2131624061);
                                break;
                            case 1:
                                device2Status.setText(getString(2131821021));
                                device2Status.setTextColor(getResources().getColor(2131100526));
                                drawable = getResources().getDrawable(2131624060);
                                break;
                            case 2:
                                device2Status.setText(getString(2131820820));
                                device2Status.setTextColor(getResources().getColor(2131099809));
                                drawable = getResources().getDrawable(2131624059);
                                break;
                            default:
                                device2Status.setText(getString(2131821021));
                                device2Status.setTextColor(getResources().getColor(2131100526));
                                drawable = getResources().getDrawable(2131624060);
                                break;
                        }
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        device2Status.setCompoundDrawablePadding(SizeUtils.dp2px(5));
                        device2Status.setCompoundDrawables(drawable, null, null, null);
                        device2Voltage.setText(batteryInfo.getVoltage() + "V");
                        device2Voltage.setSelected(BatteryUtils.isAboveThreshold(batteryInfo.getVoltage(), batteryInfo.getType() == 1));
                        device2Temp.setText(BatteryUtils.formatTemperatureValue(batteryInfo.getTemp()));
                        device2Temp.setSelected(BatteryUtils.isWithinLimit(batteryInfo.getTemp()));
                    }
                } else {
                    // Hiding the checkbox before setting its label here, instead of after as in
                    // slot one, has no visible effect because the view is gone either way.
                    device2Add.setVisibility(View.VISIBLE);
                    device2Delete.setVisibility(View.GONE);
                    bm2.setVisibility(View.GONE);
                    bm2.setText(2131820637);
                }
                break;
            // Slot three mirrors slot one.
            case 2:
                if (batteryInfo != null) {
                    device3Add.setVisibility(View.GONE);
                    bm3.setVisibility(View.VISIBLE);
                    BleConnection connection = BleManager.getInstance().getConnection(batteryInfo.getMac());
                    device3Ble.setSelected(connection != null && connection.isConnected());
                    if (!device3Ble.isSelected()) {
                        device_3_progress.setVisibility(View.GONE);
                    }
                    // A zero test time shows placeholders, as in the other slots.
                    if (batteryInfo.getTestTime() == 0) {
                        device3Bg.setSelected(true);
                        device3Soc.setSelected(true);
                        device3SocUnit.setSelected(true);
                        device3Voltage.setSelected(true);
                        device3Temp.setSelected(true);
                        device3Status.setSelected(true);
                        device3Name.setText(batteryInfo.getDeviceName());
                        bm3.setText(batteryInfo.getDeviceName());
                        device3Soc.setText(2131820981);
                        device3Status.setText(2131820981);
                        device3Status.setTextColor(getResources().getColor(2131099815));
                        device3Status.setCompoundDrawables(null, null, null, null);
                        device3Voltage.setText(2131820981);
                        device3Temp.setText(2131820981);
                    } else {
                        device3Bg.setSelected(batteryInfo.getStatus() != 1);
                        device3Name.setText(batteryInfo.getDeviceName());
                        bm3.setText(batteryInfo.getDeviceName());
                        device3Soc.setText(batteryInfo.getSoc() + "");
                        device3Soc.setSelected(batteryInfo.getSoc() >= 60);
                        device3SocUnit.setSelected(batteryInfo.getSoc() >= 60);
                        Drawable drawable;
                        switch (batteryInfo.getStatus()) {
                            case 0:
                                device3Status.setText(getString(2131820624));
                                device3Status.setTextColor(getResources().getColor(2131099815));
                                drawable = getResources().getDrawable(2131624061);
                                break;
                            case 1:
                                device3Status.setText(getString(2131821021));
                                device3Status.setTextColor(getResources().getColor(2131100526));
                                drawable = getResources().getDrawable(2131624060);
                                break;
                            case 2:
                                device3Status.setText(getString(2131820820));
                                device3Status.setTextColor(getResources().getColor(2131099809));
                                drawable = getResources().getDrawable(2131624059);
                                break;
                            default:
                                device3Status.setText(getString(2131821021));
                                device3Status.setTextColor(getResources().getColor(2131100526));
                                drawable = getResources().getDrawable(2131624060);
                                break;
                        }
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        device3Status.setCompoundDrawablePadding(SizeUtils.dp2px(5));
                        device3Status.setCompoundDrawables(drawable, null, null, null);
                        device3Voltage.setText(batteryInfo.getVoltage() + "V");
                        device3Voltage.setSelected(BatteryUtils.isAboveThreshold(batteryInfo.getVoltage(), batteryInfo.getType() == 1));
                        device3Temp.setText(BatteryUtils.formatTemperatureValue(batteryInfo.getTemp()));
                        device3Temp.setSelected(BatteryUtils.isWithinLimit(batteryInfo.getTemp()));
                    }
                } else {
                    // Empty slot three: add icon shown, delete button and checkbox hidden.
                    device3Add.setVisibility(View.VISIBLE);
                    device3Delete.setVisibility(View.GONE);
                    bm3.setVisibility(View.GONE);
                    bm3.setText(2131820638);
                }
                break;
            // Slot four mirrors slot one.
            case 3:
                if (batteryInfo != null) {
                    device4Add.setVisibility(View.GONE);
                    bm4.setVisibility(View.VISIBLE);
                    BleConnection connection = BleManager.getInstance().getConnection(batteryInfo.getMac());
                    device4Ble.setSelected(connection != null && connection.isConnected());
                    if (!device4Ble.isSelected()) {
                        device_4_progress.setVisibility(View.GONE);
                    }
                    // A zero test time shows placeholders, as in the other slots.
                    if (batteryInfo.getTestTime() == 0) {
                        device4Bg.setSelected(true);
                        device4Soc.setSelected(true);
                        device4SocUnit.setSelected(true);
                        device4Voltage.setSelected(true);
                        device4Temp.setSelected(true);
                        device4Status.setSelected(true);
                        device4Name.setText(batteryInfo.getDeviceName());
                        bm4.setText(batteryInfo.getDeviceName());
                        device4Soc.setText(2131820981);
                        device4Status.setText(2131820981);
                        device4Status.setTextColor(getResources().getColor(2131099815));
                        device4Status.setCompoundDrawables(null, null, null, null);
                        device4Voltage.setText(2131820981);
                        device4Temp.setText(2131820981);
                    } else {
                        device4Bg.setSelected(batteryInfo.getStatus() != 1);
                        device4Name.setText(batteryInfo.getDeviceName());
                        bm4.setText(batteryInfo.getDeviceName());
                        device4Soc.setText(batteryInfo.getSoc() + "");
                        device4Soc.setSelected(batteryInfo.getSoc() >= 60);
                        device4SocUnit.setSelected(batteryInfo.getSoc() >= 60);
                        Drawable drawable;
                        switch (batteryInfo.getStatus()) {
                            case 0:
                                device4Status.setText(getString(2131820624));
                                device4Status.setTextColor(getResources().getColor(2131099815));
                                drawable = getResources().getDrawable(2131624061);
                                break;
                            case 1:
                                device4Status.setText(getString(2131821021));
                                device4Status.setTextColor(getResources().getColor(2131100526));
                                drawable = getResources().getDrawable(2131624060);
                                break;
                            case 2:
                                device4Status.setText(getString(2131820820));
                                device4Status.setTextColor(getResources().getColor(2131099809));
                                drawable = getResources().getDrawable(2131624059);
                                break;
                            default:
                                device4Status.setText(getString(2131821021));
                                device4Status.setTextColor(getResources().getColor(2131100526));
                                drawable = getResources().getDrawable(2131624060);
                                break;
                        }
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        device4Status.setCompoundDrawablePadding(SizeUtils.dp2px(5));
                        device4Status.setCompoundDrawables(drawable, null, null, null);
                        device4Voltage.setText(batteryInfo.getVoltage() + "V");
                        device4Voltage.setSelected(BatteryUtils.isAboveThreshold(batteryInfo.getVoltage(), batteryInfo.getType() == 1));
                        device4Temp.setText(BatteryUtils.formatTemperatureValue(batteryInfo.getTemp()));
                        device4Temp.setSelected(BatteryUtils.isWithinLimit(batteryInfo.getTemp()));
                    }
                } else {
                    // Empty slot four: add icon shown, delete button and checkbox hidden.
                    device4Add.setVisibility(View.VISIBLE);
                    device4Delete.setVisibility(View.GONE);
                    bm4.setVisibility(View.GONE);
                    bm4.setText(2131820639);
                }
                break;
        }
    }

    /**
     * 刷新未连接tips
     */
    public final void updateNotConnectVisibility() {
        // With Bluetooth on, the tip appears only when the connected count is 0 or less; for
        // example, one connected device hides it.
        if (BatteryUtils.isBluetoothEnabled()) {
            int connectedCount = BleManager.getInstance().getConnectedCount();
            notConnectLl.setVisibility(connectedCount <= 0 ? View.VISIBLE : View.GONE);
        } else {
            // With Bluetooth off the tip stays hidden, so it never shows at the same time as a
            // Bluetooth-off state.
            notConnectLl.setVisibility(View.GONE);

        }
    }

    public Dialog addDialog;

    /**
     * A failed add leaves the dialog open so another battery can be picked. On success the dialog
     * closes, the battery goes into the slot saved in selectedIndex, and every slot is redrawn.
     */
    @Override
    public void onAddResult(boolean isSuccess, BatteryInfo batteryInfo) {
        if (isSuccess) {
            if (addDialog != null && addDialog.isShowing()) {
                addDialog.dismiss();
            }
            devices.set(selectedIndex, batteryInfo);
            refreshDevices(devices);
        }
    }

    /**
     * currentSeq is the 1-based slot number, from 1 to 4, passed on to AddNoActivity and to
     * presenter.addShow. The list shows every stored battery, but only entries with seq 0 can be
     * picked; entries with seq above 0 are treated as already placed in a slot.
     */
    public final void showAddDialog(final int currentSeq) {
        final List<BatteryInfo> data = BatteryRepository.getInstance().getBatteryList();
        addDialog = new Dialog(context, 2131887214);
        View view = View.inflate(context, 2131492916, null);
        TextView title = view.findViewById(R.id.title);
        TextView add = view.findViewById(R.id.add);
        RecyclerView rv = view.findViewById(R.id.rv);
        TextView confirm = view.findViewById(R.id.confirm);
        ImageView cancel = view.findViewById(R.id.cancel);
        // Under a Russian locale the add button gets a fixed replacement label in place of its
        // layout text.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
            add.setText("Добавлять");
        }
        // Confirm stays disabled until a free entry is tapped in the list.
        confirm.setEnabled(false);
        // Opening the add screen closes this dialog; when that screen returns RESULT_OK, the
        // addLauncher callback reloads the batteries.
        add.setOnClickListener(v -> {
            Intent intent = new Intent(context, AddNoActivity.class);
            intent.putExtra("seq", currentSeq + "");
            addLauncher.launch(intent);
            addDialog.dismiss();
        });
        // More than five entries fixes the list height at 300dp so it scrolls; for example, six
        // entries give a 300dp list, while five or fewer wrap their content.
        if (data.size() > 5) {
            rv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(300)));
        }
        rv.setLayoutManager(new LinearLayoutManager(context));
        // Counts the entries with seq 0; that count is formatted into the title.
        int count = 0;
        for (BatteryInfo datum : data) {
            if (datum.getSeq() == 0) {
                count++;
            }
        }
        title.setText(getString(2131821142, count));
        BatteryListAdapter listAdapter = new BatteryListAdapter(data);
        rv.setAdapter(listAdapter);
        // Single choice among free entries: a tap on a placed entry does nothing, otherwise every
        // free entry is unchecked, the tapped one is checked and confirm is enabled.
        listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<BatteryInfo> items = listAdapter.getData();
                BatteryInfo info = items.get(position);
                if (info.getSeq() > 0) {
                    return;
                }
                for (BatteryInfo datum : items) {
                    if (datum.getSeq() > 0) {
                        continue;
                    }
                    datum.setChecked(false);
                }
                info.setChecked(true);
                confirm.setEnabled(true);
                listAdapter.notifyDataSetChanged();
            }
        });
        // Sends the first checked free entry to presenter.addShow with this slot number. The
        // dialog stays open until onAddResult reports success.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (BatteryInfo datum : listAdapter.getData()) {
                    if (datum.getSeq() > 0) {
                        continue;
                    }
                    if (datum.isChecked()) {
                        presenter.addShow(datum.getMac(), currentSeq, datum);
                        break;
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });
        // The dialog is shown before its window attributes are changed; if there is no window, the
        // dialog keeps its default size.
        addDialog.setContentView(view);
        addDialog.show();
        Window window = addDialog.getWindow();
        if (window == null) {
            return;
        }
        // Makes the dialog full width, as tall as its content, and centered.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }


    /**
     * Holds the most recent chart job so onDestroyView can dispose it if it is still running.
     */
    public Disposable chartDisposable;

    /**
     * Redraws each slot and collects its chart series into a map keyed by slot index, with null
     * for empty slots. It then sets checkbox visibility from occupancy and hands the map to
     * loadChart.
     */
    public final void refreshDevices(List<BatteryInfo> devices) {
        Map<Integer, List<BUPoint>> dataMap = new HashMap<>();
        for (int index = 0; index < devices.size(); index++) {
            BatteryInfo batteryInfo = devices.get(index);
            updateDeviceSlot(index, batteryInfo);
            if (batteryInfo != null) {
                dataMap.put(index, batteryInfo.getChartData());
                switch (index) {
                    case 0:
                        bm1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        bm2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        bm3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        bm4.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                dataMap.put(index, null);
                switch (index) {
                    case 0:
                        bm1.setVisibility(View.GONE);
                        break;
                    case 1:
                        bm2.setVisibility(View.GONE);
                        break;
                    case 2:
                        bm3.setVisibility(View.GONE);
                        break;
                    case 3:
                        bm4.setVisibility(View.GONE);
                        break;
                }
            }
        }
        loadChart(dataMap);

    }

    /**
     * subscribeOn(io) runs buildCurveData off the main thread, and observeOn(mainThread) delivers
     * the result back to it, so drawCurve can touch the chart view.
     */
    public final void loadChart(Map<Integer, List<BUPoint>> dataMap) {
        chartDisposable = Observable.create((ObservableOnSubscribe<CurveDataBean>) emitter -> buildCurveData(dataMap, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(curveDataBean -> drawCurve(curveDataBean));
    }

    /**
     * Picks a common start time, then converts every non-empty series against it. The start time
     * is the latest first-point t value among checked slots that have data. For example, checked
     * slots starting at 1000 and 1500 give 1500; if the 1500 slot is unchecked, the result is
     * 1000. When no checked slot has data, the current time is used.
     */
    private void buildCurveData(Map<Integer, List<BUPoint>> dataMap, ObservableEmitter<CurveDataBean> emitter) throws Exception {
        long startTime = 0;
        for (Map.Entry<Integer, List<BUPoint>> entry : dataMap.entrySet()) {
            Integer index = entry.getKey();
            // Unchecked slots are skipped only while choosing the start time; the second loop
            // below still converts their series.
            if (index == 0 && !bm1.isChecked() ||
                index == 1 && !bm2.isChecked() ||
                index == 2 && !bm3.isChecked() ||
                index == 3 && !bm4.isChecked()) {
                continue;
            }
            List<BUPoint> list = entry.getValue();
            if (list == null || list.size() == 0) {
                continue;
            }
            // Treats the series' first point as its start, so the rule holds only for series
            // ordered by t.
            long start = list.get(0).t;
            if (startTime <= start) {
                startTime = start;
            }
        }
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        Map<Integer, List<VoltPoint>> integerListMap = new HashMap<>();
        // Converts every slot with data, checked or not, so ticking a checkbox later finds its
        // curve already built.
        for (Map.Entry<Integer, List<BUPoint>> entry : dataMap.entrySet()) {
            List<BUPoint> list = entry.getValue();
            if (list == null || list.size() == 0) {
                continue;
            }
            integerListMap.put(entry.getKey(), toVoltPoints(list, startTime));
        }
        // Emits a single bean holding the chosen start time and the per-slot point lists.
        emitter.onNext(new CurveDataBean(startTime, integerListMap));
    }

    /**
     * Keeps a point only if its v value is not -1 and its t value is not earlier than startTime.
     * Each kept VoltPoint keeps its position in the input list. For example, three points with the
     * middle v equal to -1 give VoltPoints at positions 0 and 2.
     */
    public final List<VoltPoint> toVoltPoints(List<BUPoint> list, long startTime) {
        List<VoltPoint> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            BUPoint buPoint = list.get(i);
            float volt = buPoint.v;
            long time = buPoint.t;
            if (!(volt == -1 || time < startTime)) {
                result.add(new VoltPoint(i, volt, time));
            }
        }
        return result;
    }

    /**
     * A slot is drawn only when its checkbox is both visible, meaning the slot is filled, and
     * checked.
     */
    private void drawCurve(CurveDataBean curveDataBean) throws Exception {
        curveSfv.setCurveData(curveDataBean.getCurvesBySlot(), curveDataBean.getStartTime(),
            bm1.getVisibility() == View.VISIBLE && bm1.isChecked(),
            bm2.getVisibility() == View.VISIBLE && bm2.isChecked(),
            bm3.getVisibility() == View.VISIBLE && bm3.isChecked(),
            bm4.getVisibility() == View.VISIBLE && bm4.isChecked());
    }

    /**
     * 确认删除设备
     *
     * @param batteryInfo
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void confirmRemove(final String mac, final BatteryInfo batteryInfo) {
        MobclickAgent.onEvent(context, "HomeRemoveClick");
        confirmDialog = new ConfirmDialog(context);
        confirmDialog.show();
        // Content is set after show(), which keeps the call order the dialog is used with here.
        confirmDialog.setContent(getString(2131821126), getResources().getDrawable(2131624024));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                presenter.removeShow(mac, batteryInfo);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Slot chosen by the last delete tap; onRemoveResult empties exactly this slot.
     */
    public int deleteIndex;

    /**
     * One handler for every clickable view on the page, switched on view id.
     */
    @OnClick({R.id.add_battery, R.id.remove, R.id.device1_add, R.id.device1_delete, R.id.device2_add, R.id.device2_delete, R.id.device3_add, R.id.device3_delete, R.id.device4_add, R.id.device4_delete, R.id.history_two, R.id.revise, R.id.device_1_info, R.id.device_2_info, R.id.device_3_info, R.id.device_4_info, R.id.not_connect_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.add_battery:
                ((MainActivity) context).openDrawer();
                MobclickAgent.onEvent(context, "HomeTopMenuClick");
                break;
            case R.id.remove:
                // Toggles delete mode and swaps the button label between two strings.
                remove.setSelected(!remove.isSelected());
                remove.setText(getString(remove.isSelected() ? 2131820651 : 2131821125));
                if (remove.isSelected()) {
                    // Delete buttons appear only over filled slots, judged by the add icon being
                    // hidden; leaving delete mode hides all four.
                    if (device1Add.getVisibility() != View.VISIBLE) {
                        device1Delete.setVisibility(View.VISIBLE);
                    }
                    if (device2Add.getVisibility() != View.VISIBLE) {
                        device2Delete.setVisibility(View.VISIBLE);
                    }
                    if (device3Add.getVisibility() != View.VISIBLE) {
                        device3Delete.setVisibility(View.VISIBLE);
                    }
                    if (device4Add.getVisibility() != View.VISIBLE) {
                        device4Delete.setVisibility(View.VISIBLE);
                    }
                } else {
                    device1Delete.setVisibility(View.GONE);
                    device2Delete.setVisibility(View.GONE);
                    device3Delete.setVisibility(View.GONE);
                    device4Delete.setVisibility(View.GONE);
                }
                break;
            case R.id.device1_add:
                // Add taps are ignored in delete mode. Slot index 0 becomes slot number 1 for the
                // dialog.
                if (remove.isSelected()) {
                    return;
                }
                selectedIndex = 0;
                showAddDialog(selectedIndex + 1);
                break;
            case R.id.device1_delete:
                // The delete button shows only over a filled slot, so this entry is expected to be
                // non-null when tapped.
                deleteIndex = 0;
                BatteryInfo batteryInfo = devices.get(deleteIndex);
                confirmRemove(batteryInfo.getMac(), batteryInfo);
                break;
            case R.id.device_1_info:
                // Opens the detail screen with this slot's BatteryInfo as the "info" extra and
                // records an analytics event.
                Intent intent = new Intent(context, BatteryActivity.class);
                intent.putExtra("info", devices.get(0));
                ActivityUtils.startActivity(intent);
                MobclickAgent.onEvent(context, "HomeMultipleDeviceChoose");
                break;
            // Slot two add: same delete-mode guard as slot one, with slot number 2.
            case R.id.device2_add:
                if (remove.isSelected()) {
                    return;
                }
                selectedIndex = 1;
                showAddDialog(selectedIndex + 1);
                break;
            // Slot two delete follows the same path as slot one.
            case R.id.device2_delete:
                deleteIndex = 1;
                BatteryInfo info2 = devices.get(deleteIndex);
                confirmRemove(info2.getMac(), info2);
                break;
            // Opens slot two's detail screen.
            case R.id.device_2_info:
                intent = new Intent(context, BatteryActivity.class);
                intent.putExtra("info", devices.get(1));
                ActivityUtils.startActivity(intent);
                MobclickAgent.onEvent(context, "HomeMultipleDeviceChoose");
                break;
            // Slot three add, with slot number 3.
            case R.id.device3_add:
                if (remove.isSelected()) {
                    return;
                }
                selectedIndex = 2;
                showAddDialog(selectedIndex + 1);
                break;
            // Slot three delete follows the same path as slot one.
            case R.id.device3_delete:
                deleteIndex = 2;
                BatteryInfo info3 = devices.get(deleteIndex);
                confirmRemove(info3.getMac(), info3);
                break;
            case R.id.device_3_info:
                intent = new Intent(context, BatteryActivity.class);
                intent.putExtra("info", devices.get(2));
                ActivityUtils.startActivity(intent);
                MobclickAgent.onEvent(context, "HomeMultipleDeviceChoose");
                break;
            // Slot four add, with slot number 4.
            case R.id.device4_add:
                if (remove.isSelected()) {
                    return;
                }
                selectedIndex = 3;
                showAddDialog(selectedIndex + 1);
                break;
            // Slot four delete follows the same path as slot one.
            case R.id.device4_delete:
                deleteIndex = 3;
                BatteryInfo info4 = devices.get(deleteIndex);
                confirmRemove(info4.getMac(), info4);
                break;
            case R.id.device_4_info:
                intent = new Intent(context, BatteryActivity.class);
                intent.putExtra("info", devices.get(3));
                ActivityUtils.startActivity(intent);
                MobclickAgent.onEvent(context, "HomeMultipleDeviceChoose");
                break;
            // Both ids open the history screen and record the same analytics event.
            case R.id.history_two:
            case R.id.revise:
                ActivityUtils.startActivity(HistoryActivity.class);
                MobclickAgent.onEvent(context, "HomeShowHistoryClick");
                break;
            case R.id.not_connect_ll:
                ActivityUtils.startActivity(BleTipsActivity.class);
                break;
        }
    }

    /**
     * Last list from the presenter; null makes onResume reload, and it is reset to null whenever
     * the page is cleared.
     */
    public List<BatteryInfo> syncedList;

    /**
     * Places each battery at index seq - 1; for example, seq 3 goes to devices[2]. A seq outside
     * 1–4 makes set throw IndexOutOfBoundsException. A null or empty list empties all four slots,
     * while a non-empty list only overwrites the slots it names.
     */
    @Override
    public void onBatteriesLoaded(List<BatteryInfo> list) {
        this.syncedList = list;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                BatteryInfo batteryInfo = list.get(i);
                devices.set(batteryInfo.getSeq() - 1, batteryInfo);
            }
        } else {
            devices.set(0, null);
            devices.set(1, null);
            devices.set(2, null);
            devices.set(3, null);
        }
        refreshDevices(devices);
    }

    /**
     * On success, empties the slot at deleteIndex, redraws, and performs a click on the remove
     * button to leave delete mode. If one slot or none is still filled, the whole page is cleared,
     * syncedList is reset and the parent fragment is told to switch pages. For example, two
     * batteries minus one leaves a count of 1, which clears the page.
     */
    @Override
    public void onRemoveResult(boolean isSuccess) {
        if (isSuccess) {
            devices.set(deleteIndex, null);
            refreshDevices(devices);
            remove.performClick();
            int count = 0;
            for (BatteryInfo batteryInfo : devices) {
                if (batteryInfo != null) {
                    count++;
                }
            }
            if (count <= 1) {
                for (int i = 0; i < devices.size(); i++) {
                    devices.set(i, null);
                }
                refreshDevices(devices);
                syncedList = null;
                ((SuperBatteryFragment) getParentFragment()).selectPage(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the Bluetooth tip each time the page comes back, since the connection state
        // may have changed meanwhile.
        updateNotConnectVisibility();
        // Reloads only when no list has been received yet or the page was cleared.
        if (syncedList == null) {
            presenter.loadBatteries();
        }
    }

    /**
     * Returning true consumes the long press, so it does not also fire the click on the pane that
     * opens the detail screen.
     */
    @Override
    public boolean onLongClick(View v) {
        remove.performClick();
        return true;
    }

    /**
     * Delivered on the main thread, so every branch can update views directly. Lookups by MAC
     * build a BatteryInfo from the MAC and rely on its equals to find the stored slot entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        switch (msgEvent.type) {
            // Puts the same object back and redraws so updateDeviceSlot re-reads the connection
            // state for the Bluetooth icon.
            case Events.MSG_BLE_CONNECT_STATUS:
                updateNotConnectVisibility();
                String eventMac = msgEvent.mac;
                int index = devices.indexOf(new BatteryInfo(eventMac));
                if (index > -1) {
                    BatteryInfo batteryInfo = devices.get(index);
                    devices.set(index, batteryInfo);
                    refreshDevices(devices);
                }
                break;
            // Copies the live readings into the stored entry and redraws. The point list is
            // serialized to JSON with Gson because setChartData takes a string, while getChartData
            // returns the point list that refreshDevices charts.
            case Events.MSG_REAL_TIME:
                RealTimeBean realTimeBean = (RealTimeBean) msgEvent.data;
                eventMac = msgEvent.mac;
                index = devices.indexOf(new BatteryInfo(eventMac));
                if (index > -1) {
                    BatteryInfo batteryInfo = devices.get(index);
                    batteryInfo.setSoc(realTimeBean.power);
                    batteryInfo.setStatus(realTimeBean.status);
                    batteryInfo.setTemp(realTimeBean.temp);
                    batteryInfo.setVoltage(realTimeBean.volt);
                    batteryInfo.setSyncTimestamp(realTimeBean.testTime);
                    batteryInfo.setChartData(new Gson().toJson(realTimeBean.buPointList));
                    devices.set(index, batteryInfo);
                    refreshDevices(devices);
                }
                break;
            // Matches the edited battery by equals and copies only its name and type; the type
            // feeds the voltage highlight in updateDeviceSlot.
            case Events.BATTERY_EDIT:
                BatteryInfo batteryInfo = (BatteryInfo) msgEvent.data;
                index = devices.indexOf(batteryInfo);
                if (index != -1) {
                    devices.get(index).setNickName(batteryInfo.getDeviceName());
                    devices.get(index).setType(batteryInfo.getType());
                    refreshDevices(devices);
                }
                break;
            // Shows the slot's progress bar and hides it again at exactly 100; for example, 99
            // leaves it visible. An unknown MAC is ignored.
            case Events.MSG_HISTORY_PROGRESS:
                String mac = msgEvent.mac;
                int progress = (int) msgEvent.data;
                index = devices.indexOf(new BatteryInfo(mac));
                if (index != -1) {
                    switch (index) {
                        case 0:
                            device_1_progress.setVisibility(View.VISIBLE);
                            device_1_progress.setProgress(progress);
                            if (progress == 100) {
                                device_1_progress.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            device_2_progress.setVisibility(View.VISIBLE);
                            device_2_progress.setProgress(progress);
                            if (progress == 100) {
                                device_2_progress.setVisibility(View.GONE);
                            }
                            break;
                        case 2:
                            device_3_progress.setVisibility(View.VISIBLE);
                            device_3_progress.setProgress(progress);
                            if (progress == 100) {
                                device_3_progress.setVisibility(View.GONE);
                            }
                            break;
                        case 3:
                            device_4_progress.setVisibility(View.VISIBLE);
                            device_4_progress.setProgress(progress);
                            if (progress == 100) {
                                device_4_progress.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
                break;
            // A false payload empties every slot, resets syncedList so the next resume reloads,
            // and switches the parent page, as when the last batteries are removed.
            case Events.MSG_LOGIN_STATUS:
                boolean isSync = (boolean) msgEvent.data;
                if (!isSync) {
                    for (int i = 0; i < devices.size(); i++) {
                        devices.set(i, null);
                    }
                    refreshDevices(devices);
                    syncedList = null;
                    ((SuperBatteryFragment) getParentFragment()).selectPage(false);
                }
                break;
            case Events.BATTERY_DELETE:
                // The payload is a comma-separated list of MACs without colons. Each is turned
                // into the colon form before lookup, and unknown ones are skipped.
                for (String removedMac : ((String) msgEvent.data).split(",")) {
                    // Each matching slot is emptied and redrawn right away, so a payload naming
                    // two slots redraws twice.
                    index = devices.indexOf(new BatteryInfo(BatteryUtils.formatMacAddress(removedMac)));
                    if (index != -1) {
                        devices.set(index, null);
                        refreshDevices(devices);
                    }
                }
                // Same rule as onRemoveResult: one filled slot or none clears the whole page and
                // switches the parent page.
                int count = 0;
                for (BatteryInfo device : devices) {
                    if (device != null) {
                        count++;
                    }
                }
                if (count <= 1) {
                    for (int i = 0; i < devices.size(); i++) {
                        devices.set(i, null);
                    }
                    refreshDevices(devices);
                    syncedList = null;
                    ((SuperBatteryFragment) getParentFragment()).selectPage(false);
                }
                break;
            // Redraws with unchanged data so the displayed values are rebuilt.
            case Events.MSG_UNIT_MONEY:
                refreshDevices(devices);
                break;
            // Either Bluetooth change only re-evaluates the not-connected tip.
            case Events.BLUETOOTH_ON:
            case Events.BLUETOOTH_OFF:
                updateNotConnectVisibility();
                break;
        }
    }

    /**
     * Switches the slot's draw flag, then recomputes the chart start time from how many visible
     * checkboxes are checked. With more than one, it uses the latest first-point t value across
     * all filled slots. With exactly one, it uses that slot's first t value, or the chart's
     * current start time when the slot has no data. With none, it uses the current time. Every
     * change also records an analytics event.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.bm1:
                curveSfv.setDraw_1(isChecked);
                break;
            case R.id.bm2:
                curveSfv.setDraw_2(isChecked);
                break;
            case R.id.bm3:
                curveSfv.setDraw_3(isChecked);
                break;
            case R.id.bm4:
                curveSfv.setDraw_4(isChecked);
                break;
        }
        if (checkLl.getChildCount() > 0) {
            int selectedCount = 0;
            int selectedAt = 0;
            for (int index = 0; index < checkLl.getChildCount(); index++) {
                CheckBox checkBox = (CheckBox) checkLl.getChildAt(index);
                // Only visible checkboxes count, so a checked box over an empty slot is ignored;
                // selectedAt ends on the last matching child.
                if (checkBox.isChecked() && checkBox.getVisibility() == View.VISIBLE) {
                    selectedCount++;
                    selectedAt = index;
                }
            }
            if (selectedCount > 1) {
                if (devices != null) {
                    long startTime = 0;
                    // Scans every filled slot, checked or not, unlike buildCurveData, which uses
                    // only checked slots for its start time.
                    for (int index = 0; index < devices.size(); index++) {
                        BatteryInfo batteryInfo = devices.get(index);
                        if (batteryInfo == null) {
                            continue;
                        }
                        List<BUPoint> dataList = batteryInfo.getChartData();
                        if (dataList == null || dataList.size() == 0) {
                            continue;
                        }
                        long time = dataList.get(0).t;
                        if (startTime <= time) {
                            startTime = time;
                        }
                    }
                    curveSfv.refreshCurve(curveSfv.getmMap(), startTime);
                }
            } else if (selectedCount == 1) {
                if (devices != null) {
                    // A visible checked box means its slot is filled, so this entry is read
                    // without a null check.
                    List<BUPoint> dataList = devices.get(selectedAt).getChartData();
                    if (dataList == null || dataList.size() == 0) {
                        // With no points for the one checked slot, the chart is refreshed with its
                        // existing start time.
                        curveSfv.refreshCurve(curveSfv.getmMap(), curveSfv.getStartTime());
                        return;
                    }
                    curveSfv.refreshCurve(curveSfv.getmMap(), dataList.get(0).t);
                }
            } else {
                curveSfv.refreshCurve(curveSfv.getmMap(), System.currentTimeMillis());
            }
        }
        MobclickAgent.onEvent(context, "HomeChartChoose");
    }

    /**
     * Undoes what initData and the dialogs set up: the result launcher, any open dialog, a running
     * chart job and the EventBus registration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (addLauncher != null) {
            addLauncher.unregister();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (addDialog != null && addDialog.isShowing()) {
            addDialog.dismiss();
        }
        if (chartDisposable != null && !chartDisposable.isDisposed()) {
            chartDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * List rows for the add dialog. Entries with seq other than 0 are shown disabled, which
     * matches the click handler that ignores them.
     */
    public class BatteryListAdapter extends BaseQuickAdapter<BatteryInfo, BaseViewHolder> {
        public BatteryListAdapter(@Nullable List<BatteryInfo> data) {
            super(2131492915, data);
        }

        @Override
        public void convert(BaseViewHolder helper, BatteryInfo item) {
            // The second line formats the entry's mac into a string resource, and both text lines
            // are enabled only for free entries.
            helper.setText(R.id.name, item.getDeviceName())
                    .setText(R.id.ble, getString(2131821150, item.mac))
                    .setEnabled(R.id.name, item.getSeq() == 0)
                    .setEnabled(R.id.ble, item.getSeq() == 0);
            // The image stands in for a checkbox: it is enabled for free entries and selected
            // while the entry is checked.
            ImageView imageView = helper.getView(R.id.checkbox);
            imageView.setEnabled(item.getSeq() == 0);
            imageView.setSelected(item.isChecked());
        }
    }
}
