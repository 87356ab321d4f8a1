/*
 * Shows one battery full screen by placing a BatteryFragment in the layout's container. The
 * battery comes from the starting intent.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.view.battery.frag.BatteryFragment;

public class BatteryActivity extends BaseActivity {
    @Override
    public int getContentLayoutId() {
        // Layout resource inflated by BaseActivity for this screen.
        return 2131492895;
    }

    @Override
    public void initView() {
        // The shared toolbar is hidden, presumably because the fragment draws its own header.
        setToolbarVisible(false);

        // The "info" extra is the battery to show; it is passed as is, even when it is null.
        BatteryInfo info = (BatteryInfo) getIntent().getSerializableExtra("info");

        // replace rather than add, so a repeated initView does not stack a second fragment. The
        // true flag is passed through to BatteryFragment.newInstance.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl, BatteryFragment.newInstance(true, info)).commit();
    }
}
