/*
 * Binds SuperCrankFragment's six display views into its fields, plus one clickable view whose View
 * only the binding keeps. That view's debouncing listener calls the no-argument onViewClicked(),
 * so the fragment has only one click to handle. unbind clears the fields and the listener once,
 * and a second call throws.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.util.chart.BTChart;
import com.dc.bm6_ancel.util.chart.StripeProgress;

/**
 * Binds SuperCrankFragment's six views and its help click (id 2131296654) to onViewClicked.
 */
public class SuperCrankFragment_ViewBinding implements Unbinder {
    public SuperCrankFragment target;

    /**
     * Kept only by the binding, because the fragment has no field for this view; unbind needs it
     * to remove the listener.
     */
    public View desView;

    @UiThread
    public SuperCrankFragment_ViewBinding(final SuperCrankFragment target, View source) {
        this.target = target;

        target.testTime = Utils.findRequiredViewAsType(source, R.id.test_time, "field 'testTime'", TextView.class);
        target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        target.mStripProgress = Utils.findRequiredViewAsType(source, R.id.m_strip_progress, "field 'mStripProgress'", StripeProgress.class);
        target.crankVoltage = Utils.findRequiredViewAsType(source, R.id.crank_voltage, "field 'crankVoltage'", TextView.class);
        target.crankTime = Utils.findRequiredViewAsType(source, R.id.crank_time, "field 'crankTime'", TextView.class);
        target.curve = Utils.findRequiredViewAsType(source, R.id.curve, "field 'curve'", BTChart.class);
        // The id is a literal rather than an R.id constant, and findRequiredView throws if source
        // holds no view with it.
        View view = Utils.findRequiredView(source, 2131296654, "method 'onViewClicked'");
        desView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SuperCrankFragment target = this.target;
        // Clearing target first makes a repeat unbind throw instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.testTime = null;
        target.status = null;
        target.mStripProgress = null;
        target.crankVoltage = null;
        target.crankTime = null;
        target.curve = null;

        desView.setOnClickListener(null);
        desView = null;
    }
}
