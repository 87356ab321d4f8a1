/*
 * init builds one UpgradeLayout per stored battery, keyed by key(mac), and asks the presenter for
 * each battery's firmware info. The answer comes back through onUpgradeInfo and is shown only if
 * that battery is not mid-upgrade. Bluetooth events from EventBus refresh a panel's connection
 * state or, after an upgrade message, its installed version, followed by a fresh version request.
 * The upgrading set is filled and emptied by each panel's own listener and blocks back while it is
 * non-empty. onDestroy cancels every panel's upgrade.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import ble.ota.BleManager;

import com.blankj.utilcode.util.ToastUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.MvpActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.UpgradeBean;
import com.dc.bm6_ancel.mvp.model.VersionBean;
import com.dc.bm6_ancel.util.upgrade.UpgradeLayout;

import app.trip.BatteryRepository;

import contract.UpgradeView;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import store.VersionStore;

import upgrade.UpgradePresenter;

/**
 * Firmware upgrade of several batteries: one UpgradeLayout per stored battery, showing its version,
 * its connection and a newer firmware when the server has one. The battery "mac", when given, is
 * scrolled into view. The screen stays open while any battery is being upgraded.
 */
public class UpgradeActivity extends MvpActivity<UpgradePresenter> implements UpgradeView {
    /**
     * Upper-case mac → its panel.
     */
    public final Map<String, UpgradeLayout> layouts = new LinkedHashMap<>();
    /**
     * Upper-case macs whose panel reported an upgrade start and no status change since.
     */
    public final Set<String> upgrading = new HashSet<>();

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_upgrade;
    }

    @Override
    public UpgradePresenter createPresenter() {
        return new UpgradePresenter(this);
    }

    @Override
    public void init() {
        setTitleText(getString(R.string.firmware_upgrade));
        LinearLayout list = findViewById(R.id.upgrade_list);
        List<BatteryInfo> batteries = BatteryRepository.getInstance().getBatteryList();
        findViewById(R.id.upgrade_empty).setVisibility(batteries.isEmpty() ? View.VISIBLE : View.GONE);
        for (int i = 0; i < batteries.size(); i++) {
            String mac = batteries.get(i).getMac();
            UpgradeLayout layout = new UpgradeLayout(this);
            // The slot label cycles through 0..3, so the fifth battery (i = 4) gets the same label
            // as the first.
            layout.showSlotLabel(i % 4, batteries.get(i).getDeviceName());
            VersionBean version = VersionStore.getInstance().getVersion(mac);
            // With no stored version, the panel shows 0.
            layout.setLastVersion(version == null ? 0 : version.getVersion());
            layout.setDeviceBlueStatus(BleManager.getInstance().getConnection(mac));
            layout.setOnUpgradeProgressListener(new UpgradeLayout.UpgradeListener() {
                @Override
                public void onStatusChanged(String reportedMac) {
                    // reportedMac is ignored and the mac captured from this loop pass is used
                    // instead, so each panel only adds or removes its own battery; any status
                    // change ends its upgrading state.
                    upgrading.remove(key(mac));
                }

                @Override
                public void onUpgradeStarted(String reportedMac) {
                    upgrading.add(key(mac));
                }
            });
            list.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Two batteries whose macs differ only in case share one key, so the later panel
            // replaces the earlier one in the map, although both stay in the list.
            layouts.put(key(mac), layout);
            presenter.requestVersion(mac);
        }

        String mac = getIntent().getStringExtra("mac");
        UpgradeLayout shown = mac == null ? null : layouts.get(key(mac));
        if (shown != null) {
            NestedScrollView scroll = findViewById(R.id.upgrade_scroll);
            // Posted so it runs after layout, when shown.getTop() holds the panel's real offset
            // instead of 0.
            scroll.post(() -> scroll.smoothScrollTo(0, shown.getTop()));
        }
        // Registering last means events sent while the panels were being built are not received.
        EventBus.getDefault().register(this);
    }

    public static String key(String mac) {
        // A null mac becomes an empty key so lookups do not throw, and Locale.ROOT keeps the
        // upper-casing the same under any device locale.
        return mac == null ? "" : mac.toUpperCase(Locale.ROOT);
    }

    @Override
    public void onUpgradeInfo(String mac, UpgradeBean bean) {
        UpgradeLayout layout = layouts.get(key(mac));
        // A server answer that arrives during that battery's upgrade is dropped rather than
        // replacing the panel's state.
        if (layout != null && !upgrading.contains(key(mac))) {
            layout.setNewVersion(bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        UpgradeLayout layout = layouts.get(key(event.mac));
        if (layout == null) {
            return;
        }
        switch (event.type) {
            case Events.MSG_BLE_CONNECT_STATUS:
                layout.setDeviceBlueStatus(BleManager.getInstance().getConnection(event.mac));
                break;
            case Events.MSG_BLE_UPGRADE:
                // During an upgrade the message is ignored; otherwise event.data has to be a
                // VersionBean, whose version is shown before the server is asked again.
                if (upgrading.contains(key(event.mac))) {
                    return;
                }
                layout.setLastVersion(((VersionBean) event.data).getVersion());
                presenter.requestVersion(event.mac);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!upgrading.isEmpty()) {
            ToastUtils.showShort(R.string.upgrading_please_wait);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops onMsgEvent from touching the panels, which are then told to cancel
        // any upgrade in progress.
        EventBus.getDefault().unregister(this);
        for (UpgradeLayout layout : layouts.values()) {
            layout.cancelUpgrade();
        }
    }
}
