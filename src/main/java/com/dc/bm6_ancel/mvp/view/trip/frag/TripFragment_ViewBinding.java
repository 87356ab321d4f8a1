/*
 * Fills TripFragment's view fields from its inflated layout and sends clicks on six views to its
 * onViewClicked through debouncing listeners; unbind undoes both. Each lookup is required, so a
 * missing id or a wrong view type fails while binding rather than later. Views that are both
 * fields and click targets are looked up once, then cast and stored, and every clicked view is
 * kept so unbind can remove its listener.
 */
package com.dc.bm6_ancel.mvp.view.trip.frag;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.google.android.material.tabs.TabLayout;

public class TripFragment_ViewBinding implements Unbinder {
  public TripFragment target;

  /**
   * Keeps the clicked views so that unbind can remove their listeners. This includes menu,
   * locationSettings and bluetoothDialog, which have no field in the fragment.
   */
  public View timeDataView;

  public View deviceLlView;

  public View bluetoothStatusView;

  public View menuView;

  public View locationSettingsView;

  public View bluetoothDialogView;

  @UiThread
  public TripFragment_ViewBinding(TripFragment target, View source) {
    this.target = target;

    View view;
    target.unLoginLl = Utils.findRequiredViewAsType(source, R.id.unLoginLl, "field 'unLoginLl'", LinearLayoutCompat.class);
    view = Utils.findRequiredView(source, R.id.timeData, "field 'timeData' and method 'onViewClicked'");
    target.timeData = Utils.castView(view, R.id.timeData, "field 'timeData'", TextView.class);
    timeDataView = view;
    // The debouncing listener ignores a click that arrives before the previous click has been
    // handled, so a quick double tap cannot open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.deviceName, "field 'deviceName'", TextView.class);
    target.deviceNo = Utils.findRequiredViewAsType(source, R.id.deviceNo, "field 'deviceNo'", TextView.class);
    target.deviceTitle = Utils.findRequiredViewAsType(source, R.id.deviceTitle, "field 'deviceTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.deviceLl, "field 'deviceLl' and method 'onViewClicked'");
    target.deviceLl = Utils.castView(view, R.id.deviceLl, "field 'deviceLl'", LinearLayoutCompat.class);
    deviceLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bluetoothStatus, "field 'bluetoothStatus' and method 'onViewClicked'");
    target.bluetoothStatus = Utils.castView(view, R.id.bluetoothStatus, "field 'bluetoothStatus'", ImageView.class);
    bluetoothStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPage2 = Utils.findRequiredViewAsType(source, R.id.viewPage2, "field 'viewPage2'", ViewPager2.class);
    target.locationLl = Utils.findRequiredViewAsType(source, R.id.locationLl, "field 'locationLl'", LinearLayoutCompat.class);
    target.bluetoothLl = Utils.findRequiredViewAsType(source, R.id.bluetoothLl, "field 'bluetoothLl'", LinearLayoutCompat.class);
    // The layout must still contain this view although the fragment holds no field for it; only
    // the click listener is attached.
    view = Utils.findRequiredView(source, R.id.menu, "method 'onViewClicked'");
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.locationSettings, "method 'onViewClicked'");
    locationSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bluetoothDialog, "method 'onViewClicked'");
    bluetoothDialogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * target is cleared before the fields, so a second call fails at the guard. After unbind, all
   * eleven view fields in the fragment are null, and any fragment code that touches them will see
   * null.
   */
  @Override
  @CallSuper
  public void unbind() {
    TripFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unLoginLl = null;
    target.timeData = null;
    target.deviceName = null;
    target.deviceNo = null;
    target.deviceTitle = null;
    target.deviceLl = null;
    target.bluetoothStatus = null;
    target.tabLayout = null;
    target.viewPage2 = null;
    target.locationLl = null;
    target.bluetoothLl = null;

    timeDataView.setOnClickListener(null);
    timeDataView = null;
    deviceLlView.setOnClickListener(null);
    deviceLlView = null;
    bluetoothStatusView.setOnClickListener(null);
    bluetoothStatusView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    locationSettingsView.setOnClickListener(null);
    locationSettingsView = null;
    bluetoothDialogView.setOnClickListener(null);
    bluetoothDialogView = null;
  }
}
