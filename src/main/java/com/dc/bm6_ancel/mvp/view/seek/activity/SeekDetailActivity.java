/*
 * Hosts a SeekFragment with the toolbar hidden, passing it the battery info and coordinates
 * carried by the launching intent.
 */
package com.dc.bm6_ancel.mvp.view.seek.activity;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.view.seek.frag.SeekFragment;

public class SeekDetailActivity extends BaseActivity {
    @Override
    public void initView() {
        setToolbarVisible(false);  // 设置标题栏不可见
        // The "info" extra is cast to BatteryInfo and is null when the intent lacks it.
        BatteryInfo info = (BatteryInfo) getIntent().getSerializableExtra("info");
        // Missing coordinates fall back to 0.
        double lat = getIntent().getDoubleExtra("lat", 0);
        double lng = getIntent().getDoubleExtra("lng", 0);

        // 使用FragmentManager替换当前活动中的Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, SeekFragment.newInstance(info, lat, lng))  // 替换Fragment内容
                .commit();  // 提交事务
    }


    @Override
    public int getContentLayoutId() {
        return (R.layout.activity_search_detail);  // 设置当前活动的布局资源ID
    }
}
