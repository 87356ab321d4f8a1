/*
 * Shows the history help layout under its help title; it holds no state and loads nothing.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity;

/**
 * A static description of the history charts.
 */
public class HistoryDesActivity extends BaseActivity {

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_history_des;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.screens_history_help_title));
    }
}
