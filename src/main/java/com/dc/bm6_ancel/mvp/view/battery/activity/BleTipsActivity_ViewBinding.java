/*
 * Connects BleTipsActivity's banner, location row and tip text views from the layout and sends
 * taps on three views to onViewClicked. The constructor fills the activity's fields and keeps the
 * click views. unbind, which may run only once, clears the fields, detaches the listeners and then
 * lets the parent release its own bindings.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.mvp.base.BaseActivity_ViewBinding;
import com.zhpan.bannerview.BannerViewPager;

public class BleTipsActivity_ViewBinding extends BaseActivity_ViewBinding {
    public BleTipsActivity target;

    /**
     * None of the three click-only views has a field in the activity, so they are kept here for
     * unbind.
     */
    public View firstClickView;
    public View secondClickView;
    public View thirdClickView;

    @UiThread
    public BleTipsActivity_ViewBinding(BleTipsActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup checks that the view exists and has the expected type. A layout without that
        // id fails right here, before any field is used.
        target.viewPager = Utils.findRequiredViewAsType(source, 2131296373, "field 'viewPager'", BannerViewPager.class);
        target.locationLl = Utils.findRequiredViewAsType(source, 2131296750, "field 'locationLl'", LinearLayoutCompat.class);
        target.tips_title = Utils.findRequiredViewAsType(source, 2131297146, "field 'tips_title'", TextView.class);
        target.tips_text = Utils.findRequiredViewAsType(source, 2131297145, "field 'tips_text'", TextView.class);
        View view = Utils.findRequiredView(source, 2131296943, "method 'onViewClicked'");
        firstClickView = view;

        // The debounced listener calls the same onViewClicked used by the other two views; that
        // method tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, 2131296605, "method 'onViewClicked'");
        secondClickView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, 2131296749, "method 'onViewClicked'");
        thirdClickView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        BleTipsActivity target = this.target;
        // Guards against a second unbind, since the click views below would already be null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.viewPager = null;
        target.locationLl = null;
        target.tips_title = null;
        target.tips_text = null;

        // Removing the listeners lets the anonymous listeners, and through them the activity, be
        // collected.
        this.firstClickView.setOnClickListener(null);
        this.firstClickView = null;
        this.secondClickView.setOnClickListener(null);
        this.secondClickView = null;
        this.thirdClickView.setOnClickListener(null);
        this.thirdClickView = null;

        // The base class cleanup runs after the fields of this class are cleared.
        super.unbind();
    }
}
