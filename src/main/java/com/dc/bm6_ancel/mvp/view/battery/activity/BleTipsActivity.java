/*
 * Bluetooth usage tips screen: a five-page image banner with a title and text under it that follow
 * the selected page. It also has a location hint that is visible only while location is off and no
 * device is connected. initView builds the banner and registers for EventBus. onResume and two
 * event types re-evaluate the location hint. onDestroy closes any open dialog and unregisters. The
 * clickable views open feedback, a help web page, or a dialog that leads to the system location
 * settings.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager2.widget.ViewPager2;

import ble.ota.BleManager;

import base.ConnectMode;

import dialog.ConfirmDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.dc.bm6_ancel.mvp.base.BaseActivity;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.TipsBean;
import com.dc.bm6_ancel.mvp.view.setting.activity.FeedBackActivity;
import com.dc.bm6_ancel.mvp.view.web.WebActivity;
import com.dc.bm6_ancel.R;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.BatteryUtils;

/**
 * 蓝牙使用提示界面
 */
public class BleTipsActivity extends BaseActivity {
    /**
     * Pager showing the tip images. Its page index also selects the title and text below it.
     */
    @BindView(2131296373)
    public BannerViewPager<TipsBean> viewPager;
    /**
     * Location hint row. It is shown only when location is off and no BLE connection exists.
     */
    @BindView(2131296750)
    public LinearLayoutCompat locationLl;
    /**
     * Last dialog opened from the location hint. It is kept so onDestroy can dismiss it if it is
     * still showing.
     */
    public ConfirmDialog tipsDialog;
    @BindView(2131297146)
    public TextView tips_title;
    @BindView(2131297145)
    public TextView tips_text;

    @Override
    public int getContentLayoutId() {
        return 2131492896;
    }

    @Override
    public void initView() {
        //标题
        setTitleText(getString(2131820629) + " ?");
        // The titles and texts arrays are indexed by banner position 0 to 4, so each must hold at
        // least as many entries as the list has pages.
        final String[] titles = getResources().getStringArray(2130903046);
        // Page 0 is shown first, so its text is set before any page callback fires.
        tips_title.setText(titles[0]);

        final String[] texts = getResources().getStringArray(2130903045);
        tips_text.setText(texts[0]);

        // One TipsBean per page, each wrapping the image resource that bindData places in the
        // page's image view.
        List<TipsBean> list = new ArrayList<>();
        list.add(new TipsBean(2131623962));
        list.add(new TipsBean(2131623963));
        list.add(new TipsBean(2131623964));
        list.add(new TipsBean(2131623965));
        list.add(new TipsBean(2131623966));
        // The banner follows the activity lifecycle. create(list) supplies the pages after the adapter,
        // spacing and page callback are set.
        viewPager
                .setLifecycleRegistry(getLifecycle())
                .setAdapter(new BaseBannerAdapter<TipsBean>() {
                    @Override
                    public void bindData(BaseViewHolder<TipsBean> holder, TipsBean data, int position, int pageSize) {
                        ImageView iv = holder.findViewById(R.id.image);
                        iv.setImageResource(data.getId());
                    }

                    @Override
                    public int getLayoutId(int viewType) {
                        return 2131492927;
                    }
                })
                .setPageMargin(ConvertUtils.dp2px(8))
                .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // For example, swiping to the third page sets titles[2] and texts[2].
                        tips_title.setText(titles[position]);
                        tips_text.setText(texts[position]);
                    }
                })
                .create(list);

        // Registration happens after the views are set up, so events delivered on the main thread
        // find them ready.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog left showing would hold the destroyed activity's window, so it is closed first.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        // Matches the register call in initView; without it the bus would keep delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        switch (event.type) {
            case Events.MSG_BLE_CONNECT_STATUS:
                // A status value of 100 is treated as connected. Any connection hides the location
                // hint outright.
                boolean connect = (int) event.data == 100;
                if (connect) locationLl.setVisibility(View.GONE);
                else
                    locationLl.setVisibility(BatteryUtils.isLocationEnabled(this) || BleManager.getInstance().getConnectedCount() > 0 ? View.GONE : View.VISIBLE);
                break;
            case Events.LOCATION_GPS:
                // Location state changed: the same rule as onResume is applied again.
                locationLl.setVisibility(BleManager.getInstance().getConnectedCount() > 0 || BatteryUtils.isLocationEnabled(this) ? View.GONE : View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so the hint disappears after the user comes back from
        // enabling location in system settings.
        locationLl.setVisibility(BleManager.getInstance().getConnectedCount() > 0 || BatteryUtils.isLocationEnabled(this) ? View.GONE : View.VISIBLE);
    }

    @OnClick({2131296943, 2131296605, 2131296749})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case 2131296605:
                // Opens the feedback screen.
                ActivityUtils.startActivity(FeedBackActivity.class);
                break;
            case 2131296943:
                // Opens the help page in WebActivity, with the URL built from the base URL plus a
                // path string.
                WebActivity.start(this, getString(2131820698), ConnectMode.baseUrl + getString(2131820828));
                break;
            case 2131296749:
                // A new dialog is created on each tap and replaces the reference, so onDestroy
                // only sees the latest one. Its texts are set after show().
                tipsDialog = new ConfirmDialog(this);
                tipsDialog.show();
                tipsDialog.setTitleText(getString(2131820989));
                tipsDialog.setMessage(getString(2131820694));
                tipsDialog.setConfirmText(getString(2131820834));
                tipsDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm sends the user to the system location settings; onResume then
                        // updates the hint when they return.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }

    }
}
