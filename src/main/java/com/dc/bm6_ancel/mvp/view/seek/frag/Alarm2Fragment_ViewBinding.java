/*
 * Binds Alarm2Fragment's hour and minute wheels to their layout views, failing if either id is
 * missing or is not a WheelPicker. Both references are nulled on unbind.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dc.bm6_ancel.R;

/**
 * Alarm2Fragment的视图绑定类
 * 用于自动化地绑定Alarm2Fragment与其对应视图的引用
 */
public class Alarm2Fragment_ViewBinding implements Unbinder {
    public Alarm2Fragment target;

    @UiThread
    public Alarm2Fragment_ViewBinding(Alarm2Fragment target, View source) {
        this.target = target;

        target.wheelHour = Utils.findRequiredViewAsType(source, R.id.wheel_hour, "field 'wheelHour'", WheelPicker.class);
        target.wheelMin = Utils.findRequiredViewAsType(source, R.id.wheel_min, "field 'wheelMin'", WheelPicker.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        Alarm2Fragment target = this.target;
        // target is cleared on the first unbind, so a second call throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.wheelHour = null;
        target.wheelMin = null;
    }
}
