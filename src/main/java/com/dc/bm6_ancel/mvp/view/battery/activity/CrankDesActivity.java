package com.dc.bm6_ancel.mvp.view.battery.activity;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity;

/**
 * A static description of the cranking test, like ChargeDesActivity.
 */
public class CrankDesActivity extends BaseActivity {

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_crank_des;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.screens_crank_test_help_title));
    }
}
