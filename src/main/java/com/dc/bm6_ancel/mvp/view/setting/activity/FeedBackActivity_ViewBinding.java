/*
 * Connects FeedBackActivity to its layout: the constructor finds each view by resource id, stores
 * it in the activity's fields, and gives each clickable view a listener that calls the activity's
 * single onViewClicked handler, which tells the sources apart by view id. The View fields keep the
 * clickable views so unbind can detach their listeners. The constructor must run before the
 * activity reads its bound fields, and unbind may run only once; a second call throws.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity_ViewBinding;

public class FeedBackActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Activity being bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  public FeedBackActivity target;

  /**
   * rb1View to rb4View hold the same objects as target.rb_1 to rb_4; they are kept here only so
   * unbind can remove the listeners.
   */
  public View rb1View;

  public View rb2View;

  public View rb3View;

  public View rb4View;

  public View submitView;

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // If the layout lacks rb_1, findRequiredView fails with an exception quoting this description,
    // so a missing id shows up at bind time instead of as a later null.
    view = Utils.findRequiredView(source, R.id.rb_1, "field 'rb_1' and method 'onViewClicked'");
    target.rb_1 = Utils.castView(view, R.id.rb_1, "field 'rb_1'", RadioButton.class);
    rb1View = view;
    // The debouncing listener drops a repeat click that arrives before the previous one is
    // handled, so a double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_2, "field 'rb_2' and method 'onViewClicked'");
    target.rb_2 = Utils.castView(view, R.id.rb_2, "field 'rb_2'", RadioButton.class);
    rb2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_3, "field 'rb_3' and method 'onViewClicked'");
    target.rb_3 = Utils.castView(view, R.id.rb_3, "field 'rb_3'", RadioButton.class);
    rb3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_4, "field 'rb_4' and method 'onViewClicked'");
    target.rb_4 = Utils.castView(view, R.id.rb_4, "field 'rb_4'", RadioButton.class);
    rb4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These three views are only stored on the activity. They get no listener, so no View field is
    // kept for them.
    target.et_feedback_content = Utils.findRequiredViewAsType(source, R.id.et_feedback_content, "field 'et_feedback_content'", EditText.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.et_email = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'et_email'", EditText.class);
    // The submit button has no activity field. submitView is the only reference kept, and unbind
    // uses it to clear the listener.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    FeedBackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before anything else makes any later unbind fail at the check above.
    this.target = null;

    target.rb_1 = null;
    target.rb_2 = null;
    target.rb_3 = null;
    target.rb_4 = null;
    target.et_feedback_content = null;
    target.recycler = null;
    target.et_email = null;

    // Each listener captures target, so removing the listeners stops the views from keeping the
    // activity reachable.
    rb1View.setOnClickListener(null);
    rb1View = null;
    rb2View.setOnClickListener(null);
    rb2View = null;
    rb3View.setOnClickListener(null);
    rb3View = null;
    rb4View.setOnClickListener(null);
    rb4View = null;
    submitView.setOnClickListener(null);
    submitView = null;

    super.unbind();
  }
}
