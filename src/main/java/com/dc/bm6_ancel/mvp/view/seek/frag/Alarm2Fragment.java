/*
 * Lets the user pick an hour (00–23) and a minute (00–59) on two wheels and converts the pair to
 * seconds. initView fills the wheel data and attaches the listeners. Each listener stores the
 * chosen position, and getSelectedTime combines the two stored values.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import butterknife.BindView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class Alarm2Fragment extends BaseFragment {
    @BindView(R.id.wheel_hour)
    public WheelPicker wheelHour;
    @BindView(R.id.wheel_min)
    public WheelPicker wheelMin;

    // 分钟和小时的列表
    public List<String> minute = new ArrayList<>();
    public List<String> hour = new ArrayList<>();


    /**
     * These hold wheel positions, not parsed text. Index i in each list holds value i, so the
     * position equals the hour or minute. Both stay 0 until a wheel reports a selection.
     */
    public int selectedMinute = 0;
    /**
     * getSelectedTime turns these into seconds; for example, 1 h and 30 min gives 3600 + 1800 =
     * 5400.
     */
    public int selectedHour = 0;

    /**
     * 当小时选择器上的项目被选中时调用的方法
     *
     * @param picker   选择的轮选器对象
     * @param selectVal 选择的值，这里未使用
     * @param position 选择的项目的位置
     */
    private void onHourSelected(WheelPicker picker, Object selectVal, int position) {
        this.selectedHour = position;
    }

    /**
     * 当分钟选择器上的项目被选中时调用的方法
     *
     * @param picker   选择的轮选器对象
     * @param selectVal 选择的值，这里未使用
     * @param position 选择的项目的位置
     */
    private void onMinuteSelected(WheelPicker picker, Object selectVal, int position) {
        this.selectedMinute = position;
    }

    /**
     * 初始化视图和数据
     * 设置小时和分钟的选择范围，并为轮选器添加选择监听器
     */
    @Override
    public void initView() {
        // 清空分钟和小时列表
        minute.clear();
        // Clearing first stops a re-created view from appending a second copy of each range.
        hour.clear();
        // 填充小时列表，格式化为两位数字
        for (int i = 0; i <= 23; i++) {
            // Single-digit values get a leading zero, so 7 is shown as 07.
            if (i < 10) {
                hour.add("0" + i);
            } else {
                hour.add("" + i);
            }
        }
        // 填充分钟列表，格式化为两位数字
        for (int i = 0; i <= 59; i++) {
            if (i < 10) {
                minute.add("0" + i);
            } else {
                minute.add("" + i);
            }
        }
        // 设置轮选器的数据源
        wheelHour.setData(hour);
        wheelMin.setData(minute);
        // 为轮选器添加选择监听器
        wheelHour.setOnItemSelectedListener((picker, value, position) -> onHourSelected(picker, value, position));
        wheelMin.setOnItemSelectedListener((picker, value, position) -> onMinuteSelected(picker, value, position));
    }


    /**
     * 获取用户选择的时间
     *
     * @return 选择的时间（以秒为单位）
     */
    public Long getSelectedTime() {
        // 将小时和分钟转换为秒
        return selectedHour * 60L * 60L + selectedMinute * 60L;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.frag_alarm_2;
    }
}
