/*
 * Lets the user add a new battery monitor or edit an existing one, identified by a 12-character
 * serial that is typed, prefilled from the intent, or scanned through CodeActivity. Whenever the
 * serial reaches 12 characters the presenter is asked for firmware info. onVersionInfo then
 * enables the li and qian option panels only for firmware 1.7 or newer, and setCustomEnabled,
 * switchBatteryType and onTypeChanged keep the tab selections and panel visibility consistent.
 * Each custom option has a voltage table in a MyParameterAdapt whose press-and-hold buttons report
 * steps to a VoltageStepListener, which enforces ordering and limits. Saving turns the selection
 * state back into numeric codes for addBattery or editBattery, and onSaveResult closes the screen
 * on success.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.MvpActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.VersionNet;
import com.dc.bm6_ancel.mvp.view.web.CodeActivity;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.presenter.BatteryPresenter;

import com.permissionx.guolindev.PermissionX;

import com.permissionx.guolindev.callback.RequestCallback;

import app.core.BatteryUtils;

import app.core.SerialNumberTransformation;

import contract.AddBatteryView;

/**
 * Implements AddBatteryView so the presenter can hand firmware lookups and save results back to
 * this screen.
 */
public class AddBatteryActivity extends MvpActivity<BatteryPresenter> implements AddBatteryView {

    @BindView(R.id.battery_input_serial)
    public EditText inputSerialNumber;
    @BindView(R.id.battery_icon)
    public ImageView addBatteryIcon;
    @BindView(R.id.battery_input_nick_name)
    public EditText inputNickName;
    @BindView(R.id.battery_input_you_hao)
    public EditText inputYouHao;
    @BindView(R.id.battery_input_price_oid)
    public EditText inputPriceOid;
    @BindView(R.id.add_content_tips)
    public ImageView tips;
    @BindView(R.id.battery_type_rg)
    public RadioGroup typeRg;
    @BindView(R.id.battery_li_rb)
    public RadioButton liBattery;
    @BindView(R.id.battery_qian_rb)
    public RadioButton qianBattery;
    //LI
    @BindView(R.id.battery_li_ll)
    public LinearLayoutCompat liLl;
    @BindView(R.id.battery_li_tv)
    public TextView liTv;
    @BindView(R.id.battery_li_custom_tv)
    public TextView liCustomTv;
    @BindView(R.id.battery_li_custom_rg)
    public RadioGroup liCustomRg;
    @BindView(R.id.battery_li_custom_way_1)
    public RadioButton liCustomWay1;
    @BindView(R.id.battery_li_custom_way_2)
    public RadioButton liCustomWay2;
    @BindView(R.id.battery_li_list_ll)
    public LinearLayoutCompat liSocVoltageLl;
    @BindView(R.id.battery_li_recycle)
    public RecyclerView liRecycler;
    //QIAN
    @BindView(R.id.battery_qian_ll)
    public LinearLayoutCompat qianLl;
    @BindView(R.id.battery_qian_tv)
    public TextView qianTv;
    @BindView(R.id.battery_qian_agm_tv)
    public TextView agmTv;
    @BindView(R.id.battery_qian_custom_tv)
    public TextView qianCustomTv;
    @BindView(R.id.battery_qian_custom_rg)
    public RadioGroup qianCustomRg;
    @BindView(R.id.battery_qian_custom_way_1)
    public RadioButton qianCustomWay1;
    @BindView(R.id.battery_qian_custom_way_2)
    public RadioButton qianCustomWay2;
    @BindView(R.id.battery_qian_soc_ll)
    public LinearLayoutCompat qianSocVoltageLl;
    @BindView(R.id.battery_qian_recycle)
    public RecyclerView qianRecycler;


    @BindView(R.id.scroll)
    public NestedScrollView scroll;
    @BindView(R.id.battery_ll)
    public LinearLayoutCompat batteryLl;

    @BindView(R.id.battery_unit_money)
    public TextView unitMoney;

    /**
     * Null in add mode. When an "info" extra is passed, the screen runs in edit mode and prefills
     * every field from it.
     */
    public BatteryInfo batteryInfo;
    /**
     * Forwarded to addBattery only; the edit path never sends it.
     */
    public String seqNo;

    /**
     * True only while the current serial's firmware is 1.7 or newer. It decides whether the type
     * radio swaps panels and whether saving reads the custom tab selections at all.
     */
    public boolean customEnabled;
    public MyParameterAdapt qianAdapter;
    public MyParameterAdapt liAdapter;

    public Dialog tipDialog;

    /**
     * Collects the hold-to-repeat timers handed over by both voltage tables, so a mode change or
     * onDestroy can stop a hold that is still stepping.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public String firmwareVersion;  // 保存固件版本
    /**
     * Set and cleared together with firmwareVersion, and forwarded unchanged to the presenter on
     * save.
     */
    public String firmwareType;
    /**
     * Opens the scanner screen; its result fills the serial field.
     */
    public ActivityResultLauncher<Intent> cameraLauncher;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_battery_add;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void init() {

        // Registered during setup because the Activity Result API requires launchers to be
        // registered before the activity is started. The scanner returns its result in a "text"
        // extra.
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                String text = data.getStringExtra("text");
                                if (!TextUtils.isEmpty(text)) {
                                    // Upper-casing lets scanned lower-case hex pass the save-time
                                    // check. The cursor goes to the end of the text, or to
                                    // position 12 if the scan is longer.
                                    inputSerialNumber.setText(text.toUpperCase());
                                    inputSerialNumber.setSelection(Math.min(text.length(), 12));
                                }
                            }
                        }
                    }
                }
        );


        // Grows the small tips icon's touch target by 10dp on each side.
        ClickUtils.expandClickArea(tips, ConvertUtils.dp2px(10f));

        unitMoney.setText(BatteryUtils.getCurrencySymbol());

        batteryInfo = (BatteryInfo) getIntent().getSerializableExtra("info");
        seqNo = getIntent().getStringExtra("seq");

        //设置已填写Mac设备编号
        inputSerialNumber.setTransformationMethod(new SerialNumberTransformation());
        // Runs on every change, including the setText calls further down, so a serial prefilled
        // from the intent or from edit mode also starts a firmware lookup.
        inputSerialNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String tempStr = inputSerialNumber.getText().toString()
                        .trim();
                // Exactly 12 characters triggers presenter.loadVersionInfo, whose answer arrives
                // in onVersionInfo. Any other length, for example after deleting one character,
                // turns custom options off and forgets the previous firmware, so a stale version
                // is not saved with a different serial.
                if (tempStr.length() == 12) {
                    presenter.loadVersionInfo(tempStr);
                } else {
                    setCustomEnabled(false);
                    firmwareVersion = null;
                    firmwareType = null;
                }
            }
        });

        String serialNo = getIntent().getStringExtra("serial_no");
        // A serial handed over by the previous step fires the watcher above and so starts a
        // lookup.
        if (!TextUtils.isEmpty(serialNo)) inputSerialNumber.setText(serialNo);


        // Both first tabs start selected; the branch below re-selects tabs for whichever type is
        // checked.
        liTv.setSelected(true);
        qianTv.setSelected(true);

        int type;
        int leadType;
        int socType;
        List<Float> list;
        // Add mode: the serial stays editable and the scan icon is shown.
        if (batteryInfo == null) {
            inputSerialNumber.setEnabled(true);
            addBatteryIcon.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(serialNo)) {
                setTitleText(getString(R.string.add_battery));
            } else {
                // The "(2/2)" suffix appears only when the serial arrived from the previous
                // screen.
                setTitleText(getString(R.string.add_battery) + "(2/2)");
            }
            // Add-mode defaults: qian type (1), first tab (1), first custom way (1) and the
            // default voltage table.
            type = 1;
            leadType = 1;
            socType = 1;
            list = defaultVoltages();
        } else {
            // Edit mode locks the serial, because it identifies the battery being edited.
            inputSerialNumber.setEnabled(false);
            inputSerialNumber.clearFocus();
            inputSerialNumber.setFocusable(false);
            inputSerialNumber.setFocusableInTouchMode(false);
            addBatteryIcon.setVisibility(View.GONE);
            setTitleText(getString(R.string.edit_battery));
            // The stored MAC contains colons. Stripping them gives the 12-character form that the
            // watcher and the save check expect, for example AA:BB:CC:DD:EE:FF becomes
            // AABBCCDDEEFF.
            inputSerialNumber.setText(batteryInfo.getMac().replaceAll(":", ""));
            inputNickName.setText(batteryInfo.getDeviceName());
            inputNickName.setSelection(batteryInfo.getDeviceName().length());
            // Appending "" turns the stored numbers into text for the input fields.
            inputYouHao.setText(batteryInfo.getAvgFuel() + "");
            inputPriceOid.setText(batteryInfo.getFuelPrice() + "");
            type = batteryInfo.getType();
            leadType = batteryInfo.getLeadType();
            socType = batteryInfo.getSocType();
            list = batteryInfo.getList();
            firmwareVersion = batteryInfo.getFirmwareVersion();
            firmwareType = batteryInfo.getFirmwareType();
        }

        // type 2 checks the li option and type 1 the qian option. Any other value leaves neither
        // checked, so both branches below are skipped.
        liBattery.setChecked(type == 2);
        qianBattery.setChecked(type == 1);


        // For li, leadType 1 selects liTv and hides the custom ways and table. leadType 2 selects
        // liCustomTv and shows them. Any other value leaves no li tab selected.
        if (liBattery.isChecked()) {
            liTv.setSelected(false);
            liCustomTv.setSelected(false);
            switch (leadType) {
                case 1:
                    liTv.setSelected(true);
                    liCustomRg.setVisibility(View.GONE);
                    liSocVoltageLl.setVisibility(View.GONE);
                    break;
                case 2:
                    liCustomTv.setSelected(true);
                    liCustomRg.setVisibility(View.VISIBLE);
                    liSocVoltageLl.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (qianBattery.isChecked()) {
            // For qian, leadType 1 selects qianTv and leadType 2 selects agmTv, both with custom
            // controls hidden. Only leadType 3 selects qianCustomTv and shows its ways and table.
            qianTv.setSelected(false);
            agmTv.setSelected(false);
            qianCustomTv.setSelected(false);
            switch (leadType) {
                case 1:
                    qianTv.setSelected(true);
                    qianCustomRg.setVisibility(View.GONE);
                    qianSocVoltageLl.setVisibility(View.GONE);
                    break;
                case 2:
                    agmTv.setSelected(true);
                    qianCustomRg.setVisibility(View.GONE);
                    qianSocVoltageLl.setVisibility(View.GONE);
                    break;
                case 3:
                    qianCustomTv.setSelected(true);
                    qianCustomRg.setVisibility(View.VISIBLE);
                    qianSocVoltageLl.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // socType is restored only when the custom tab is active: 1 checks way 1 and 2 checks way
        // 2.
        if (liBattery.isChecked()) {
            switch (leadType) {
                case 2:
                    liCustomWay1.setChecked(socType == 1);
                    liCustomWay2.setChecked(socType == 2);
                    break;
            }
        } else if (qianBattery.isChecked()) {
            switch (leadType) {
                case 3:
                    qianCustomWay1.setChecked(socType == 1);
                    qianCustomWay2.setChecked(socType == 2);
                    break;
            }
        }
        //设置描述
        setupCustomWayDescriptions();

        liRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The li table works on list itself while the qian table below gets its own copy, so
        // stepping one table never changes the other.
        liAdapter = new MyParameterAdapt(list);
        liRecycler.setAdapter(liAdapter);
        // Steps one row by 0.01V. Rows are ordered highest voltage first and must stay strictly
        // decreasing between 10V and 15V: the top row cannot rise from 15V, the bottom row cannot
        // fall from 10V, and any other row cannot reach its neighbour. Each rejection disposes the
        // hold timer, so holding stops, and shows a toast.
        liAdapter.setVoltageStepListener(new VoltageStepListener() {
            @Override
            public void onVoltageStep(boolean add, int position, boolean repeat, Disposable repeatDisposable) {
                // Tracking the timer here lets setCustomEnabled, switchBatteryType and onDestroy
                // stop a hold in progress.
                disposables.add(repeatDisposable);
                MobclickAgent.onEvent(AddBatteryActivity.this, "DeviceUpdateVoltage");
                // Until the user has confirmed the parameter warning, every step is refused and
                // the warning is shown instead. Only the warning's confirm button sets this flag.
                if (!SPUtils.getInstance().getBoolean("first_tip_edit_parameter", false)) {
                    repeatDisposable.dispose();
                    showEditParameterTipDialog();
                    return;
                }
                List<Float> data = liAdapter.getData();
                Float aFloat = data.get(position);
                if (add) {
                    if (position == 0) {
                        // Ceiling for the top row; the error message names the 15V limit.
                        if (aFloat >= 15.f) {
                            repeatDisposable.dispose();
                            ToastUtils.showShort(getString(R.string.battery_full_error) + 15 + "V");
                            return;
                        }
                    }
                    // Working from the float's decimal string keeps each step exact: 12.8f prints
                    // as "12.8", and adding 0.01 gives 12.81. Repeated float additions could
                    // instead accumulate rounding error.
                    BigDecimal bigDecimal = new BigDecimal(aFloat + "");
                    BigDecimal stepped = bigDecimal.add(new BigDecimal("0.01"));
                    float floatValue = stepped.floatValue();
                    if (position != 0) {
                        // Example with rows 12.9 and 12.89: raising the second row gives 12.90,
                        // which is not below 12.9, so the step is rejected and the message shows
                        // 12.89.
                        if (floatValue >= data.get(position - 1)) {
                            repeatDisposable.dispose();
                            ToastUtils.showShort(getString(R.string.battery_full_error) + aFloat + "V");
                            return;
                        }
                    }
                    data.set(position, floatValue);

                } else {
                    // Floor for the bottom row; the error message names the 10V limit.
                    if (position == data.size() - 1) {
                        if (aFloat <= 10.f) {
                            repeatDisposable.dispose();
                            ToastUtils.showShort(getString(R.string.battery_low_error) + 10 + "V");
                            return;
                        }
                    }
                    BigDecimal bigDecimal = new BigDecimal(aFloat + "");
                    BigDecimal stepped = bigDecimal.subtract(new BigDecimal("0.01"));
                    float floatValue = stepped.floatValue();
                    if (position != data.size() - 1) {
                        // Example with rows 12.11 and 12.1: lowering the first row gives 12.10,
                        // which is not above 12.1, so the step is rejected.
                        if (floatValue <= data.get(position + 1)) {
                            repeatDisposable.dispose();
                            ToastUtils.showShort(getString(R.string.battery_low_error) + aFloat + "V");
                            return;
                        }
                    }
                    data.set(position, floatValue);
                }
                // Redraws only the changed row.
                liAdapter.notifyItemChanged(position);
            }
        });


        qianRecycler.setLayoutManager(new LinearLayoutManager(this));
        qianAdapter = new MyParameterAdapt(new ArrayList<>(list));
        qianRecycler.setAdapter(qianAdapter);
        // Applies the same limits and ordering as the li listener, but to the qian table's own
        // copy.
        qianAdapter.setVoltageStepListener(new VoltageStepListener() {
            @Override
            public void onVoltageStep(boolean add, int position, boolean repeat, Disposable repeatDisposable) {
                disposables.add(repeatDisposable);
                MobclickAgent.onEvent(AddBatteryActivity.this, "DeviceUpdateVoltage");
                if (!SPUtils.getInstance().getBoolean("first_tip_edit_parameter", false)) {
                    repeatDisposable.dispose();
                    showEditParameterTipDialog();
                    return;
                }
                List<Float> data = qianAdapter.getData();
                Float aFloat = data.get(position);
                if (add) {
                    if (position == 0) {
                        if (aFloat >= 15.f) {
                            repeatDisposable.dispose();
                            ToastUtils.showShort(getString(R.string.battery_full_error) + 15 + "V");
                            return;
                        }
                    }
                    BigDecimal bigDecimal = new BigDecimal(aFloat + "");
                    BigDecimal stepped = bigDecimal.add(new BigDecimal("0.01"));
                    float floatValue = stepped.floatValue();
                    if (position != 0) {
                        if (floatValue >= data.get(position - 1)) {
                            repeatDisposable.dispose();
                            ToastUtils.showShort(getString(R.string.battery_full_error) + aFloat + "V");
                            return;
                        }
                    }
                    data.set(position, floatValue);

                } else {
                    if (position == data.size() - 1) {
                        if (aFloat <= 10.f) {
                            repeatDisposable.dispose();
                            ToastUtils.showShort(getString(R.string.battery_low_error) + 10 + "V");
                            return;
                        }
                    }
                    BigDecimal bigDecimal = new BigDecimal(aFloat + "");
                    BigDecimal stepped = bigDecimal.subtract(new BigDecimal("0.01"));
                    float floatValue = stepped.floatValue();
                    if (position != data.size() - 1) {
                        if (floatValue <= data.get(position + 1)) {
                            repeatDisposable.dispose();
                            ToastUtils.showShort(getString(R.string.battery_low_error) + aFloat + "V");
                            return;
                        }
                    }
                    data.set(position, floatValue);

                }
                qianAdapter.notifyItemChanged(position);
            }
        });

        // Edit mode trusts the stored firmware version, while add mode starts disabled until a
        // lookup qualifies. Because this runs after the selections are restored, a disabled result
        // resets those selections to the first tab on both sides.
        setCustomEnabled(batteryInfo != null && batteryInfo.getFirmwareVersionFloat() >= 1.7);

        // Switching the battery type swaps panels only while custom options are enabled; see
        // onTypeChanged.
        typeRg.setOnCheckedChangeListener((group, checkedId) -> onTypeChanged(group, checkedId));

        // The "change_type" extra scrolls the type section into view, 15dp below the top. post
        // defers the scroll until layout has run, so getTop returns a real position.
        if (getIntent().getBooleanExtra("change_type", false)) {
            scroll.post(new Runnable() {
                @Override
                public void run() {
                    scroll.smoothScrollTo(0, batteryLl.getTop() - ConvertUtils.dp2px(15f));
                }
            });
        }
    }

    /**
     * Eleven thresholds from 12.9V down to 11.9V in 0.1V steps, matching the 100% to 0% labels the
     * adapter prints. Arrays.asList gives a fixed-size list: set works for stepping, but adding or
     * removing would throw. Each call builds a new list, so the two tables never share one.
     */
    public List<Float> defaultVoltages() {
        return Arrays.asList(12.9f, 12.8f, 12.7f, 12.6f, 12.5f, 12.4f, 12.3f, 12.2f, 12.1f, 12.0f, 11.9f);
    }

    /**
     * Only success notifies EventBus subscribers, returns RESULT_OK and closes; on failure the
     * form stays open so the user can retry.
     */
    @Override
    public void onSaveResult(boolean success) {
        if (success) {
            EventBus.getDefault().post(new MsgEvent<>(Events.BATTERY_UPDATE));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public BatteryPresenter createPresenter() {
        return new BatteryPresenter(this);
    }

    /**
     * Dismissing an open dialog avoids leaking its window. Clearing disposables stops any hold
     * timer that is still running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }

        if (cameraLauncher != null) {
            cameraLauncher.unregister();
        }

        disposables.clear();

    }

    /**
     * Handles the save button, the scan icon, the tips icon, every tab and custom-way button and
     * both reload buttons.
     */
    @OnClick({R.id.battery_icon, R.id.add_content_tips, R.id.battery_add, R.id.battery_li_tv, R.id.battery_li_custom_tv, R.id.battery_li_custom_way_1, R.id.battery_li_custom_way_2, R.id.battery_qian_tv, R.id.battery_qian_agm_tv, R.id.battery_qian_custom_tv, R.id.battery_qian_custom_way_1, R.id.battery_qian_custom_way_2, R.id.battery_li_reload, R.id.battery_qian_reload})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.battery_add:
                // Upper-casing here lets lower-case input pass the hex check below.
                String edtSerial = inputSerialNumber.getText().toString().trim().toUpperCase();
                String edtNickName = inputNickName.getText().toString().trim();
                String edtYouHao = inputYouHao.getText().toString().trim();
                String edtPrice = inputPriceOid.getText().toString().trim();

                // Length is checked first, so formatMacAddress only ever receives 12 characters.
                // The pattern then requires six upper-case hex pairs joined by colons.
                if (edtSerial.length() != 12) {
                    ToastUtils.showShort(R.string.serial_no_err);
                    return;
                }
                if (!Pattern.compile("([A-F0-9]{2}:){5}[A-F0-9]{2}")
                        .matcher(BatteryUtils.formatMacAddress(edtSerial)).find()) {
                    ToastUtils.showShort(R.string.serial_no_err);
                    return;
                }
                // An empty nickname falls back to the serial itself.
                if (TextUtils.isEmpty(edtNickName)) {
                    edtNickName = edtSerial;
                }


                // These defaults are sent when custom options are disabled or a non-custom tab is
                // selected: type 1, lead type 1, way 1 and no voltage list.
                int type = 1;//电池种类
                int customVoltages = 1;
                int lead_type = 1;
                String lead_List = null;


                // The li option sends type 2. Only its custom tab changes the lead type to 2 and
                // sends a voltage list.
                if (liBattery.isChecked()) {
                    type = 2;
                    if (customEnabled) {
                        if (!liTv.isSelected() && liCustomTv.isSelected()) {
                            lead_type = 2;
                            // Way 1 gives 1 and way 2 gives 2; if neither is checked, it falls
                            // back to 1.
                            customVoltages = liCustomWay1.isChecked() ? 1 : liCustomWay2.isChecked() ? 2 : 1;
                            List<Float> data = new ArrayList<>(liAdapter.getData());
                            // The list is stored lowest voltage first, the reverse of the
                            // on-screen order (a copy is reversed, so a retry sends the same).
                            Collections.reverse(data);
                            lead_List = new Gson().toJson(data);
                        }
                    }
                } else if (qianBattery.isChecked()) {
                    // The qian option sends type 1. agmTv gives lead type 2 without a list; only
                    // the custom tab gives 3 and sends the table reversed, as the li branch does.
                    type = 1;
                    if (customEnabled) {
                        if (!qianTv.isSelected()) {
                            if (agmTv.isSelected()) {
                                lead_type = 2;
                            } else if (qianCustomTv.isSelected()) {
                                lead_type = 3;
                                customVoltages = qianCustomWay1.isChecked() ? 1 : qianCustomWay2.isChecked() ? 2 : 1;
                                List<Float> data = new ArrayList<>(qianAdapter.getData());
                                Collections.reverse(data);
                                lead_List = new Gson().toJson(data);
                            }
                        }
                    }
                }

                // A new battery also sends seqNo. Editing logs an analytics event first and omits
                // it.
                if (batteryInfo == null) {
                    presenter.addBattery(BatteryUtils.formatMacAddress(edtSerial),
                            edtNickName, type, lead_type, customVoltages, lead_List,
                            edtYouHao, edtPrice,
                            firmwareVersion,
                            firmwareType,
                            seqNo);
                } else {
                    MobclickAgent.onEvent(AddBatteryActivity.this, "DeviceUpdateClick");
                    presenter.editBattery(BatteryUtils.formatMacAddress(edtSerial),
                            edtNickName, type, lead_type, customVoltages, lead_List,
                            edtYouHao, edtPrice,
                            firmwareVersion,
                            firmwareType);
                }

                break;

            // Scanning needs camera permission. A granted request opens the scanner through
            // cameraLauncher, whose callback in init fills the serial field; a denial only shows a
            // toast.
            case R.id.battery_icon:
                // Step 1: 检查相机权限
                PermissionX.init(this)
                        .permissions(Manifest.permission.CAMERA)
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted,
                                          @NonNull List<String> grantedList,
                                          @NonNull List<String> deniedList) {
                                if (allGranted) {
                                    // Step 2: 权限已授予，启动扫码页面
                                    cameraLauncher.launch(
                                            new Intent(AddBatteryActivity.this, CodeActivity.class)
                                    );
                                } else {
                                    ToastUtils.showShort(R.string.open_camera_permission);
                                }
                            }
                        });
                break;


            // Shows the help dialog explaining the form.
            case R.id.add_content_tips:
                showTipDialog();
                break;

            // Tab and custom-way clicks all route through switchBatteryType. The way buttons pass
            // the custom code (3 for qian, 2 for li), so the custom tab stays selected when a way
            // is picked.
            case R.id.battery_qian_tv:
                switchBatteryType(1);
                break;

            case R.id.battery_qian_agm_tv:
                switchBatteryType(2);
                break;

            case R.id.battery_qian_custom_tv:
                switchBatteryType(3);
                break;

            case R.id.battery_qian_custom_way_1:
                switchBatteryType(3);
                break;

            case R.id.battery_qian_custom_way_2:
                switchBatteryType(3);
                break;

            case R.id.battery_li_tv:
                switchBatteryType(1);
                break;

            case R.id.battery_li_custom_tv:
                switchBatteryType(2);
                break;

            case R.id.battery_li_custom_way_1:
                switchBatteryType(2);
                break;

            case R.id.battery_li_custom_way_2:
                switchBatteryType(2);
                break;

            // Replaces the table with a fresh default list. Later steps are checked against these
            // values.
            case R.id.battery_qian_reload:
                qianAdapter.setNewData(defaultVoltages());
                break;
            case R.id.battery_li_reload:
                liAdapter.setNewData(defaultVoltages());
                break;
        }
    }


    /**
     * Builds a new dialog on each call and stores it in tipDialog, the same field the parameter
     * warning uses, so onDestroy dismisses whichever one is open. Tapping anywhere on its content
     * closes it.
     */
    public void showTipDialog() {
        tipDialog = new Dialog(this, R.style.AlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_robot_tip_add_battery, null);
        view.setOnClickListener(v -> onTipDismissClick(v));
        tipDialog.setContentView(view);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.setCancelable(true);
        Window window = tipDialog.getWindow();
        // Full screen width, with height sized to the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        tipDialog.show();
    }

    private void onTipDismissClick(View v) {
        tipDialog.dismiss();
    }

    /**
     * Shows one row per voltage threshold with its charge percentage and plus/minus buttons.
     * Holding a button fires steps on a timer; the listener decides whether each step is allowed
     * and updates the data.
     */
    public static class MyParameterAdapt extends BaseQuickAdapter<Float, BaseViewHolder> {

        public VoltageStepListener listener;
        /**
         * A single timer shared by both buttons of every row, so a new press cancels any earlier
         * hold in the same table.
         */
        public Disposable repeatDisposable = null;
        /**
         * Passed to setGone for the plus and minus buttons of every row.
         */
        public boolean showButtons = true;
        public MyParameterAdapt(@Nullable List<Float> data) {
            super(R.layout.item_lay_voltage, data);
        }


        @Override
        public void convert(BaseViewHolder helper, Float item) {
            // The percentage counts down by 10 per row: position 0 shows 100%, position 5 shows
            // 50% and position 10 shows 0%.
            helper.setText(R.id.voltage_value, String.format(Locale.ENGLISH, "≥%.2fV", item))
                    .setText(R.id.battery_percent, (10 - helper.getAdapterPosition()) * 10 + "%")
                    .setGone(R.id.add, showButtons)
                    .setGone(R.id.reduce, showButtons);

            LinearLayoutCompat layout = helper.getView(R.id.item_ll);
            // Odd rows are marked selected, which gives the list alternating row backgrounds.
            layout.setSelected(helper.getAdapterPosition() % 2 == 1);

            // Captured when the row is bound, and used for every step its buttons report.
            int position = helper.getAdapterPosition();

            // A press starts a timer that steps after 1s and then every 100ms with repeat=true.
            // Release stops it and sends one final step with repeat=false, so a tap shorter than
            // 1s produces exactly one step. Returning true claims the gesture, so the button also
            // receives the release.
            helper.getView(R.id.add).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (repeatDisposable != null) {
                                repeatDisposable.dispose();
                            }
                            // Ticks are delivered on the main thread, so the listener can change
                            // the data and notify the adapter directly.
                            repeatDisposable = Observable.interval(1000, 100, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io()).subscribe(aLong -> {
                                        if (listener != null) {
                                            listener.onVoltageStep(true, position, true, repeatDisposable);
                                        }
                                    });
                            break;
                        case MotionEvent.ACTION_UP:
                            if (repeatDisposable != null) {
                                repeatDisposable.dispose();
                            }
                            // The timer passed here is already disposed, so a rejection in the
                            // listener only shows its toast.
                            if (listener != null) {
                                listener.onVoltageStep(true, position, false, repeatDisposable);
                            }
                            break;
                        // A drag taken over by the scrolling parent ends the press without a step.
                        case MotionEvent.ACTION_CANCEL:
                            if (repeatDisposable != null) {
                                repeatDisposable.dispose();
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });


            // Mirrors the plus button's timing, with add=false.
            helper.getView(R.id.reduce).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (repeatDisposable != null) {
                                repeatDisposable.dispose();
                            }
                            repeatDisposable = Observable.interval(1000, 100, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io()).subscribe(aLong -> {
                                        if (listener != null) {
                                            listener.onVoltageStep(false, position, true, repeatDisposable);
                                        }
                                    });

                            break;
                        case MotionEvent.ACTION_UP:
                            if (repeatDisposable != null) {
                                repeatDisposable.dispose();
                            }
                            if (listener != null) {
                                listener.onVoltageStep(false, position, false, repeatDisposable);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (repeatDisposable != null) {
                                repeatDisposable.dispose();
                            }
                            break;
                    }
                    return true;
                }
            });
        }

        /**
         * There is only one listener; a second call replaces the first.
         */
        public void setVoltageStepListener(VoltageStepListener listener) {
            this.listener = listener;
        }

    }

    /**
     * Gives the li and qian way buttons the same two-line labels: a white 14dp title over a
     * translucent 12dp hint.
     */
    public final void setupCustomWayDescriptions() {
        // ==================== 电池类型: 锂电池 ====================

        // 选项1文本
        SpanUtils.with(liCustomWay1)
                .append(getString(R.string.ios_bluetooth_function_on)).setForegroundColor(Color.parseColor("#ffffff"))
                .setFontSize(14, true)
                .append("\n").append(getString(R.string.tips_use_ioc)).setForegroundColor(Color.parseColor("#66FFFFFF"))
                .setFontSize(12, true)
                .create();

        // 选项2文本
        SpanUtils.with(liCustomWay2)
                .append(getString(R.string.ios_bluetooth_function_off)).setForegroundColor(Color.parseColor("#ffffff"))
                .setFontSize(14, true)
                .append("\n").append(getString(R.string.tips_use_battery)).setForegroundColor(Color.parseColor("#66FFFFFF"))
                .setFontSize(12, true)
                .create();


        // 选项1文本
        SpanUtils.with(qianCustomWay1)
                .append(getString(R.string.ios_bluetooth_function_on)).setForegroundColor(Color.parseColor("#ffffff"))
                .setFontSize(14, true)
                .append("\n").append(getString(R.string.tips_use_ioc)).setForegroundColor(Color.parseColor("#66FFFFFF"))
                .setFontSize(12, true)
                .create();

        // 选项2文本
        SpanUtils.with(qianCustomWay2)
                .append(getString(R.string.ios_bluetooth_function_off)).setForegroundColor(Color.parseColor("#ffffff"))
                .setFontSize(14, true)
                .append("\n").append(getString(R.string.tips_use_battery)).setForegroundColor(Color.parseColor("#66FFFFFF"))
                .setFontSize(12, true)
                .create();
    }

    /**
     * add is true for the plus button, position is the row, repeat distinguishes timer ticks from
     * the final release step, and disposable is the hold timer the receiver may stop.
     */
    public interface VoltageStepListener {
        void onVoltageStep(boolean add, int position, boolean repeat, Disposable disposable);
    }

    /**
     * While custom options are disabled, both panels stay hidden whatever type is checked.
     * setCustomEnabled shows the matching panel later if the firmware qualifies.
     */
    private void onTypeChanged(RadioGroup group, int checkedId) {
        if (!customEnabled) return;  // 如果不支持自定义，不切换显示
        switch (checkedId) {
            case R.id.battery_li_rb:
                qianLl.setVisibility(View.GONE);
                liLl.setVisibility(View.VISIBLE);
                break;
            case R.id.battery_qian_rb:
                qianLl.setVisibility(View.VISIBLE);
                liLl.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Stops any hold first, shows the panel for the checked type and selects exactly one tab. For
     * li, 1 selects liTv and 2 selects liCustomTv with its ways and table shown. For qian, 1
     * selects qianTv, 2 selects agmTv and 3 selects qianCustomTv with its ways and table shown.
     * Saving later reads these selected flags back.
     */
    public final void switchBatteryType(int type) {

        disposables.clear();

        if (liBattery.isChecked()) {
            liLl.setVisibility(View.VISIBLE);
            qianLl.setVisibility(View.GONE);
            liTv.setSelected(false);
            liCustomTv.setSelected(false);
            switch (type) {
                case 1:
                    liTv.setSelected(true);
                    liCustomRg.setVisibility(View.GONE);
                    liSocVoltageLl.setVisibility(View.GONE);
                    break;
                case 2:
                    liCustomTv.setSelected(true);
                    liCustomRg.setVisibility(View.VISIBLE);
                    liSocVoltageLl.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (qianBattery.isChecked()) {
            liLl.setVisibility(View.GONE);
            qianLl.setVisibility(View.VISIBLE);
            qianTv.setSelected(false);
            agmTv.setSelected(false);
            qianCustomTv.setSelected(false);
            switch (type) {
                case 1:
                    qianTv.setSelected(true);
                    qianCustomRg.setVisibility(View.GONE);
                    qianSocVoltageLl.setVisibility(View.GONE);
                    break;
                case 2:
                    agmTv.setSelected(true);
                    qianCustomRg.setVisibility(View.GONE);
                    qianSocVoltageLl.setVisibility(View.GONE);
                    break;
                case 3:
                    qianCustomTv.setSelected(true);
                    qianCustomRg.setVisibility(View.VISIBLE);
                    qianSocVoltageLl.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * A null response turns custom options off and clears both firmware fields. Otherwise a
     * version of 1.7 or newer turns them on (1.6, for example, keeps them off), and the returned
     * version and type are kept for saving.
     */
    @Override
    public void onVersionInfo(VersionNet response) {
        setCustomEnabled(response != null &&
                response.getFirmwareVersionFloat() >= 1.7);
        if (response != null) {
            // 保存返回的固件信息
            firmwareVersion = response.getFirmwareVersion();
            firmwareType = response.getFirmwareType();
        } else {
            firmwareVersion = null;
            firmwareType = null;
        }
    }

    /**
     * Enabling only reveals the panel for the checked type. Disabling hides both panels and resets
     * each side to its first tab, first way and hidden table, so no custom choice remains
     * selected; the table values themselves are kept. Clearing disposables first stops any hold in
     * progress.
     */
    public final void setCustomEnabled(boolean enabled) {
        customEnabled = enabled;

        disposables.clear();

        if (enabled) {
            //开启自定义
            if (liBattery.isChecked()) {
                liLl.setVisibility(View.VISIBLE);
                qianLl.setVisibility(View.GONE);
            } else {
                qianLl.setVisibility(View.VISIBLE);
                liLl.setVisibility(View.GONE);
            }
        } else {
            liLl.setVisibility(View.GONE);
            liTv.setSelected(true);
            liCustomTv.setSelected(false);
            liCustomRg.setVisibility(View.GONE);
            liCustomWay1.setChecked(true);
            liCustomWay2.setChecked(false);
            liSocVoltageLl.setVisibility(View.GONE);
            qianLl.setVisibility(View.GONE);
            qianTv.setSelected(true);
            agmTv.setSelected(false);
            qianCustomTv.setSelected(false);
            qianCustomRg.setVisibility(View.GONE);
            qianCustomWay1.setChecked(true);
            qianCustomWay2.setChecked(false);
            qianSocVoltageLl.setVisibility(View.GONE);
        }
    }

    /**
     * 显示编辑参数警告弹窗
     */
    public final void showEditParameterTipDialog() {
        // Returns early while any dialog stored in tipDialog is showing, so steps that keep
        // arriving cannot stack several warnings.
        if (tipDialog != null && tipDialog.isShowing()) return;

        tipDialog = new Dialog(this, R.style.EditParameterTipDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_parameter_tip, null);

        // 确定按钮点击事件
        view.findViewById(R.id.tip_confirm).setOnClickListener(v -> onTipConfirmClick(v));

        tipDialog.setContentView(view);
        // Back can still cancel the warning, but only the confirm button sets the flag, so a
        // cancelled warning returns on the next step.
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setCancelable(true);

        Window window = tipDialog.getWindow();
        // 设置弹窗宽度为屏幕的85%
        int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.85f);
        window.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        tipDialog.show();
    }

    /**
     * 确定按钮点击事件
     */
    private void onTipConfirmClick(View v) {
        // 记录已确认，之后不再弹出
        SPUtils.getInstance().put("first_tip_edit_parameter", true);
        // Dismisses only after the flag is stored, so the next step goes through.
        tipDialog.dismiss();
    }


}
