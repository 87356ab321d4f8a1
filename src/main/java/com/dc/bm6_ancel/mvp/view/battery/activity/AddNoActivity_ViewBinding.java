/*
 * Connects AddNoActivity's fields to views in the given layout and sends clicks from three views
 * to its onViewClicked. The constructor looks up each view by id, writes it into the activity's
 * fields and keeps the clickable views, so unbind can later detach their listeners and clear every
 * reference. Construction must come after the layout exists, and unbind may run only once.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.mvp.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class AddNoActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Held until unbind so a second unbind can be detected; null after unbinding.
     */
    public AddNoActivity target;

    /**
     * The clickable views are kept here because the activity's fields cannot reach the two views
     * that are bound only for clicks.
     */
    public View refreshIvView;
    public View firstClickView;
    public View secondClickView;

    @UiThread
    public AddNoActivity_ViewBinding(AddNoActivity target, View source) {
        super(target, source);

        this.target = target;

        target.inputSerialNumber = Utils.findRequiredViewAsType(source, 2131296688, "field 'inputSerialNumber'", EditText.class);
        target.equipRv = Utils.findRequiredViewAsType(source, 2131296596, "field 'equipRv'", RecyclerView.class);
        // This one view serves both as a field and as a click source, so it is looked up once and
        // then cast. The cast checks that it is an ImageView.
        View view = Utils.findRequiredView(source, 2131296972, "field 'refreshIv' and method 'onViewClicked'");
        target.refreshIv = Utils.castView(view, 2131296972, "field 'refreshIv'", ImageView.class);
        refreshIvView = view;
        // The debouncing listener drops repeated taps that arrive before the first one is handled,
        // so onViewClicked does not run twice for one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.refresh = Utils.findRequiredViewAsType(source, 2131296971, "field 'refresh'", SmartRefreshLayout.class);
        view = Utils.findRequiredView(source, 2131296345, "method 'onViewClicked'");
        firstClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, 2131296851, "method 'onViewClicked'");
        secondClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        AddNoActivity target = this.target;
        // A second unbind fails loudly instead of dereferencing the already cleared click views
        // below.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.inputSerialNumber = null;
        target.equipRv = null;
        target.refreshIv = null;
        target.refresh = null;

        // Detaching the listeners drops the anonymous classes that hold the activity, so the views
        // no longer keep it reachable.
        this.refreshIvView.setOnClickListener(null);
        this.refreshIvView = null;
        this.firstClickView.setOnClickListener(null);
        this.firstClickView = null;
        this.secondClickView.setOnClickListener(null);
        this.secondClickView = null;

        // The parent's bindings are released last, after this class has cleared its own.
        super.unbind();
    }
}
