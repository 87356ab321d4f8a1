/*
 * Frameless, non-cancelable dialog that inflates the time-up layout. Its view with id cancel is
 * the only control, and clicking it only closes the dialog.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dc.bm6_ancel.R;

/**
 * AlarmTimeUpDialogFragment 是一个对话框片段，用于显示时间到的提醒消息。
 * 当用户点击按钮时，该对话框将被关闭。
 */
public class AlarmTimeUpDialogFragment extends DialogFragment {

    /**
     * 处理按钮点击事件的方法。
     *
     * @param view 被点击的视图。
     */
    private void onDismissClicked(View view) {
        dismiss();
    }


    /**
     * 在Fragment首次创建时的生命周期方法。
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置对话框样式
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomDialogFullscreen);
        // Back presses and outside touches do not close it.
        setCancelable(false);
    }

    /**
     * 创建Fragment视图时的生命周期方法
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_time_up, null);

        // The layout's cancel view acts as the close button.
        View dismiss = view.findViewById(R.id.cancel);
        dismiss.setOnClickListener(v -> onDismissClicked(v));

        return view;
    }
}
