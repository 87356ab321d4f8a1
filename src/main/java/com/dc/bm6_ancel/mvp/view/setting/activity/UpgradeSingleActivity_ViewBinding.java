/*
 * Binds the upgrade screen's views into the activity's public fields by looking each id up in the
 * source view, and sends clicks on the progress bar and the check-upgrade view to onViewClicked
 * through debouncing listeners. unbind reverses this: it clears the fields, detaches both
 * listeners and lets the base class release its own bindings.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity_ViewBinding;

public class UpgradeSingleActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Cleared by unbind; while it is null the bindings count as released.
     */
    public UpgradeSingleActivity target;

    /**
     * Kept so unbind can detach the listeners from these two views.
     */
    public View progressBarView;
    public View checkUpgradeView;

    @UiThread
    public UpgradeSingleActivity_ViewBinding(UpgradeSingleActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has a
        // different type, so a layout change shows up at bind time.
        target.mLastVersion = Utils.findRequiredViewAsType(source, R.id.c_version_tv, "field 'mLastVersion'", TextView.class);
        target.mLastVersionTip = Utils.findRequiredViewAsType(source, R.id.c_version_tip_tv, "field 'mLastVersionTip'", TextView.class);
        target.mLastVersionLayout = Utils.findRequiredViewAsType(source, R.id.c_version_ll, "field 'mLastVersionLayout'", LinearLayoutCompat.class);
        target.mNewLastVersion = Utils.findRequiredViewAsType(source, R.id.n_version_tv, "field 'mNewLastVersion'", TextView.class);
        target.mNewVersion = Utils.findRequiredViewAsType(source, R.id.v, "field 'mNewVersion'", TextView.class);
        // Looked up once as a plain View, then cast, so one instance serves as both the field and
        // the click source.
        View view = Utils.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar' and method 'onViewClicked'");
        target.mProgressBar = Utils.castView(view, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        progressBarView = view;
        // The debouncing listener drops rapid repeat clicks, which adds to the isFastClick check
        // in onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mUpgrade = Utils.findRequiredViewAsType(source, R.id.upgrade, "field 'mUpgrade'", TextView.class);
        target.mUpgradeTip = Utils.findRequiredViewAsType(source, R.id.upgrade_tip, "field 'mUpgradeTip'", TextView.class);
        target.mHasNewVersionLayout = Utils.findRequiredViewAsType(source, R.id.ll_new_version, "field 'mHasNewVersionLayout'", LinearLayoutCompat.class);
        target.noDeviceLayout = Utils.findRequiredViewAsType(source, R.id.no_device_ll, "field 'noDeviceLayout'", LinearLayoutCompat.class);
        target.mDeviceFl = Utils.findRequiredViewAsType(source, R.id.content_fl, "field 'mDeviceFl'", FrameLayout.class);

        target.VNet = Utils.findRequiredViewAsType(source, R.id.radio_v_net, "field 'VNet'", RadioButton.class);
        target.V17 = Utils.findRequiredViewAsType(source, R.id.radio_v_17, "field 'V17'", RadioButton.class);
        target.V18 = Utils.findRequiredViewAsType(source, R.id.radio_v_18, "field 'V18'", RadioButton.class);
        target.firmwareVerLl = Utils.findRequiredViewAsType(source, R.id.firmware_ver_ll, "field 'firmwareVerLl'", LinearLayoutCompat.class);

        // This view is bound only for its click, with no field on the activity.
        checkUpgradeView = Utils.findRequiredView(source, 2131297211, "method 'onViewClicked'");
        checkUpgradeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        UpgradeSingleActivity target = this.target;
        // A second unbind throws instead of failing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLastVersion = null;
        target.mLastVersionTip = null;
        target.mLastVersionLayout = null;
        target.mNewLastVersion = null;
        target.mNewVersion = null;
        target.mProgressBar = null;
        target.mUpgrade = null;
        target.mUpgradeTip = null;
        target.mHasNewVersionLayout = null;
        target.noDeviceLayout = null;
        target.mDeviceFl = null;

        target.VNet = null;
        target.V17 = null;
        target.V18 = null;
        target.firmwareVerLl = null;

        // Removing the listeners drops their references to the activity.
        progressBarView.setOnClickListener(null);
        progressBarView = null;
        checkUpgradeView.setOnClickListener(null);
        checkUpgradeView = null;

        super.unbind();
    }
}
