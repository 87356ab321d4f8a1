/*
 * Connects ChargeActivity's name, number, status, pager and radio group views from the layout and
 * sends taps on the device row and a second view to onViewClicked. The constructor fills the
 * fields and keeps both click views, and unbind, which may run only once, clears the fields and
 * detaches the listeners before the parent cleanup.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.mvp.base.BaseActivity_ViewBinding;

public class ChargeActivity_ViewBinding extends BaseActivity_ViewBinding {
    public ChargeActivity target;

    /**
     * The device row is stored twice, as the activity's deviceLl field and here for unbinding its
     * listener.
     */
    public View deviceLlView;
    public View firstClickView;

    @UiThread
    public ChargeActivity_ViewBinding(ChargeActivity target, View source) {
        super(target, source);

        this.target = target;

        target.deviceName = Utils.findRequiredViewAsType(source, 2131296551, "field 'deviceName'", TextView.class);
        target.deviceNo = Utils.findRequiredViewAsType(source, 2131296552, "field 'deviceNo'", TextView.class);
        target.bluetoothStatus = Utils.findRequiredViewAsType(source, 2131296385, "field 'bluetoothStatus'", ImageView.class);
        target.viewpager2 = Utils.findRequiredViewAsType(source, 2131297253, "field 'viewpager2'", ViewPager2.class);
        target.group = Utils.findRequiredViewAsType(source, 2131296648, "field 'group'", RadioGroup.class);
        // The device row is looked up once for both its field and its click handler, and castView
        // checks that it is a LinearLayoutCompat.
        View view = Utils.findRequiredView(source, 2131296546, "field 'deviceLl' and method 'onViewClicked'");
        target.deviceLl = Utils.castView(view, 2131296546, "field 'deviceLl'", LinearLayoutCompat.class);
        deviceLlView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // This second view is bound only for clicks, so this binding's reference to it is the only
        // one unbind can use.
        view = Utils.findRequiredView(source, 2131296371, "method 'onViewClicked'");
        firstClickView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ChargeActivity target = this.target;
        // A repeated unbind would dereference already cleared click views, so it fails with a
        // clear message instead.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.deviceName = null;
        target.deviceNo = null;
        target.bluetoothStatus = null;
        target.viewpager2 = null;
        target.group = null;
        target.deviceLl = null;

        // Clearing the listeners drops their reference to the activity held by the views.
        this.deviceLlView.setOnClickListener(null);
        this.deviceLlView = null;
        this.firstClickView.setOnClickListener(null);
        this.firstClickView = null;

        super.unbind();
    }
}
