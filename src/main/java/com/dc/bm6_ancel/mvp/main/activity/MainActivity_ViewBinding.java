/*
 * Wires MainActivity's layout to its fields and click handler with ButterKnife. The constructor
 * looks up each required view in the source root and stores it on the activity. It routes clicks
 * on the delete, add, close and go-login views to target.onViewClicked, and keeps its own
 * references to those four views so unbind can detach their listeners. unbind must run exactly
 * once after construction: it clears the activity's view fields, the listeners and the stored
 * views, then lets the base binding clear its own.
 */
package com.dc.bm6_ancel.mvp.main.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity_ViewBinding;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null by unbind; a null target marks the binding as already cleared.
   */
  public MainActivity target;

  /**
   * Kept only so unbind can remove the listener set in the constructor.
   */
  public View closeView;

  public View deleteView;

  public View goLoginView;

  public View addView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    super(target, source);

    this.target = target;
    View view;

    // findRequiredViewAsType throws IllegalStateException, quoting the description string, when
    // the id is absent from source or the view has another type.
    target.viewPager2 = Utils.findRequiredViewAsType(source, R.id.view_pager2, "field 'viewPager2'", ViewPager2.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'menuLayout'", LinearLayoutCompat.class);
    target.unLoginRl = Utils.findRequiredViewAsType(source, R.id.un_login_rl, "field 'unLoginRl'", RelativeLayout.class);
    // Looked up and cast in two steps because the same view gets both a field and a click
    // listener; the local view is reused for each such pair.
    view = Utils.findRequiredView(source, R.id.delete, "field 'delete' and method 'onViewClicked'");
    target.delete = Utils.castView(view, R.id.delete, "field 'delete'", TextView.class);
    deleteView = view;
    // DebouncingOnClickListener drops rapid repeat clicks; all four handlers call the same
    // onViewClicked, which gets the clicked view to tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.add, "field 'add' and method 'onViewClicked'");
    target.add = Utils.castView(view, R.id.add, "field 'add'", TextView.class);
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SmartRefreshLayout.class);
    // close and go_login (2131296640) only get a click handler, with no matching field on MainActivity.
    view = Utils.findRequiredView(source, R.id.close, "method 'onViewClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.go_login, "method 'onViewClicked'");
    goLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target null and throws, so callers must unbind once only.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so the state check above trips on any later call.
    this.target = null;

    target.viewPager2 = null;
    target.tabLayout = null;
    target.drawerLayout = null;
    target.menuLayout = null;
    target.unLoginRl = null;
    target.delete = null;
    target.recycler = null;
    target.add = null;
    target.refresh = null;

    // Removing the listeners drops the anonymous handlers, which hold the activity through the
    // captured target.
    deleteView.setOnClickListener(null);
    deleteView = null;
    addView.setOnClickListener(null);
    addView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    goLoginView.setOnClickListener(null);
    goLoginView = null;

    super.unbind();
  }
}
