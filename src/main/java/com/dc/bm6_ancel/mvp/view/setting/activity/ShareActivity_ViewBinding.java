/*
 * Binds ShareActivity's date label, export button and device list from the layout, and routes
 * clicks on the two text views to onViewClicked. unbind clears the fields and listeners once and
 * throws if called again.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity_ViewBinding;

public class ShareActivity_ViewBinding extends BaseActivity_ViewBinding {
  public ShareActivity target;

  public View dateView;

  public View exportView;

  @UiThread
  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.date, "field 'date' and method 'onViewClicked'");
    target.date = Utils.castView(view, R.id.date, "field 'date'", TextView.class);
    dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Export is bound as both a field and a click source, so the activity can enable or disable it
    // and still receive its clicks.
    view = Utils.findRequiredView(source, R.id.export, "field 'export' and method 'onViewClicked'");
    target.export = Utils.castView(view, R.id.export, "field 'export'", TextView.class);
    exportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The list only needs a field, because row taps go through the adapter's own listener.
    target.deviceRv = Utils.findRequiredViewAsType(source, R.id.device_rv, "field 'deviceRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind fail at the check above.
    this.target = null;

    target.date = null;
    target.export = null;
    target.deviceRv = null;

    // The listeners hold target, so removing them lets the activity be released.
    dateView.setOnClickListener(null);
    dateView = null;
    exportView.setOnClickListener(null);
    exportView = null;

    super.unbind();
  }
}
