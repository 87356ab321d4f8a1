/*
 * The constructor looks up the title bar views in source, assigns them to the target's fields and
 * routes back-arrow clicks to onTitleBackClicked. unbind nulls those fields and removes the click
 * listener, and can run only once per binding.
 */
package com.dc.bm6_ancel.mvp.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;

/**
 * Binds BaseActivity's title bar. Screens without a binding class of their own get this one, and
 * every screen binding calls it first through super(target, source).
 */
public class BaseActivity_ViewBinding implements Unbinder {
    public BaseActivity target;

    public View titleBackView;

    @UiThread
    public BaseActivity_ViewBinding(BaseActivity target) {
        // The decor view spans the whole window, so the lookups search the activity's entire
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this.target = target;

        target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        // The description text ends up in the exception ButterKnife throws when the id is missing
        // from the layout.
        View view = Utils.findRequiredView(source, R.id.title_back, "field 'titleBack' and method 'onTitleBackClicked'");
        target.titleBack = Utils.castView(view, R.id.title_back, "field 'titleBack'", ImageView.class);
        // Kept so that unbind can remove the click listener afterwards.
        titleBackView = view;
        // Debouncing drops a click that arrives right after another one, so a double tap calls
        // onTitleBackClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTitleBackClicked();
            }
        });
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        target.rightText = Utils.findRequiredViewAsType(source, R.id.title_right_text, "field 'rightText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseActivity target = this.target;
        // A second unbind throws; BaseActivity sets its unbinder to null after unbinding, so it
        // calls this only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.titleBack = null;
        target.titleText = null;
        target.rightText = null;

        titleBackView.setOnClickListener(null);
        titleBackView = null;
    }
}
