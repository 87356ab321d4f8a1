/*
 * Full-width countdown dialog that shows the time left as six separate digits, two each for hours,
 * minutes and seconds, and closes itself when the count ends. The duration comes from the
 * constructor or, after re-creation, from an end time stored in the arguments. onCreate settles
 * the duration, onCreateView shows it and starts a one-second RxJava ticker, and onDestroyView
 * stops the ticker. Cancel closes the dialog, while confirm first runs the listener passed to
 * show.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dc.bm6_ancel.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import app.core.TimeFormatter;

/**
 * AlarmTimeLoadingDialogFragment 是一个显示剩余时间倒计时的对话框片段。
 * 它允许用户取消操作或选择确认。
 */
@SuppressLint("ValidFragment")
public class AlarmTimeLoadingDialogFragment extends DialogFragment {
    // 时间显示的各个文本视图
    @BindView(R.id.hour_1)
    public TextView hour1;
    @BindView(R.id.hour_2)
    public TextView hour2;
    @BindView(R.id.min_1)
    public TextView min1;
    @BindView(R.id.min_2)
    public TextView min2;
    @BindView(R.id.sec_1)
    public TextView sec1;
    @BindView(R.id.sec_2)
    public TextView sec2;

    // 用于保存绑定的Unbinder对象
    public Unbinder unbinder;
    // 确认按钮的点击事件监听器
    public View.OnClickListener onConfirmListener;
    // 用于跟踪计时器的Disposable对象
    public Disposable countdown;
    // 持续时间（以毫秒为单位）
    public Long duration;


    /**
     * The FragmentManager re-creates the dialog with this one when its screen is re-created.
     */
    public AlarmTimeLoadingDialogFragment() {
    }

    @SuppressLint("ValidFragment")
    public AlarmTimeLoadingDialogFragment(Long duration) {
        // Duration in milliseconds. It is read in onCreateView, so it must be set before the view
        // is created. The end goes into the arguments, which outlive a re-created screen.
        this.duration = duration;
        Bundle args = new Bundle();
        // An absolute end time, unlike a plain length, lets a re-created fragment subtract the
        // time already spent.
        args.putLong("end", System.currentTimeMillis() + duration);
        setArguments(args);
    }

    private void onTick(long duration, Long time) throws Exception {
        // Tick 0 shows the full duration and each later tick one second less; for example, 90000
        // ms at tick 30 shows 60000.
        long remain = duration - time * 1000; // remaining milliseconds
        showTime(remain);
    }

    private void onFinished() throws Exception {
        showTime(0);
        // The end can come in the background, after the state is saved.
        dismissAllowingStateLoss();
    }

    public final void startCountdown(long duration) {
        // Emits 2 + the whole seconds of duration values, starting at 0 immediately and then once
        // a second; 90500 ms gives 92 ticks. Observation is on the main thread because onTick
        // writes to views.
        countdown = Flowable.intervalRange(0, 2 + duration / 1000, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext(time -> onTick(duration, time))
                .doOnComplete(() -> onFinished())
                .subscribe();
    }

    public final void showTime(long duration) {
        // Each digit view takes one character, so the formatted text without colons needs at least
        // six characters. The first two go to hours, the next two to minutes and the last two to
        // seconds.
        String time = TimeFormatter.formatDuration(duration).replaceAll(":", "");
        hour1.setText(time.substring(0, 1));
        hour2.setText(time.substring(1, 2));
        min1.setText(time.substring(2, 3));
        min2.setText(time.substring(3, 4));
        sec1.setText(time.substring(4, 5));
        sec2.setText(time.substring(5, 6));
    }

    /**
     * 显示对话框的方法。
     *
     * @param manager 用于管理对话框的FragmentManager。
     * @param tag 对话框的标签。
     * @param listener 确认按钮的点击事件监听器。
     */
    public void show(FragmentManager manager, String tag, View.OnClickListener listener) {
        // The listener is stored after show and read only when confirm is clicked.
        super.show(manager, tag);

        this.onConfirmListener = listener;
    }


    /**
     * Fragment 创建时的方法。
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only when the fragment was re-created through the no-argument constructor. The
        // remaining time is then the stored end minus now, floored at 0; an end 10 s ahead
        // re-created 3 s later gives 7000.
        if (duration == null) {
            duration = Math.max(0, requireArguments().getLong("end") - System.currentTimeMillis());
        }

        // 设置对话框样式
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomDialogFullscreen);
        // Back presses and outside touches do not close it; only cancel, confirm or the end of the
        // countdown do.
        setCancelable(false);
    }

    /**
     * 创建视图的时机。
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载布局并绑定视图
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading_time, null);
        // Binding has to come before showTime, which writes to the bound digit views; the returned
        // Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        showTime(duration);
        startCountdown(duration);
        return view;
    }

    /**
     * 销毁视图时的方法。
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 解绑视图并清理资源
        unbinder.unbind();

        // Stops ticks from writing to digit views that unbind has just cleared.
        if (countdown != null) {
            countdown.dispose();
        }
    }

    /**
     * Fragment 启动时的方法。
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Transparent background, with the window stretched to full width and centered.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * 处理取消和确认按钮点击事件的方法。
     *
     * @param view 被点击的视图。
     */
    @OnClick({R.id.cancel, R.id.confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // 取消按钮点击事件
            case R.id.cancel:
                dismiss();
                break;

            // 确认按钮点击事件
            case R.id.confirm:
                // Confirm runs the listener before closing; cancel closes without running it.
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(view);
                }
                dismiss();
                break;
        }
    }
}
