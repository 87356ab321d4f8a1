/*
 * Binds AboutActivity's version and sign-out text views and sends clicks from seven views to its
 * onViewClicked, after the parent binding has bound its own views. Each required lookup fails if
 * the layout lacks that id. unbind works in reverse: it clears this class's fields and listeners
 * first and calls the parent unbind last. A second call throws, because the target is already
 * null.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity_ViewBinding;

/**
 * 关于页面的视图绑定
 */
public class AboutActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null only between construction and unbind; its null value marks the bindings as already
   * cleared.
   */
  public AboutActivity target8;

  public View exitAccountView;

  public View privacyView;

  public View termsView;

  public View webView;

  public View feedbackView;

  public View actionView;

  public View debugView;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    // The parent binding runs first on the same target and source, so the base views are bound
    // before this screen's own.
    super(target, source);
    this.target8 = target;

    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    View view;
    // exit_account is both a field and a click source, so one lookup is cast into the field and
    // also kept here to detach its listener later.
    view = Utils.findRequiredView(source, R.id.exit_account, "field 'exitAccount' and method 'onViewClicked'");
    target.exitAccount = Utils.castView(view, R.id.exit_account, "field 'exitAccount'", TextView.class);
    exitAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The remaining views have no field in AboutActivity; they are kept here only so unbind can
    // detach their listeners.
    view = Utils.findRequiredView(source, R.id.privacy, "method 'onViewClicked'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.terms, "method 'onViewClicked'");
    termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.web, "method 'onViewClicked'");
    webView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onViewClicked'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.crash, "method 'onViewClicked'");
    actionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_icon, "method 'onViewClicked'");
    debugView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target8;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target8 = null;

    target.version = null;
    target.exitAccount = null;

    // Each listener is cleared before its reference is dropped, so no view keeps a listener
    // pointing back at the activity.
    exitAccountView.setOnClickListener(null);
    exitAccountView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    termsView.setOnClickListener(null);
    termsView = null;
    webView.setOnClickListener(null);
    webView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    actionView.setOnClickListener(null);
    actionView = null;
    debugView.setOnClickListener(null);
    debugView = null;

    // The parent bindings are cleared after this class's own, the reverse of the construction
    // order.
    super.unbind();
  }
}
