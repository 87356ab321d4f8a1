/*
 * Settings screen that keeps its toggles and choices in the shared SPUtils store and redraws
 * itself from there. initView restores three notification or alarm switches, the GPS switch and
 * the alarm thresholds from stored values, with switches defaulting to on, and attaches listeners
 * only afterwards. User changes then flow through onCheckedChanged, the two frequency pickers and
 * the AlarmView callbacks, each writing the same keys initView reads. onResume redraws the account
 * header and the unit/currency row, and a login-status event on the EventBus reruns it. Bus
 * registration happens in initView and is undone in onDestroyView.
 */
package com.dc.bm6_ancel.mvp.view.setting.fragment;

import account.AccountManager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import ble.ota.BleManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseFragment;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.UserInfo;
import com.dc.bm6_ancel.mvp.view.setting.activity.AboutActivity;
import com.dc.bm6_ancel.mvp.view.setting.activity.ShareActivity;
import com.dc.bm6_ancel.mvp.view.setting.activity.TripLogActivity;
import com.dc.bm6_ancel.mvp.view.setting.activity.UpgradeActivity;
import com.dc.bm6_ancel.mvp.view.setting.activity.UpgradeSingleActivity;
import com.dc.bm6_ancel.util.alarm.AlarmView;
import com.kyleduo.switchbutton.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import com.bigkoo.pickerview.view.OptionsPickerView;

import app.trip.BatteryRepository;

import transformation.AvatarTransformation;

import app.core.BatteryUtils;

public class SettingFragment extends BaseFragment implements AlarmView.AlarmViewListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Every view field below is assigned by SettingFragment_ViewBinding from the inflated layout
     * and set back to null by its unbind, so they can only be used between those two calls.
     */
    @BindView(R.id.icon)
    public ImageView icon;
    @BindView(R.id.icon_grant_type)
    public ImageView iconGrantType;
    @BindView(R.id.name)
    public TextView name;
    /**
     * Filled with the user's ID in onResume but shown only in debug builds.
     */
    @BindView(R.id.id)
    public TextView id;
    @BindView(R.id.login_ll)
    public LinearLayoutCompat loginLl;
    @BindView(R.id.login)
    public TextView login;
    @BindView(R.id.unLogin_ll)
    public LinearLayoutCompat unLoginLl;
    @BindView(R.id.daily_notify_switch)
    public SwitchButton mDailyNotifySwitch;
    @BindView(R.id.daily_notify_text)
    public TextView mDailyNotifyText;
    @BindView(R.id.abnormal_notify_switch)
    public SwitchButton mAbnormalNotifySwitch;
    @BindView(R.id.abnormal_notify_text)
    public TextView mAbnormalNotifyText;
    @BindView(R.id.power_alarm_switch)
    public SwitchButton mPowerAlarmSwitch;
    @BindView(R.id.gps_switch)
    public SwitchButton mGpsSwitch;
    @BindView(R.id.iv_alarm_bg)
    public ImageView ivAlarmBg;
    @BindView(R.id.tv_alarm_value1)
    public TextView tvAlarmValue1;
    @BindView(R.id.tv_alarm_value2)
    public TextView tvAlarmValue2;
    @BindView(R.id.alarm_view)
    public AlarmView mAlarmView;
    @BindView(R.id.power_alarm_fl)
    public FrameLayout mPowerAlarmFl;
    @BindView(R.id.unit_money)
    public TextView unitMoney;

    @Override
    public int getContentLayoutId() {
        // The layout must contain every id SettingFragment_ViewBinding looks up, or binding fails.
        return R.layout.fragment_settings;
    }

    @Override
    public void initView() {
        //日常通知
        boolean isDailyOpen = SPUtils.getInstance().getBoolean("daily_notify_switch", true);
        // The listener is attached after setChecked, so restoring the stored state here does not
        // write it back through onCheckedChanged.
        mDailyNotifySwitch.setChecked(isDailyOpen);
        mDailyNotifyText.setVisibility(isDailyOpen ? View.VISIBLE : View.GONE);
        updateDailyNotifyText();
        mDailyNotifySwitch.setOnCheckedChangeListener(this);

        //异常通知
        boolean isAbnormalOpen = SPUtils.getInstance().getBoolean("abnormal_notify_switch", true);
        mAbnormalNotifySwitch.setChecked(isAbnormalOpen);
        mAbnormalNotifyText.setVisibility(isAbnormalOpen ? View.VISIBLE : View.GONE);
        updateAbnormalNotifyText();
        mAbnormalNotifySwitch.setOnCheckedChangeListener(this);

        //电量报警
        boolean isPowerAlarmOpen = SPUtils.getInstance().getBoolean("power_alarm_switch", true);
        // The threshold frame's visibility mirrors the switch from the start, just as
        // onCheckedChanged keeps it in step later.
        mPowerAlarmFl.setVisibility(isPowerAlarmOpen ? View.VISIBLE : View.GONE);
        mPowerAlarmSwitch.setChecked(isPowerAlarmOpen);
        // Thresholds default to 6 and 8 when never stored; AlarmView reports later edits through
        // onAlarmValue1Changed and onAlarmValue2Changed.
        int value1 = SPUtils.getInstance().getInt("power_alarm_value1", 6);
        int value2 = SPUtils.getInstance().getInt("power_alarm_value2", 8);
        mAlarmView.setAlarmValues(value1, value2);
        mAlarmView.setAlarmViewListener(this);
        mPowerAlarmSwitch.setOnCheckedChangeListener(this);
        //GPS开关
        boolean isGpsSwitch = SPUtils.getInstance().getBoolean("gps_switch", true);
        // Restoring GPS before attaching the listener means no MSG_GPS_SWITCH is posted at
        // startup; only a user toggle broadcasts it.
        mGpsSwitch.setChecked(isGpsSwitch);
        mGpsSwitch.setOnCheckedChangeListener(this);

        // Paired with the unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
    }

    /**
     * Daily picker callback: only the first-column row index is used, stored as a position in
     * R.array.times; the other arguments are ignored.
     */
    private void onDailyFrequencySelected(int options1, int option2, int options3, View view) {
        SPUtils.getInstance().put("daily_notify_frequency", options1);
        updateDailyNotifyText();
    }

    public void updateAbnormalNotifyText() {
        // The stored value indexes this array directly, so it must stay below its length; the
        // default 3 picks the fourth entry.
        String[] times = getResources().getStringArray(R.array.times);
        //获取文本和值下标
        int selectIndex = SPUtils.getInstance().getInt("abnormal_notify_frequency", 3);
        // Example: stored index 0 puts times[0] into the unit_special format string.
        mAbnormalNotifyText.setText(String.format(getString(R.string.unit_special), times[selectIndex]));
    }

    /**
     * Built from the same times array as the label lookup, so a chosen row position matches the
     * index later read back.
     */
    public void showAbnormalNotifyPicker() {
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, getResources().getStringArray(R.array.times));

        // options1 is the selected row; storing it then refreshing the label keeps text and
        // preference in step.
        OptionsPickerView pickerView = new OptionsPickerBuilder(context, (options1, option2, options3, v) -> {
            //获取文本和值下标
            SPUtils.getInstance().put("abnormal_notify_frequency", options1);
            updateAbnormalNotifyText();
        }).setTitleText(getString(R.string.cycle))
                .setSubmitText(getString(R.string.determine))
                .setCancelText(getString(R.string.cancel))
                .setTitleColor(getResources().getColor(R.color.colorAccent))
                .setSubmitColor(getResources().getColor(R.color.colorAccent))
                .setCancelColor(getResources().getColor(R.color.dialog_title))
                .setSelectOptions(SPUtils.getInstance().getInt("abnormal_notify_frequency", 3))
                .build();
        // One list gives a single-column picker, preselected at the stored index.
        pickerView.setPicker(list);
        pickerView.show();
    }

    /**
     * Same lookup as the abnormal label, but under the daily key with the same default of 3.
     */
    public void updateDailyNotifyText() {
        String[] times = getResources().getStringArray(R.array.times);
        //获取文本和值下标
        int selectIndex = SPUtils.getInstance().getInt("daily_notify_frequency", 3);
        mDailyNotifyText.setText(String.format(getString(R.string.unit_special), times[selectIndex]));
    }

    public void showDailyNotifyPicker() {
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, getResources().getStringArray(R.array.times));

        // Uses the onDailyFrequencySelected method reference where the abnormal picker uses an
        // inline lambda; both store the row index and refresh their label.
        OptionsPickerView pickerView = new OptionsPickerBuilder(context, this::onDailyFrequencySelected)
                .setTitleText(getString(R.string.cycle))
                .setSubmitText(getString(R.string.determine))
                .setCancelText(getString(R.string.cancel))
                .setTitleColor(getResources().getColor(R.color.colorAccent))
                .setSubmitColor(getResources().getColor(R.color.colorAccent))
                .setCancelColor(getResources().getColor(R.color.dialog_title))
                .setSelectOptions(SPUtils.getInstance().getInt("daily_notify_frequency", 3))
                .build();
        pickerView.setPicker(list);
        pickerView.show();
    }

    @OnClick({R.id.login_ll, R.id.unLogin_ll, R.id.daily_notify_ll, R.id.abnormal_notify_ll, R.id.triplog, R.id.upgrade, R.id.about, R.id.share})
    public void onViewClicked(View view) {
        // login_ll falls through to about, so tapping the logged-in header also opens
        // AboutActivity; unLogin_ll needs the host to be a MainActivity.
        switch (view.getId()) {
            case R.id.login_ll:
            case R.id.about:
                ActivityUtils.startActivity(AboutActivity.class);
                break;
            case R.id.unLogin_ll:
                ((MainActivity) context).showLoginDialog();
                break;
            case R.id.daily_notify_ll:
                showDailyNotifyPicker();
                break;
            case R.id.abnormal_notify_ll:
                showAbnormalNotifyPicker();
                break;
            case R.id.triplog:
                ActivityUtils.startActivity(TripLogActivity.class);
                break;
            case R.id.share:
                ActivityUtils.startActivity(ShareActivity.class);
                break;
            case R.id.upgrade:
                // Single mode chooses UpgradeSingleActivity, which is then given a target MAC;
                // otherwise UpgradeActivity opens with no extras.
                boolean isConnected = BleManager.getInstance().isSingleMode();
                Intent intent = new Intent(context, isConnected ? UpgradeSingleActivity.class : UpgradeActivity.class);
                if (isConnected) {
                    //单个已连接设备升级
                    List<BatteryInfo> bms = BatteryRepository.getInstance().getBatteryList();
                    // The first battery with seq 1 supplies the "mac" extra; an empty list or no
                    // seq-1 entry leaves the intent without it.
                    if (bms.size() > 0) {
                        for (BatteryInfo batteryInfo : bms) {
                            if (batteryInfo.getSeq() == 1) {
                                intent.putExtra("mac", batteryInfo.getMac());
                                break;
                            }
                        }
                    }
                }
                ActivityUtils.startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Each change is stored at once, so the next initView hands the same values back to
     * setAlarmValues.
     */
    @Override
    public void onAlarmValue1Changed(int value1) {
        SPUtils.getInstance().put("power_alarm_value1", value1);
    }

    @Override
    public void onAlarmValue2Changed(int value2) {
        SPUtils.getInstance().put("power_alarm_value2", value2);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case writes the key initView reads, so the state survives recreation.
        switch (buttonView.getId()) {
            case R.id.daily_notify_switch:
                //开关切换
                SPUtils.getInstance().put("daily_notify_switch", isChecked);
                mDailyNotifyText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.abnormal_notify_switch:
                //开关切换
                SPUtils.getInstance().put("abnormal_notify_switch", isChecked);
                mAbnormalNotifyText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.power_alarm_switch:
                //开关切换
                SPUtils.getInstance().put("power_alarm_switch", isChecked);
                mPowerAlarmFl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.gps_switch:
                SPUtils.getInstance().put("gps_switch", isChecked);
                // GPS is the only toggle broadcast to other subscribers; the others are only
                // persisted and shown or hidden.
                EventBus.getDefault().post(new MsgEvent<>(Events.MSG_GPS_SWITCH, isChecked));
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Only MSG_LOGIN_STATUS is acted on, by rerunning onResume to redraw the header;
        // ThreadMode.MAIN makes the view updates run on the UI thread.
        switch (msgEvent.type) {
            case Events.MSG_LOGIN_STATUS:
                onResume();
                break;
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        updateUnitMoney();
        // A null user means logged out; INVISIBLE rather than GONE keeps both header rows' space
        // reserved while swapping them.
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo == null) {
            loginLl.setVisibility(View.INVISIBLE);
            unLoginLl.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.user_icon_default)
                    .apply(new RequestOptions().transform(new AvatarTransformation())).into(icon);
        } else {
            loginLl.setVisibility(View.VISIBLE);
            unLoginLl.setVisibility(View.INVISIBLE);
            // Only the first grant is shown, so a logged-in user needs a non-empty grant list.
            UserInfo.GrantsBean user = userInfo.getGrants().get(0);
            // The default icon covers both loading and a failed load, and both paths apply the
            // same AvatarTransformation.
            Glide.with(this).load(user.getAvater())
                    .placeholder(R.drawable.user_icon_default)
                    .error(R.drawable.user_icon_default)
                    .apply(new RequestOptions().transform(new AvatarTransformation())).into(icon);
            iconGrantType.setImageResource(BatteryUtils.getShareIconId(user.getGrantType()));
            name.setText(user.getName());
            id.setText("ID:" + user.getUserId());
            id.setVisibility(AppUtils.isAppDebug() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Fills the unit/currency row. "unit" 0 (imperial) gives mph and 1 (metric, the default) gives
     * km/h. "money" 0 to 13 pick a currency string in TripLogActivity's code order, with default 0.
     * Any other stored value leaves that part as "", and the format still runs.
     */
    @SuppressLint("SetTextI18n")
    public final void updateUnitMoney() {
        String unit = "";
        switch (SPUtils.getInstance().getInt("unit", 1)) {
            case 0:
                unit = getString(R.string.unit_mph);
                break;
            case 1:
                unit = getString(R.string.unit_kmh);
                break;
        }
        String money = "";
        switch (SPUtils.getInstance().getInt("money", 0)) {
            case 0:
                money = getString(R.string.usd);
                break;
            case 1:
                money = getString(R.string.rmb);
                break;
            case 2:
                money = getString(R.string.cad);
                break;
            case 3:
                money = getString(R.string.hfd);
                break;
            case 4:
                money = getString(R.string.gbp);
                break;
            case 5:
                money = getString(R.string.eur);
                break;
            case 6:
                money = getString(R.string.tky);
                break;
            case 7:
                money = getString(R.string.jqr);
                break;
            case 8:
                money = getString(R.string.jw);
                break;
            case 9:
                money = getString(R.string.hkd);
                break;
            case 10:
                money = getString(R.string.zt);
                break;
            case 11:
                money = getString(R.string.ks);
                break;
            case 12:
                money = getString(R.string.xhpo);
                break;
            case 13:
                money = getString(R.string.haha);
                break;
        }
        // unit and money fill the unitAndMoney format in that order, either possibly empty.
        unitMoney.setText(getString(R.string.unitAndMoney, unit, money));
    }
}
