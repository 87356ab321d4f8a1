/*
 * Binds a SuperSeekFragment's map container, lock icon and location row from an inflated layout,
 * and sends clicks on the lock icon and location button to the fragment's onViewClicked. Each
 * required lookup fails if its id is missing from the layout. unbind undoes all of this once,
 * leaving the fragment's view fields null.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;

public class SuperSeekFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a second unbind call is detected and rejected.
   */
  public SuperSeekFragment target;

  public View lockStatusView;

  public View locationButton;

  @UiThread
  public SuperSeekFragment_ViewBinding(final SuperSeekFragment target, View source) {
    this.target = target;

    target.mapFL = Utils.findRequiredViewAsType(source, R.id.mapFL, "field 'mapFL'", FrameLayout.class);
    View view;
    // The lock icon is both a field and a click source, so one lookup is cast into the field and
    // also kept here to detach its listener later.
    view = Utils.findRequiredView(source, R.id.lock_status, "field 'lockStatus' and method 'onViewClicked'");
    target.lockStatus = Utils.castView(view, R.id.lock_status, "field 'lockStatus'", ImageView.class);
    lockStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.locationLl = Utils.findRequiredViewAsType(source, R.id.location_ll, "field 'locationLl'", LinearLayoutCompat.class);
    view = Utils.findRequiredView(source, R.id.location_imb, "method 'onViewClicked'");
    locationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SuperSeekFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapFL = null;
    target.lockStatus = null;
    target.locationLl = null;

    // Each listener is removed before its reference is dropped, so no view keeps an anonymous
    // listener pointing back at the fragment.
    lockStatusView.setOnClickListener(null);
    lockStatusView = null;
    locationButton.setOnClickListener(null);
    locationButton = null;
  }
}
