/*
 * Email-and-code login screen. A click on either button first checks that the email field is
 * non-empty and well formed, then asks the presenter to send a code or to log in. Results come
 * back through onCodeSent and onLoginFinished. A sent code disables the send button and starts a
 * 60-second countdown on its label, and a successful login closes the screen. The countdown
 * subscription is kept in a field so onDestroy can stop it.
 */
package com.dc.bm6_ancel.mvp.view.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.MvpActivity;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import login.LoginPresenter;
import login.LoginView;

public class LoginActivity extends MvpActivity<LoginPresenter> implements LoginView {
    @BindView(R.id.email)
    public MaterialEditText email;
    @BindView(R.id.code)
    public MaterialEditText code;

    @BindView(R.id.send)
    public TextView send;
    // 保存倒计时的订阅
    public Disposable countdown;

    /**
     * 更新发送按钮上的倒计时显示
     * @param time 当前经过的秒数
     */
    private void updateCountdown(Long time) throws Exception {
        int totalTime = 60;  // 总等待时间，单位为秒
        long remainingTime = totalTime - time;  // 计算剩余时间
        send.setText(String.valueOf(remainingTime));  // 更新按钮文本
    }

    /**
     * 重置发送按钮的状态
     */
    private void resetSendButton() throws Exception {
        send.setEnabled(true);  // 重新启用发送按钮
        send.setText(getString(R.string.send_sms));  // 恢复原始文本
    }

    // 重写基类方法来创建Presenter实例
    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    // 重写基类方法来初始化视图元素
    @Override
    public void init() {
        setTitleText(getString(R.string.login));  // 设置活动标题为“登录”
    }

    // 重写基类方法来指定布局资源ID
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_login;
    }

    // 实现接口方法以处理验证码发送结果
    @Override
    public void onCodeSent(boolean success, String errorMsg) {
        if (success) {
            send.setEnabled(false);
            int totalTime = 60;
            // intervalRange emits totalTime + 1 = 61 values, 0 through 60, one per second with no
            // initial delay, so the label reads 60 down to 0 before completion. Values are
            // observed on the main thread because both callbacks write to the button.
            countdown = Flowable.intervalRange(0, totalTime + 1, 0, 1, TimeUnit.SECONDS) // 从0开始计数，持续1分钟
                    .observeOn(AndroidSchedulers.mainThread()) // 在主线程观察
                    .subscribeOn(Schedulers.io()) // 在IO线程上订阅
                    .doOnNext(time -> updateCountdown(time)) // 每次触发时更新按钮文本
                    .doOnComplete(() -> resetSendButton()) // 倒计时结束时重置按钮状态
                    .subscribe();
        } else {
            // On failure the button stays enabled, so the user can retry at once.
            ToastUtils.showShort(errorMsg);
        }
    }

    // 重写基类生命周期方法
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null until a code has been sent; disposing stops further ticks from reaching the
        // destroyed activity's button.
        if (countdown != null) {
            countdown.dispose(); // 取消倒计时
        }
    }

    // 使用ButterKnife注解处理视图点击事件
    @OnClick({R.id.send, R.id.login})
    public void onViewClicked(View view) {
        // Both buttons share this handler, so the email checks run for either; the code field is
        // checked only on the login path.
        String sendEmail = email.getText().toString().trim();
        String sendCode = code.getText().toString().trim();

        if (TextUtils.isEmpty(sendEmail)) {
            ToastUtils.showShort(R.string.email_hint);  // 邮箱为空时提示用户输入邮箱
            return;
        }

        if (!RegexUtils.isEmail(sendEmail)) {
            ToastUtils.showShort(R.string.error_email);  // 邮箱格式错误时提示用户
            return;
        }

        switch (view.getId()) {
            case R.id.send:
                presenter.sendCode(sendEmail);  // 发送验证码逻辑
                break;
            case R.id.login:
                if (TextUtils.isEmpty(sendCode)) {
                    ToastUtils.showShort(R.string.code_hint);  // 验证码为空时提示用户输入验证码
                    return;
                }
                presenter.login(sendEmail, sendCode);  // 登录逻辑
                break;
        }
    }

    // 实现接口方法以处理登录结果
    @Override
    public void onLoginFinished(boolean success) {
        // A failed login leaves the screen open and shows nothing from here.
        if (success) {
            finish();  // 登录成功后关闭当前活动
        }
    }
}
