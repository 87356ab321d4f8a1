/*
 * Binds TripLogActivity's sixteen radio buttons from the layout: two for units and fourteen for
 * currencies. Each one is stored in the activity and given a listener that calls onViewClicked.
 * The matching View fields exist only so unbind can detach those listeners. unbind runs once,
 * clears every activity field and listener, and then releases the base binding; a second call
 * throws.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity_ViewBinding;

public class TripLogActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Bound activity. unbind nulls it, and that null is how a repeated unbind is detected.
   */
  public TripLogActivity target;

  /**
   * Each of these View fields holds the same object as the matching activity field, kept for
   * listener removal.
   */
  public View imperialView;

  public View metricView;

  public View recordDollarView;

  public View recordRenminbiView;

  public View recordCanadaView;

  public View recordAudView;

  public View recordPoundView;

  public View recordOuView;

  public View recordJapanView;

  public View recordVndView;

  public View recordRubView;

  public View recordHKView;

  public View recordPlnView;

  public View recordKrwView;

  public View recordMyrView;

  public View recordNzdView;

  @UiThread
  public TripLogActivity_ViewBinding(TripLogActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Imperial button. Its click reaches onViewClicked, which stores unit 0.
    view = Utils.findRequiredView(source, R.id.imperial, "field 'imperial' and method 'onViewClicked'");
    target.imperial = Utils.castView(view, R.id.imperial, "field 'imperial'", RadioButton.class);
    imperialView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one is
    // handled, so a quick double tap writes the setting and posts the event once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Metric button. Its click stores unit 1.
    view = Utils.findRequiredView(source, R.id.metric, "field 'metric' and method 'onViewClicked'");
    target.metric = Utils.castView(view, R.id.metric, "field 'metric'", RadioButton.class);
    metricView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // recordDollar. Its click stores money 0, which is also the value used when nothing is saved.
    view = Utils.findRequiredView(source, R.id.record_dollar, "field 'recordDollar' and method 'onViewClicked'");
    target.recordDollar = Utils.castView(view, R.id.record_dollar, "field 'recordDollar'", RadioButton.class);
    recordDollarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // recordRenminbi. Its click stores money 1.
    view = Utils.findRequiredView(source, R.id.record_renminbi, "field 'recordRenminbi' and method 'onViewClicked'");
    target.recordRenminbi = Utils.castView(view, R.id.record_renminbi, "field 'recordRenminbi'", RadioButton.class);
    recordRenminbiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // recordCanada. Its click stores money 2.
    view = Utils.findRequiredView(source, R.id.record_canada, "field 'recordCanada' and method 'onViewClicked'");
    target.recordCanada = Utils.castView(view, R.id.record_canada, "field 'recordCanada'", RadioButton.class);
    recordCanadaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // recordAud. Its click stores money 3.
    view = Utils.findRequiredView(source, R.id.record_aud, "field 'recordAud' and method 'onViewClicked'");
    target.recordAud = Utils.castView(view, R.id.record_aud, "field 'recordAud'", RadioButton.class);
    recordAudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // recordPound. Its click stores money 4.
    view = Utils.findRequiredView(source, R.id.record_pound, "field 'recordPound' and method 'onViewClicked'");
    target.recordPound = Utils.castView(view, R.id.record_pound, "field 'recordPound'", RadioButton.class);
    recordPoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // recordOu. Its click stores money 5.
    view = Utils.findRequiredView(source, R.id.record_ou, "field 'recordOu' and method 'onViewClicked'");
    target.recordOu = Utils.castView(view, R.id.record_ou, "field 'recordOu'", RadioButton.class);
    recordOuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // recordJapan. Its click stores money 6.
    view = Utils.findRequiredView(source, R.id.record_japan, "field 'recordJapan' and method 'onViewClicked'");
    target.recordJapan = Utils.castView(view, R.id.record_japan, "field 'recordJapan'", RadioButton.class);
    recordJapanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // recordVnd. Its click stores money 7.
    view = Utils.findRequiredView(source, R.id.record_vnd, "field 'recordVnd' and method 'onViewClicked'");
    target.recordVnd = Utils.castView(view, R.id.record_vnd, "field 'recordVnd'", RadioButton.class);
    recordVndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // recordRub. Its click stores money 8.
    view = Utils.findRequiredView(source, R.id.record_rub, "field 'recordRub' and method 'onViewClicked'");
    target.recordRub = Utils.castView(view, R.id.record_rub, "field 'recordRub'", RadioButton.class);
    recordRubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // recordHK. Its click stores money 9.
    view = Utils.findRequiredView(source, R.id.record_HK, "field 'recordHK' and method 'onViewClicked'");
    target.recordHK = Utils.castView(view, R.id.record_HK, "field 'recordHK'", RadioButton.class);
    recordHKView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // record_pln. Its click stores money 10. The description string names the activity field,
    // which differs from the View field name used here.
    view = Utils.findRequiredView(source, R.id.record_pln, "field 'record_pln' and method 'onViewClicked'");
    target.record_pln = Utils.castView(view, R.id.record_pln, "field 'record_pln'", RadioButton.class);
    recordPlnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // record_krw. Its click stores money 11.
    view = Utils.findRequiredView(source, R.id.record_krw, "field 'record_krw' and method 'onViewClicked'");
    target.record_krw = Utils.castView(view, R.id.record_krw, "field 'record_krw'", RadioButton.class);
    recordKrwView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // record_myr. Its click stores money 12.
    view = Utils.findRequiredView(source, R.id.record_myr, "field 'record_myr' and method 'onViewClicked'");
    target.record_myr = Utils.castView(view, R.id.record_myr, "field 'record_myr'", RadioButton.class);
    recordMyrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // record_nzd, the last currency. Its click stores money 13.
    view = Utils.findRequiredView(source, R.id.record_nzd, "field 'record_nzd' and method 'onViewClicked'");
    target.record_nzd = Utils.castView(view, R.id.record_nzd, "field 'record_nzd'", RadioButton.class);
    recordNzdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    TripLogActivity target = this.target;
    // A second unbind lands here, because the line below has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields means any later use of them after unbind gets null rather
    // than a detached view.
    target.imperial = null;
    target.metric = null;
    target.recordDollar = null;
    target.recordRenminbi = null;
    target.recordCanada = null;
    target.recordAud = null;
    target.recordPound = null;
    target.recordOu = null;
    target.recordJapan = null;
    target.recordVnd = null;
    target.recordRub = null;
    target.recordHK = null;
    target.record_pln = null;
    target.record_krw = null;
    target.record_myr = null;
    target.record_nzd = null;

    // Every listener captures target, so all sixteen are removed before the View references are
    // dropped.
    imperialView.setOnClickListener(null);
    imperialView = null;
    metricView.setOnClickListener(null);
    metricView = null;
    recordDollarView.setOnClickListener(null);
    recordDollarView = null;
    recordRenminbiView.setOnClickListener(null);
    recordRenminbiView = null;
    recordCanadaView.setOnClickListener(null);
    recordCanadaView = null;
    recordAudView.setOnClickListener(null);
    recordAudView = null;
    recordPoundView.setOnClickListener(null);
    recordPoundView = null;
    recordOuView.setOnClickListener(null);
    recordOuView = null;
    recordJapanView.setOnClickListener(null);
    recordJapanView = null;
    recordVndView.setOnClickListener(null);
    recordVndView = null;
    recordRubView.setOnClickListener(null);
    recordRubView = null;
    recordHKView.setOnClickListener(null);
    recordHKView = null;
    recordPlnView.setOnClickListener(null);
    recordPlnView = null;
    recordKrwView.setOnClickListener(null);
    recordKrwView = null;
    recordMyrView.setOnClickListener(null);
    recordMyrView = null;
    recordNzdView.setOnClickListener(null);
    recordNzdView = null;

    // The base binding is released only after this class has cleared its own views.
    super.unbind();
  }
}
