/*
 * Static screen that shows a charging explanation layout under a title taken from a string
 * resource.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import com.dc.bm6_ancel.mvp.base.BaseActivity;

public class ChargeDesActivity extends BaseActivity {

    @Override
    public int getContentLayoutId() {
        return 2131492898;
    }

    @Override
    public void initView() {

        setTitleText(getString(2131820662));
    }
}
