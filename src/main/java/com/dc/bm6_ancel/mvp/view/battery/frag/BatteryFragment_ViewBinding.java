/*
 * Connects BatteryFragment's layout to the fragment: the constructor looks up each view in source,
 * stores the typed ones in the fragment's fields, and sends clicks on nine views to the fragment's
 * onViewClicked, which tells them apart by the view it is given. Each clickable view is also kept
 * in a field here so that unbind can remove its listener. unbind clears the fragment's view fields
 * and the listeners and drops target, so a binding can be released once; a second unbind throws.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.util.chart.CurveSurfaceView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Binds BatteryFragment's views and sends its nine click targets to onViewClicked.
 */
public class BatteryFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment; it is null once unbind has run, which is how a repeated unbind is
     * detected.
     */
    public BatteryFragment target;

    /**
     * Clickable views kept only to detach their listeners in unbind; the ones without a fragment
     * field are reachable nowhere else.
     */
    public View deviceLlView;
    public View managerView;
    public View deviceAddView;
    public View notConnectLlView;
    public View historyTitleFlView;
    public View crankRlView;
    public View chargeRlView;
    public View historyRlView;
    public View checkRecodeView;

    @UiThread
    public BatteryFragment_ViewBinding(final BatteryFragment target, View source) {
        this.target = target;

        View view;
        // A required lookup throws, with the given text in its message, when the id is missing
        // from the layout, so a layout that lacks one of these views fails at binding time rather
        // than on first use.
        view = Utils.findRequiredView(source, R.id.device_ll, "field 'deviceLl' and method 'onViewClicked'");
        // castView checks the found view against the given class and throws on a mismatch, naming
        // the field.
        target.deviceLl = Utils.castView(view, R.id.device_ll, "field 'deviceLl'", LinearLayoutCompat.class);
        deviceLlView = view;
        // ButterKnife's debouncing listener drops further clicks on any debounced view until the
        // main thread runs the reset posted by the last accepted click, so a quick double tap acts
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.manager, "field 'manager' and method 'onViewClicked'");
        target.manager = Utils.castView(view, R.id.manager, "field 'manager'", ImageView.class);
        managerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_add, "field 'deviceAdd' and method 'onViewClicked'");
        target.deviceAdd = Utils.castView(view, R.id.device_add, "field 'deviceAdd'", ImageView.class);
        deviceAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The views from here on are bound without listeners; findRequiredViewAsType does the
        // lookup and the type check in one call.
        target.bluetoothStatus = Utils.findRequiredViewAsType(source, R.id.bluetooth_status, "field 'bluetoothStatus'", ImageView.class);
        target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
        target.deviceNo = Utils.findRequiredViewAsType(source, R.id.device_no, "field 'deviceNo'", TextView.class);
        target.deviceTitle = Utils.findRequiredViewAsType(source, R.id.device_title, "field 'deviceTitle'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.socLl = Utils.findRequiredViewAsType(source, R.id.soc_ll, "field 'socLl'", LinearLayoutCompat.class);
        target.soc = Utils.findRequiredViewAsType(source, R.id.soc, "field 'soc'", TextView.class);
        target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        target.voltage = Utils.findRequiredViewAsType(source, R.id.voltage, "field 'voltage'", TextView.class);
        target.temp = Utils.findRequiredViewAsType(source, R.id.temp, "field 'temp'", TextView.class);
        target.curveSfv = Utils.findRequiredViewAsType(source, R.id.curve_sfv, "field 'curveSfv'", CurveSurfaceView.class);
        target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SmartRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.not_connect_ll, "field 'notConnectLl' and method 'onViewClicked'");
        target.notConnectLl = Utils.castView(view, R.id.not_connect_ll, "field 'notConnectLl'", LinearLayoutCompat.class);
        notConnectLlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The rest are click targets only.
        view = Utils.findRequiredView(source, R.id.history_title_fl, "method 'onViewClicked'");
        // There is no fragment field for this view, so this reference is the only one kept.
        historyTitleFlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.crank_rl, "method 'onViewClicked'");
        crankRlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.charge_rl, "method 'onViewClicked'");
        chargeRlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.history_rl, "method 'onViewClicked'");
        historyRlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.check_recode, "method 'onViewClicked'");
        checkRecodeView = view;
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
        BatteryFragment target = this.target;
        // target doubles as the bound flag: it is read into a local and cleared first, and the
        // fragment fields are then reset through the local.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are nulled so the fragment holds no views once its layout is gone.
        target.deviceLl = null;
        target.manager = null;
        target.deviceAdd = null;
        target.bluetoothStatus = null;
        target.deviceName = null;
        target.deviceNo = null;
        target.deviceTitle = null;
        target.time = null;
        target.socLl = null;
        target.soc = null;
        target.status = null;
        target.voltage = null;
        target.temp = null;
        target.curveSfv = null;
        target.refresh = null;
        target.notConnectLl = null;

        // Each listener reaches the fragment through the captured target, so removing it lets the
        // fragment be released even if the views outlive it.
        deviceLlView.setOnClickListener(null);
        deviceLlView = null;
        managerView.setOnClickListener(null);
        managerView = null;
        deviceAddView.setOnClickListener(null);
        deviceAddView = null;
        notConnectLlView.setOnClickListener(null);
        notConnectLlView = null;
        historyTitleFlView.setOnClickListener(null);
        historyTitleFlView = null;
        crankRlView.setOnClickListener(null);
        crankRlView = null;
        chargeRlView.setOnClickListener(null);
        chargeRlView = null;
        historyRlView.setOnClickListener(null);
        historyRlView = null;
        checkRecodeView.setOnClickListener(null);
        checkRecodeView = null;
    }
}
