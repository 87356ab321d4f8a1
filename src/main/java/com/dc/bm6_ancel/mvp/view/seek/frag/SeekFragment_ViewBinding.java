/*
 * Connects SeekFragment to the views of its layout and sends clicks on nine of them to the
 * fragment's single onViewClicked handler, which receives the clicked view so it can tell them
 * apart. The constructor looks up each view by id inside source, casts it to the type the fragment
 * field expects and fills that field. It also keeps every clickable view in a field of its own, so
 * that unbind can later detach the listeners. Call unbind at most once after construction, because
 * a second call throws IllegalStateException.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.dc.bm6_ancel.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Apart from target, each field holds one clickable view. These fields exist only so that unbind
 * can reach the same instances whose listeners the constructor installed.
 */
public class SeekFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null while the bindings are live. unbind sets it to null, and that null is how it
   * detects a repeated call.
   */
  public SeekFragment target;

  public View view2131296550;

  public View view2131296676;

  public View view2131297138;

  public View view2131296751;

  public View view2131296718;

  public View view2131297045;

  public View view2131296349;

  public View view2131296409;

  public View view2131297033;

  /**
   * The lookups are Butterknife's required variants, so a layout missing any of these ids makes
   * binding fail instead of leaving a field null.
   */
  @UiThread
  public SeekFragment_ViewBinding(final SeekFragment target, View source) {
    this.target = target;

    // Scratch variable reused for every view that needs a click listener. It is reassigned before
    // each new lookup.
    View view;
    target.deviceName = Utils.findRequiredViewAsType(source, 2131296551, "field 'deviceName'", TextView.class);
    target.deviceNo = Utils.findRequiredViewAsType(source, 2131296552, "field 'deviceNo'", TextView.class);
    target.bluetoothStatus = Utils.findRequiredViewAsType(source, 2131296385, "field 'bluetoothStatus'", ImageView.class);
    // Views that are both a field and a click target are found once as a plain View and then
    // type-checked by castView. This way the field and the listener refer to the same instance.
    view = Utils.findRequiredView(source, 2131296550, "field 'deviceLl' and method 'onViewClicked'");
    target.deviceLl = Utils.castView(view, 2131296550, "field 'deviceLl'", LinearLayoutCompat.class);
    view2131296550 = view;
    // The debouncing listener drops a click that follows too quickly after another, so one double
    // tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mapFL = Utils.findRequiredViewAsType(source, 2131296759, "field 'mapFL'", FrameLayout.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.mile = Utils.findRequiredViewAsType(source, 2131296791, "field 'mile'", TextView.class);
    view = Utils.findRequiredView(source, 2131296676, "field 'img' and method 'onViewClicked'");
    target.img = Utils.castView(view, 2131296676, "field 'img'", ImageView.class);
    view2131296676 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, 2131297138, "field 'timeRemain' and method 'onViewClicked'");
    target.timeRemain = Utils.castView(view, 2131297138, "field 'timeRemain'", TextView.class);
    view2131297138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.imgCard = Utils.findRequiredViewAsType(source, 2131296678, "field 'imgCard'", CardView.class);
    view = Utils.findRequiredView(source, 2131296751, "field 'lockStatus' and method 'onViewClicked'");
    target.lockStatus = Utils.castView(view, 2131296751, "field 'lockStatus'", ImageView.class);
    view2131296751 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.parkingFl = Utils.findRequiredViewAsType(source, 2131296886, "field 'parkingFl'", FrameLayout.class);
    target.parkingLlNo = Utils.findRequiredViewAsType(source, 2131296888, "field 'parkingLlNo'", LinearLayoutCompat.class);
    target.parkingLl = Utils.findRequiredViewAsType(source, 2131296887, "field 'parkingLl'", LinearLayoutCompat.class);
    target.bottomLl = Utils.findRequiredViewAsType(source, 2131296392, "field 'bottomLl'", LinearLayoutCompat.class);
    // From here on the views get only a click listener and no fragment field. The fragment reaches
    // them only through the View argument of onViewClicked.
    view = Utils.findRequiredView(source, 2131296718, "method 'onViewClicked'");
    view2131296718 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, 2131297045, "method 'onViewClicked'");
    view2131297045 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, 2131296349, "method 'onViewClicked'");
    view2131296349 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, 2131296409, "method 'onViewClicked'");
    view2131296409 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, 2131297033, "method 'onViewClicked'");
    view2131297033 = view;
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
    // The field is copied to a local and cleared before any other work. A second unbind therefore
    // finds null and throws before it touches the views again.
    SeekFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields lets it release the views while the fragment object itself
    // may live on.
    target.deviceName = null;
    target.deviceNo = null;
    target.bluetoothStatus = null;
    target.deviceLl = null;
    target.mapFL = null;
    target.time = null;
    target.mile = null;
    target.img = null;
    target.timeRemain = null;
    target.loading = null;
    target.imgCard = null;
    target.lockStatus = null;
    target.parkingFl = null;
    target.parkingLlNo = null;
    target.parkingLl = null;
    target.bottomLl = null;

    // Each anonymous listener captures target, so it is removed before the reference is dropped.
    // Without this, the views would keep a path back to the fragment.
    view2131296550.setOnClickListener(null);
    view2131296550 = null;
    view2131296676.setOnClickListener(null);
    view2131296676 = null;
    view2131297138.setOnClickListener(null);
    view2131297138 = null;
    view2131296751.setOnClickListener(null);
    view2131296751 = null;
    view2131296718.setOnClickListener(null);
    view2131296718 = null;
    view2131297045.setOnClickListener(null);
    view2131297045 = null;
    view2131296349.setOnClickListener(null);
    view2131296349 = null;
    view2131296409.setOnClickListener(null);
    view2131296409 = null;
    view2131297033.setOnClickListener(null);
    view2131297033 = null;
  }
}
