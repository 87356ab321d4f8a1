/*
 * Binds SuperBatteryFragment's two view fields from the inflated layout and routes clicks on the
 * btn_goin view to onViewClicked; unbind reverses this and may run only once.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;

public class SuperBatteryFragment_ViewBinding implements Unbinder {
    public SuperBatteryFragment target;

    public View goinView;

    @UiThread
    public SuperBatteryFragment_ViewBinding(SuperBatteryFragment target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if the id is absent or the view has another type, so a layout
        // change fails at bind time.
        target.viewpager2 = Utils.findRequiredViewAsType(source, R.id.viewpager2, "field 'viewpager2'", ViewPager2.class);
        target.unLoginRl = Utils.findRequiredViewAsType(source, R.id.un_login_rl, "field 'unLoginRl'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_goin, "method 'onViewClicked'");
        // Kept only so unbind can detach the listener.
        goinView = view;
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
        SuperBatteryFragment target = this.target;
        // A second unbind throws because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewpager2 = null;
        target.unLoginRl = null;

        goinView.setOnClickListener(null);
        goinView = null;
    }
}
