/*
 * Fills SuperTripFragment's five annotated view fields by looking each one up by id in the given
 * root view, and sets them back to null on unbind.
 */
package com.dc.bm6_ancel.mvp.view.trip.frag;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SuperTripFragment_ViewBinding implements Unbinder {
  public SuperTripFragment target;

  @UiThread
  public SuperTripFragment_ViewBinding(SuperTripFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id has no view or the view has another type. The quoted
    // field name is used in that error message.
    target.recycler = Utils.findRequiredViewAsType(source, 2131296969, "field 'recycler'", RecyclerView.class);
    target.tripMileage = Utils.findRequiredViewAsType(source, 2131297173, "field 'tripMileage'", TextView.class);
    target.tripFee = Utils.findRequiredViewAsType(source, 2131297170, "field 'tripFee'", TextView.class);
    target.tripHeader = Utils.findRequiredViewAsType(source, 2131297171, "field 'tripHeader'", LinearLayout.class);
    target.refresh = Utils.findRequiredViewAsType(source, 2131296971, "field 'refresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuperTripFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops the reference to the fragment before the fragment's fields are cleared.
    this.target = null;

    target.recycler = null;
    target.tripMileage = null;
    target.tripFee = null;
    target.tripHeader = null;
    target.refresh = null;
  }
}
