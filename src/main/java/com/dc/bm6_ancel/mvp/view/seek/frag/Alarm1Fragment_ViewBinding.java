/*
 * Binds Alarm1Fragment's recycler field to the layout view with id recycler, and clears that
 * reference on unbind.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;

/**
 * Alarm1Fragment的视图绑定类
 * 用于自动化地绑定Alarm1Fragment与其对应视图的引用
 */
public class Alarm1Fragment_ViewBinding implements Unbinder {
    public Alarm1Fragment target;

    @UiThread
    public Alarm1Fragment_ViewBinding(Alarm1Fragment target, View source) {
        this.target = target;

        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        Alarm1Fragment target = this.target;
        // target is cleared on the first unbind, so a second call throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recycler = null;
    }
}
