/*
 * Connects SettingFragment to its inflated layout. The constructor looks up each required view by
 * id, casts it and assigns it to the fragment's matching field, and gives eight clickable views a
 * debouncing listener that forwards to onViewClicked. Those eight views are also held here so
 * unbind can clear their listeners. unbind nulls the fragment's fields and these references, and a
 * second call throws.
 */
package com.dc.bm6_ancel.mvp.view.setting.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.util.alarm.AlarmView;
import com.kyleduo.switchbutton.SwitchButton;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound/unbound flag: unbind nulls it and checks it on entry.
   */
  public SettingFragment target;

  /**
   * These eight views are kept only so unbind can detach their click listeners; six of them have
   * no field on the fragment.
   */
  public View loginLlView;

  public View unLoginLlView;

  public View dailyNotifyView;

  public View abnormalNotifyView;

  public View tripLogView;

  public View upgradeView;

  public View aboutView;

  public View shareView;

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.iconGrantType = Utils.findRequiredViewAsType(source, R.id.icon_grant_type, "field 'iconGrantType'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.id = Utils.findRequiredViewAsType(source, R.id.id, "field 'id'", TextView.class);
    // Fetched as a plain View first, so the one instance serves as both the cast field and the
    // click target.
    view = Utils.findRequiredView(source, R.id.login_ll, "field 'loginLl' and method 'onViewClicked'");
    target.loginLl = Utils.castView(view, R.id.login_ll, "field 'loginLl'", LinearLayoutCompat.class);
    loginLlView = view;
    // Forwards the tapped view, so onViewClicked can branch on its id; debouncing filters rapid
    // repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", TextView.class);
    view = Utils.findRequiredView(source, R.id.unLogin_ll, "field 'unLoginLl' and method 'onViewClicked'");
    target.unLoginLl = Utils.castView(view, R.id.unLogin_ll, "field 'unLoginLl'", LinearLayoutCompat.class);
    unLoginLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mDailyNotifySwitch = Utils.findRequiredViewAsType(source, R.id.daily_notify_switch, "field 'mDailyNotifySwitch'", SwitchButton.class);
    target.mDailyNotifyText = Utils.findRequiredViewAsType(source, R.id.daily_notify_text, "field 'mDailyNotifyText'", TextView.class);
    target.mAbnormalNotifySwitch = Utils.findRequiredViewAsType(source, R.id.abnormal_notify_switch, "field 'mAbnormalNotifySwitch'", SwitchButton.class);
    target.mAbnormalNotifyText = Utils.findRequiredViewAsType(source, R.id.abnormal_notify_text, "field 'mAbnormalNotifyText'", TextView.class);
    target.mPowerAlarmSwitch = Utils.findRequiredViewAsType(source, R.id.power_alarm_switch, "field 'mPowerAlarmSwitch'", SwitchButton.class);
    target.mGpsSwitch = Utils.findRequiredViewAsType(source, R.id.gps_switch, "field 'mGpsSwitch'", SwitchButton.class);
    target.ivAlarmBg = Utils.findRequiredViewAsType(source, R.id.iv_alarm_bg, "field 'ivAlarmBg'", ImageView.class);
    target.tvAlarmValue1 = Utils.findRequiredViewAsType(source, R.id.tv_alarm_value1, "field 'tvAlarmValue1'", TextView.class);
    target.tvAlarmValue2 = Utils.findRequiredViewAsType(source, R.id.tv_alarm_value2, "field 'tvAlarmValue2'", TextView.class);
    target.mAlarmView = Utils.findRequiredViewAsType(source, R.id.alarm_view, "field 'mAlarmView'", AlarmView.class);
    target.mPowerAlarmFl = Utils.findRequiredViewAsType(source, R.id.power_alarm_fl, "field 'mPowerAlarmFl'", FrameLayout.class);
    target.unitMoney = Utils.findRequiredViewAsType(source, R.id.unit_money, "field 'unitMoney'", TextView.class);
    // Bound for clicks only; the fragment has no field for this row.
    view = Utils.findRequiredView(source, R.id.daily_notify_ll, "method 'onViewClicked'");
    dailyNotifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.abnormal_notify_ll, "method 'onViewClicked'");
    abnormalNotifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.triplog, "method 'onViewClicked'");
    tripLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.upgrade, "method 'onViewClicked'");
    upgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "method 'onViewClicked'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'onViewClicked'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the fragment reachable for clearing its fields after the binding's own
    // reference is dropped.
    SettingFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulled before clearing, so any later unbind call hits the exception above.
    this.target = null;

    target.icon = null;
    target.iconGrantType = null;
    target.name = null;
    target.id = null;
    target.loginLl = null;
    target.login = null;
    target.unLoginLl = null;
    target.mDailyNotifySwitch = null;
    target.mDailyNotifyText = null;
    target.mAbnormalNotifySwitch = null;
    target.mAbnormalNotifyText = null;
    target.mPowerAlarmSwitch = null;
    target.mGpsSwitch = null;
    target.ivAlarmBg = null;
    target.tvAlarmValue1 = null;
    target.tvAlarmValue2 = null;
    target.mAlarmView = null;
    target.mPowerAlarmFl = null;
    target.unitMoney = null;

    // Removing listeners stops these views from keeping the fragment reachable through the
    // anonymous click classes.
    loginLlView.setOnClickListener(null);
    loginLlView = null;
    unLoginLlView.setOnClickListener(null);
    unLoginLlView = null;
    dailyNotifyView.setOnClickListener(null);
    dailyNotifyView = null;
    abnormalNotifyView.setOnClickListener(null);
    abnormalNotifyView = null;
    tripLogView.setOnClickListener(null);
    tripLogView = null;
    upgradeView.setOnClickListener(null);
    upgradeView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
