/*
 * Links TempFragment to its layout. The constructor looks up R.id.chart_view in the source view
 * and assigns it to target.chartView, and fails if the view is absent or is not a ChartView.
 * unbind nulls that field and throws if called a second time.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag.history;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.util.chart.ChartView;

public class TempFragment_ViewBinding implements Unbinder {
  public TempFragment target;

  @UiThread
  public TempFragment_ViewBinding(TempFragment target, View source) {
    this.target = target;

    target.chartView = Utils.findRequiredViewAsType(source, R.id.chart_view, "field 'chartView'", ChartView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TempFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chartView = null;
  }
}
