/*
 * Connects LoginActivity's email, code and send fields and both button clicks to views in the
 * inflated layout, after the base binding has handled the parent's bindings. Both buttons route to
 * the activity's single onViewClicked, which branches on the view id. unbind reverses every step
 * and may run only once.
 */
package com.dc.bm6_ancel.mvp.view.login;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity_ViewBinding;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * 登录活动的视图绑定类。
 * 使用ButterKnife库通过注解自动绑定视图，以实现视图操作的简化。
 */
public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * The bound activity; unbind sets it to null, which is how a repeated unbind is detected.
     */
    public LoginActivity target7;

    public View sendView;

    public View loginView;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        super(target, source);
        this.target7 = target;

        // 绑定邮箱输入框
        target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", MaterialEditText.class);
        // 绑定验证码输入框
        target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", MaterialEditText.class);
        // 绑定发送按钮，并设置点击事件监听器
        View view = Utils.findRequiredView(source, R.id.send, "field 'send' and method 'onViewClicked'");
        // The send view is looked up once and serves both as the send field and as a click target.
        target.send = Utils.castView(view, R.id.send, "field 'send'", TextView.class);
        sendView = view;
        // ButterKnife's debouncing listener drops rapid repeat taps before they reach
        // onViewClicked.
        sendView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // 绑定登录按钮，并设置点击事件监听器
        view = Utils.findRequiredView(source, R.id.login, "method 'onViewClicked'");
        loginView = view;
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target7;
        // Because target7 is cleared just below, any later unbind call fails at this check.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target7 = null;

        // 清除绑定的视图引用
        target.email = null;
        target.code = null;
        target.send = null;

        // 清除发送按钮的点击监听器
        sendView.setOnClickListener(null);
        sendView = null;
        // 清除登录按钮的点击监听器
        loginView.setOnClickListener(null);
        loginView = null;

        // The parent's bindings are released last, after this class's own references and
        // listeners.
        super.unbind();
    }
}
