/*
 * Binds TripDetailActivity's layout views to its fields, in the style of ButterKnife. The
 * constructor looks up each required view by id, assigns it to the matching activity field and
 * sends confirm clicks to onViewClicked through a debouncing listener. unbind nulls those fields,
 * removes the click listener and then lets the base binding clear its own bindings. amapView and
 * googleMapView are not bound here, because the activity creates them itself in init.
 */
package com.dc.bm6_ancel.mvp.view.trip.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity_ViewBinding;
import com.dc.bm6_ancel.util.MyLinearLayout;

public class TripDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set to null by unbind; a second unbind sees null and throws.
     */
    public TripDetailActivity target;

    /**
     * Kept so that unbind can detach the click listener.
     */
    public View confirmView;

    @UiThread
    public TripDetailActivity_ViewBinding(final TripDetailActivity target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has a different type. The
        // quoted text names the field in that error.
        target.myLl = Utils.findRequiredViewAsType(source, R.id.myLl, "field 'myLl'", MyLinearLayout.class);
        target.noMap = Utils.findRequiredViewAsType(source, R.id.noMap, "field 'noMap'", ImageView.class);
        target.add = Utils.findRequiredViewAsType(source, R.id.add, "field 'add'", TextView.class);
        target.reduce = Utils.findRequiredViewAsType(source, R.id.reduce, "field 'reduce'", TextView.class);
        target.tripMileage = Utils.findRequiredViewAsType(source, R.id.tripMileage, "field 'tripMileage'", TextView.class);
        target.tripTime = Utils.findRequiredViewAsType(source, R.id.tripTime, "field 'tripTime'", TextView.class);
        target.tripFee = Utils.findRequiredViewAsType(source, R.id.tripFee, "field 'tripFee'", TextView.class);
        target.startTime = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTime'", TextView.class);
        target.startLocation = Utils.findRequiredViewAsType(source, R.id.startLocation, "field 'startLocation'", TextView.class);
        target.endTime = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTime'", TextView.class);
        target.endLocation = Utils.findRequiredViewAsType(source, R.id.endLocation, "field 'endLocation'", TextView.class);
        target.unitMoneyPark = Utils.findRequiredViewAsType(source, R.id.unitMoneyPark, "field 'unitMoneyPark'", TextView.class);
        target.parkingRate = Utils.findRequiredViewAsType(source, R.id.parkingRate, "field 'parkingRate'", EditText.class);
        target.unitMoneyRoll = Utils.findRequiredViewAsType(source, R.id.unitMoneyRoll, "field 'unitMoneyRoll'", TextView.class);
        target.tollRate = Utils.findRequiredViewAsType(source, R.id.tollRate, "field 'tollRate'", EditText.class);
        target.remarks = Utils.findRequiredViewAsType(source, R.id.remarks, "field 'remarks'", EditText.class);
        target.rbPersonal = Utils.findRequiredViewAsType(source, R.id.rbPersonal, "field 'rbPersonal'", RadioButton.class);
        target.rbCompany = Utils.findRequiredViewAsType(source, R.id.rbCompany, "field 'rbCompany'", RadioButton.class);
        target.typeRecycler = Utils.findRequiredViewAsType(source, R.id.typeRecycler, "field 'typeRecycler'", RecyclerView.class);
        // The confirm view is looked up once and used both as the field value and as the holder of
        // the click listener.
        confirmView = Utils.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'onViewClicked'");
        target.confirm = Utils.castView(confirmView, R.id.confirm, "field 'confirm'", TextView.class);
        // ButterKnife's debouncing listener ignores rapid repeat clicks, which keeps a double tap
        // from saving twice.
        confirmView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    }

    @Override
    public void unbind() {
        TripDetailActivity target = this.target;
        // Unbinding twice is treated as an error.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myLl = null;
        target.noMap = null;
        target.add = null;
        target.reduce = null;
        target.tripMileage = null;
        target.tripTime = null;
        target.tripFee = null;
        target.startTime = null;
        target.startLocation = null;
        target.endTime = null;
        target.endLocation = null;
        target.unitMoneyPark = null;
        target.parkingRate = null;
        target.unitMoneyRoll = null;
        target.tollRate = null;
        target.remarks = null;
        target.rbPersonal = null;
        target.rbCompany = null;
        target.typeRecycler = null;
        target.confirm = null;
        target.scroll = null;

        // Detaches the listener so the view no longer refers back to the activity.
        confirmView.setOnClickListener(null);
        confirmView = null;

        // The base binding clears whatever it bound in its own constructor.
        super.unbind();
    }
}
