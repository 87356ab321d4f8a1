/*
 * Frameless dialog for choosing a duration in seconds on one of two pages: a preset list or an
 * hour/minute wheel. The pages live in a ViewPager2 with swiping off, so the header labels are the
 * only way to switch. Confirm asks the current page for its value, passes it to the listener and
 * closes. Back presses and outside touches do not close the dialog; only cancel and confirm do.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseFragment;
import com.dc.bm6_ancel.mvp.main.adapt.MyPagerAdapt;

import java.util.ArrayList;
import java.util.List;

public class AlarmDialogFragment extends DialogFragment {
    /**
     * Page fragments in page order: index 0 is the preset page and index 1 is the wheel page.
     */
    public List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Optional; when it is unset, confirm only closes the dialog.
     */
    public OnTimeSelectListener listener;

    /**
     * 处理取消按钮点击事件，关闭对话框。
     *
     * @param v 被点击的视图。
     */
    private void onCancelClicked(View v) {
        dismiss();
    }


    public static void selectFirstPage(ViewPager2 pager, View v) {
        pager.setCurrentItem(0, false);
    }

    public static void selectSecondPage(ViewPager2 pager, View v) {
        pager.setCurrentItem(1, false);
    }

    /**
     * 处理确认按钮点击事件，主要用于传递选中的时间给监听器。
     * 如果设置了监听器，则根据当前页面返回相应的时间值。
     *
     * @param pager       ViewPager实例，用于获取当前页面索引。
     * @param frag1       第一个页面的Fragment实例，用于获取预设时长。
     * @param frag2       第二个页面的Fragment实例，用于获取滚轮选择的时长。
     * @param v           被点击的视图。
     */
    private void onConfirmClicked(ViewPager2 pager, Alarm1Fragment frag1, Alarm2Fragment frag2, View v) {
        if (listener != null) {
            // Page 0 reads the preset list and any other page reads the wheels; both return
            // seconds.
            if (pager.getCurrentItem() == 0) {
                listener.onTimeSelected(frag1.getSelectedTime());
            } else {
                listener.onTimeSelected(frag2.getSelectedTime());
            }
        }

        dismiss();
    }


    public void setListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called in onCreate, before the dialog is built, so the frameless style takes effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomDialogFullscreen);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alarm_select, null);

        TextView confirm = view.findViewById(R.id.ok);
        TextView alarm = view.findViewById(R.id.alarm);
        TextView timer = view.findViewById(R.id.timer);
        TextView cancel = view.findViewById(R.id.cancel);
        ViewPager2 pager = view.findViewById(R.id.pager);

        // The pager starts on page 0, so only the timer label is visible, and it leads to page 1.
        alarm.setVisibility(View.INVISIBLE);
        timer.setVisibility(View.VISIBLE);

        Alarm1Fragment frag1 = new Alarm1Fragment();
        Alarm2Fragment frag2 = new Alarm2Fragment();

        // Cleared so a re-created view does not add a second pair of pages.
        fragments.clear();
        fragments.add(frag1);
        fragments.add(frag2);

        pager.setAdapter(new MyPagerAdapt(getChildFragmentManager(), getLifecycle(), fragments));
        // With the limit equal to the page count, both pages are created and keep their selection
        // while the other page is shown.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setUserInputEnabled(false);    // Disable Swipe
        // Keeps one label visible at a time. On page 1 the alarm label shows and leads back to
        // page 0; on page 0 the timer label leads to page 1.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    alarm.setVisibility(View.VISIBLE);
                    timer.setVisibility(View.INVISIBLE);
                } else {
                    alarm.setVisibility(View.INVISIBLE);
                    timer.setVisibility(View.VISIBLE);
                }
            }
        });

        cancel.setOnClickListener(v -> onCancelClicked(v));
        alarm.setOnClickListener(v -> selectFirstPage(pager, v));
        timer.setOnClickListener(v -> selectSecondPage(pager, v));
        // The lambda captures the two page instances created above, not the list.
        confirm.setOnClickListener(v -> onConfirmClicked(pager, frag1, frag2, v));

        return view;
    }

    public interface OnTimeSelectListener {
        void onTimeSelected(Long time);
    }
}
