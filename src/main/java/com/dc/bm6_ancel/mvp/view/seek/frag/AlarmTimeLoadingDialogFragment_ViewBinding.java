/*
 * Created by ButterKnife.bind in the loading dialog. It looks up the six digit views and both
 * buttons, assigns the digits to the dialog's fields, and routes cancel and confirm clicks to the
 * dialog's single onViewClicked. unbind undoes each assignment and listener, and a second call
 * throws.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;

/**
 * 绑定AlarmTimeLoadingDialogFragment的视图和逻辑处理。此类使用ButterKnife库进行视图绑定，
 * 以简化与布局文件中的视图元素的交互过程。
 */
public class AlarmTimeLoadingDialogFragment_ViewBinding implements Unbinder {
    public AlarmTimeLoadingDialogFragment target;
    public View cancelView;
    public View confirmView;

    @UiThread
    public AlarmTimeLoadingDialogFragment_ViewBinding(AlarmTimeLoadingDialogFragment target, View source) {
        // Kept so unbind can clear the dialog's fields; nulled there.
        this.target = target;

        // 绑定各时间单位的TextView
        target.hour1 = Utils.findRequiredViewAsType(source, R.id.hour_1, "field 'hour1'", TextView.class);
        target.hour2 = Utils.findRequiredViewAsType(source, R.id.hour_2, "field 'hour2'", TextView.class);
        target.min1 = Utils.findRequiredViewAsType(source, R.id.min_1, "field 'min1'", TextView.class);
        target.min2 = Utils.findRequiredViewAsType(source, R.id.min_2, "field 'min2'", TextView.class);
        target.sec1 = Utils.findRequiredViewAsType(source, R.id.sec_1, "field 'sec1'", TextView.class);
        target.sec2 = Utils.findRequiredViewAsType(source, R.id.sec_2, "field 'sec2'", TextView.class);

        // 绑定并设置Cancel按钮的点击监听器
        View view = Utils.findRequiredView(source, R.id.cancel, "method 'onViewClicked'");
        // The button views are held here, not on the dialog, so unbind can remove their listeners.
        cancelView = view;
        // ButterKnife's debouncing listener drops rapid repeat taps before they reach
        // onViewClicked, which branches on the view id.
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        // 绑定并设置Confirm按钮的点击监听器
        view = Utils.findRequiredView(source, R.id.confirm, "method 'onViewClicked'");
        confirmView = view;
        confirmView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        AlarmTimeLoadingDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the rest makes a repeated unbind fail at the check above.
        this.target = null;

        // 清除绑定的TextView
        target.hour1 = null;
        target.hour2 = null;
        target.min1 = null;
        target.min2 = null;
        target.sec1 = null;
        target.sec2 = null;

        // 清除Cancel按钮的点击监听器
        cancelView.setOnClickListener(null);
        cancelView = null;

        // 清除Confirm按钮的点击监听器
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
