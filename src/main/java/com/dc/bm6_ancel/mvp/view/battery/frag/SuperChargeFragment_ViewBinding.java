/*
 * Binds SuperChargeFragment's ten view fields from the inflated layout and sends clicks on two
 * views, reload_test and one given by a numeric id, to the same onViewClicked(View), which tells
 * them apart by id. unbind nulls every field and detaches both listeners, and may run only once.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.util.chart.StripeProgress;

public class SuperChargeFragment_ViewBinding implements Unbinder {
    public SuperChargeFragment target;

    public View desView;
    public View reloadTestView;

    @UiThread
    public SuperChargeFragment_ViewBinding(SuperChargeFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if its id is missing or the view is of another type, so a
        // layout mismatch fails while binding rather than later.
        target.testTime = Utils.findRequiredViewAsType(source, R.id.test_time, "field 'testTime'", TextView.class);
        target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        target.loadProgress = Utils.findRequiredViewAsType(source, R.id.load_progress, "field 'loadProgress'", StripeProgress.class);
        target.chargeLoad = Utils.findRequiredViewAsType(source, R.id.charge_load, "field 'chargeLoad'", TextView.class);
        target.noloadProgress = Utils.findRequiredViewAsType(source, R.id.noload_progress, "field 'noloadProgress'", StripeProgress.class);
        target.chargeNoload = Utils.findRequiredViewAsType(source, R.id.charge_noload, "field 'chargeNoload'", TextView.class);
        target.rippleProgress = Utils.findRequiredViewAsType(source, R.id.ripple_progress, "field 'rippleProgress'", StripeProgress.class);
        target.chargeRipple = Utils.findRequiredViewAsType(source, R.id.charge_ripple, "field 'chargeRipple'", TextView.class);
        // reload_test is both a field and a click target, so it is found once, cast for the field
        // and kept for unbind.
        view = Utils.findRequiredView(source, R.id.reload_test, "field 'reloadTest' and method 'onViewClicked'");
        target.reloadTest = Utils.castView(view, R.id.reload_test, "field 'reloadTest'", TextView.class);
        reloadTestView = view;
        // The debouncing listener drops a click that arrives before the main thread re-enables
        // clicks after the previous one, so a fast double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Passes the clicked view so the fragment's switch can pick the branch.
                target.onViewClicked(v);
            }
        });
        target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
        view = Utils.findRequiredView(source, 2131296654, "method 'onViewClicked'");
        desView = view;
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
        SuperChargeFragment target = this.target;
        // target is cleared just below, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.testTime = null;
        target.status = null;
        target.loadProgress = null;
        target.chargeLoad = null;
        target.noloadProgress = null;
        target.chargeNoload = null;
        target.rippleProgress = null;
        target.chargeRipple = null;
        target.reloadTest = null;
        target.scroll = null;

        // Detaching the listeners stops the views from holding the fragment after unbind.
        reloadTestView.setOnClickListener(null);
        reloadTestView = null;
        desView.setOnClickListener(null);
        desView = null;
    }
}
