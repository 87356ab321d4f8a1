/*
 * Binds the add-battery screen's views into the fields of AddBatteryActivity and sends clicks from
 * fourteen of those views to the activity's single onViewClicked method. The constructor runs the
 * base binding first. It then looks up each view in the source view by id, stores it in the
 * activity (cast to the expected widget type), and wraps any click in a debouncing listener. For
 * every clickable view it also keeps its own View reference, so unbind can detach the listener
 * later. unbind undoes this in order: it clears the target reference, nulls the activity's fields,
 * removes and drops the listeners, then lets the base class clean up.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity_ViewBinding;

public class AddBatteryActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Activity being bound; it is set in the constructor and set to null by unbind, and that null is
   * how a second unbind is detected.
   */
  public AddBatteryActivity target;

  /**
   * This and the following View fields exist only so unbind can remove click listeners.
   * battery_add and the two reload buttons have no field on the activity, so these fields are the
   * only references to them.
   */
  public View addBatteryIconView;

  public View liTvView;

  public View liCustomTvView;

  public View liCustomWay1View;

  public View liCustomWay2View;

  public View qianTvView;

  public View agmTvView;

  public View qianCustomTvView;

  public View qianCustomWay1View;

  public View qianCustomWay2View;

  public View tipsView;

  public View batteryAddView;

  public View liReloadView;

  public View qianReloadView;

  /**
   * Must run on the UI thread, after the activity's layout has been set, because every lookup is
   * made against the source view hierarchy.
   */
  @UiThread
  public AddBatteryActivity_ViewBinding(final AddBatteryActivity target, View source) {
    // The base binding runs before any field here is filled, so views it binds are already set
    // when this constructor continues.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType looks up and casts in one step, and throws if the id is absent or the
    // view is of another type; the quoted description names the field in that error.
    target.inputSerialNumber = Utils.findRequiredViewAsType(source, R.id.battery_input_serial, "field 'inputSerialNumber'", EditText.class);
    target.inputNickName = Utils.findRequiredViewAsType(source, R.id.battery_input_nick_name, "field 'inputNickName'", EditText.class);
    target.inputYouHao = Utils.findRequiredViewAsType(source, R.id.battery_input_you_hao, "field 'inputYouHao'", EditText.class);
    target.inputPriceOid = Utils.findRequiredViewAsType(source, R.id.battery_input_price_oid, "field 'inputPriceOid'", EditText.class);
    // One local is reused for every view that needs both a field and a click listener, because the
    // raw View must be kept separately from the typed field.
    View view;
    // The description mentions both the field and the method, so a missing battery_icon fails with
    // a message naming both uses.
    view = Utils.findRequiredView(source, R.id.battery_icon, "field 'addBatteryIcon' and method 'onViewClicked'");
    target.addBatteryIcon = Utils.castView(view, R.id.battery_icon, "field 'addBatteryIcon'", ImageView.class);
    addBatteryIconView = view;
    // The debouncing listener ignores a repeat click until the main thread has handled the first
    // one, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener in this constructor calls the same method, so the activity must tell the
        // sources apart by v.getId().
        target.onViewClicked(v);
      }
    });
    target.unitMoney = Utils.findRequiredViewAsType(source, R.id.battery_unit_money, "field 'unitMoney'", TextView.class);
    target.liBattery = Utils.findRequiredViewAsType(source, R.id.battery_li_rb, "field 'liBattery'", RadioButton.class);
    target.qianBattery = Utils.findRequiredViewAsType(source, R.id.battery_qian_rb, "field 'qianBattery'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.battery_li_tv, "field 'liTv' and method 'onViewClicked'");
    target.liTv = Utils.castView(view, R.id.battery_li_tv, "field 'liTv'", TextView.class);
    liTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.battery_li_custom_tv, "field 'liCustomTv' and method 'onViewClicked'");
    target.liCustomTv = Utils.castView(view, R.id.battery_li_custom_tv, "field 'liCustomTv'", TextView.class);
    liCustomTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.battery_li_custom_way_1, "field 'liCustomWay1' and method 'onViewClicked'");
    target.liCustomWay1 = Utils.castView(view, R.id.battery_li_custom_way_1, "field 'liCustomWay1'", RadioButton.class);
    liCustomWay1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.battery_li_custom_way_2, "field 'liCustomWay2' and method 'onViewClicked'");
    target.liCustomWay2 = Utils.castView(view, R.id.battery_li_custom_way_2, "field 'liCustomWay2'", RadioButton.class);
    liCustomWay2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The radio groups, recyclers and layouts are bound as fields only and get no listener, so
    // unbind only nulls them.
    target.liCustomRg = Utils.findRequiredViewAsType(source, R.id.battery_li_custom_rg, "field 'liCustomRg'", RadioGroup.class);
    target.liRecycler = Utils.findRequiredViewAsType(source, R.id.battery_li_recycle, "field 'liRecycler'", RecyclerView.class);
    target.liSocVoltageLl = Utils.findRequiredViewAsType(source, R.id.battery_li_list_ll, "field 'liSocVoltageLl'", LinearLayoutCompat.class);
    target.liLl = Utils.findRequiredViewAsType(source, R.id.battery_li_ll, "field 'liLl'", LinearLayoutCompat.class);
    view = Utils.findRequiredView(source, R.id.battery_qian_tv, "field 'qianTv' and method 'onViewClicked'");
    target.qianTv = Utils.castView(view, R.id.battery_qian_tv, "field 'qianTv'", TextView.class);
    qianTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.battery_qian_agm_tv, "field 'agmTv' and method 'onViewClicked'");
    target.agmTv = Utils.castView(view, R.id.battery_qian_agm_tv, "field 'agmTv'", TextView.class);
    agmTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.battery_qian_custom_tv, "field 'qianCustomTv' and method 'onViewClicked'");
    target.qianCustomTv = Utils.castView(view, R.id.battery_qian_custom_tv, "field 'qianCustomTv'", TextView.class);
    qianCustomTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.battery_qian_custom_way_1, "field 'qianCustomWay1' and method 'onViewClicked'");
    target.qianCustomWay1 = Utils.castView(view, R.id.battery_qian_custom_way_1, "field 'qianCustomWay1'", RadioButton.class);
    qianCustomWay1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.battery_qian_custom_way_2, "field 'qianCustomWay2' and method 'onViewClicked'");
    target.qianCustomWay2 = Utils.castView(view, R.id.battery_qian_custom_way_2, "field 'qianCustomWay2'", RadioButton.class);
    qianCustomWay2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.qianCustomRg = Utils.findRequiredViewAsType(source, R.id.battery_qian_custom_rg, "field 'qianCustomRg'", RadioGroup.class);
    target.qianRecycler = Utils.findRequiredViewAsType(source, R.id.battery_qian_recycle, "field 'qianRecycler'", RecyclerView.class);
    target.qianSocVoltageLl = Utils.findRequiredViewAsType(source, R.id.battery_qian_soc_ll, "field 'qianSocVoltageLl'", LinearLayoutCompat.class);
    target.qianLl = Utils.findRequiredViewAsType(source, R.id.battery_qian_ll, "field 'qianLl'", LinearLayoutCompat.class);
    target.batteryLl = Utils.findRequiredViewAsType(source, R.id.battery_ll, "field 'batteryLl'", LinearLayoutCompat.class);
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    target.typeRg = Utils.findRequiredViewAsType(source, R.id.battery_type_rg, "field 'typeRg'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.add_content_tips, "field 'tips' and method 'onViewClicked'");
    target.tips = Utils.castView(view, R.id.add_content_tips, "field 'tips'", ImageView.class);
    tipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // battery_add is bound only for its click, so it is found with findRequiredView and kept only
    // in batteryAddView, with no cast and no activity field.
    view = Utils.findRequiredView(source, R.id.battery_add, "method 'onViewClicked'");
    batteryAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Both reload buttons follow the battery_add pattern: click handling only, with the view kept
    // here so its listener can be removed.
    view = Utils.findRequiredView(source, R.id.battery_li_reload, "method 'onViewClicked'");
    liReloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.battery_qian_reload, "method 'onViewClicked'");
    qianReloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Can be called once per binding; after the first call this.target is null and any further call
   * throws.
   */
  @Override
  public void unbind() {
    AddBatteryActivity target = this.target;
    // Reading and then clearing target before anything else means a second call fails here, before
    // it touches fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field this binding set on the activity, so the activity no longer holds
    // views from a layout that is being torn down.
    target.inputSerialNumber = null;
    target.inputNickName = null;
    target.inputYouHao = null;
    target.inputPriceOid = null;
    target.addBatteryIcon = null;
    target.unitMoney = null;
    target.liBattery = null;
    target.qianBattery = null;
    target.liTv = null;
    target.liCustomTv = null;
    target.liCustomWay1 = null;
    target.liCustomWay2 = null;
    target.liCustomRg = null;
    target.liRecycler = null;
    target.liSocVoltageLl = null;
    target.liLl = null;
    target.qianTv = null;
    target.agmTv = null;
    target.qianCustomTv = null;
    target.qianCustomWay1 = null;
    target.qianCustomWay2 = null;
    target.qianCustomRg = null;
    target.qianRecycler = null;
    target.qianSocVoltageLl = null;
    target.qianLl = null;
    target.batteryLl = null;
    target.scroll = null;
    target.typeRg = null;
    target.tips = null;

    // Each anonymous listener captured the final target parameter. Removing the listeners stops a
    // late click from reaching an activity whose view fields are now null.
    addBatteryIconView.setOnClickListener(null);
    addBatteryIconView = null;
    liTvView.setOnClickListener(null);
    liTvView = null;
    liCustomTvView.setOnClickListener(null);
    liCustomTvView = null;
    liCustomWay1View.setOnClickListener(null);
    liCustomWay1View = null;
    liCustomWay2View.setOnClickListener(null);
    liCustomWay2View = null;
    qianTvView.setOnClickListener(null);
    qianTvView = null;
    agmTvView.setOnClickListener(null);
    agmTvView = null;
    qianCustomTvView.setOnClickListener(null);
    qianCustomTvView = null;
    qianCustomWay1View.setOnClickListener(null);
    qianCustomWay1View = null;
    qianCustomWay2View.setOnClickListener(null);
    qianCustomWay2View = null;
    tipsView.setOnClickListener(null);
    tipsView = null;
    batteryAddView.setOnClickListener(null);
    batteryAddView = null;
    liReloadView.setOnClickListener(null);
    liReloadView = null;
    qianReloadView.setOnClickListener(null);
    qianReloadView = null;

    // The base class is unbound last, after this class has released everything it added, which
    // mirrors the order in the constructor.
    super.unbind();
  }
}
