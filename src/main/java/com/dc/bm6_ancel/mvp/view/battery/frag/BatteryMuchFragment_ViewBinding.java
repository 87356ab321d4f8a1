/*
 * Wires BatteryMuchFragment's layout into its fields. The constructor looks up each id under
 * source, casts the view to the field's type and stores it on the fragment. For seventeen of those
 * views it also installs a debouncing listener that hands the clicked View to
 * target.onViewClicked, so that one method tells the clicks apart by id. The binding keeps its own
 * references to those seventeen views, because the fragment has no field for some of them and
 * unbind still has to detach their listeners. Construction and unbind pair up one to one: unbind
 * clears the fragment's fields and the listeners, and a second call throws.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.util.chart.MuchCurveSurfaceView;

/**
 * Binds BatteryMuchFragment's views (the four slots, the shared curve and its checkboxes) and
 * sends its click targets to onViewClicked.
 */
public class BatteryMuchFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets it to null, which is how a second unbind call is
     * detected.
     */
    public BatteryMuchFragment target;

    /**
     * Each of these holds a view that got a click listener in the constructor, so unbind can
     * remove the listener even where the fragment has no field for that view; all are null after
     * unbind.
     */
    public View addBatteryView;
    public View removeView;
    public View device1AddView;
    public View device1DeleteView;
    public View device2AddView;
    public View device2DeleteView;
    public View device3AddView;
    public View device3DeleteView;
    public View device4AddView;
    public View device4DeleteView;
    public View historyTwoView;
    public View reviseView;
    public View device1InfoView;
    public View device2InfoView;
    public View device3InfoView;
    public View device4InfoView;
    public View notConnectLlView;

    @UiThread
    public BatteryMuchFragment_ViewBinding(final BatteryMuchFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView and castView are used separately here, rather than
        // findRequiredViewAsType, because the untyped View is needed afterwards both for the
        // listener and for notConnectLlView.
        view = Utils.findRequiredView(source, R.id.not_connect_ll, "field 'notConnectLl' and method 'onViewClicked'");
        // castView checks the found view against LinearLayoutCompat before assigning, so a layout
        // change to another class fails here with a named field rather than later in the fragment.
        target.notConnectLl = Utils.castView(view, R.id.not_connect_ll, "field 'notConnectLl'", LinearLayoutCompat.class);
        notConnectLlView = view;
        // ButterKnife's DebouncingOnClickListener drops clicks that arrive before its re-enable
        // post has run, so a quick double tap reaches onViewClicked once; the same holds for every
        // listener below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked View is passed on, so onViewClicked has to branch on v.getId() to
                // tell the seventeen targets apart.
                target.onViewClicked(v);
            }
        });
        // Views with no click handling are found and cast in one step, and the binding does not
        // remember them.
        target.curveSfv = Utils.findRequiredViewAsType(source, R.id.curve_sfv, "field 'curveSfv'", MuchCurveSurfaceView.class);
        target.checkLl = Utils.findRequiredViewAsType(source, R.id.check_ll, "field 'checkLl'", LinearLayoutCompat.class);
        // remove is both a field and a click target, so it goes through the same three steps as
        // notConnectLl: find, cast into the field, keep the raw View for unbind.
        view = Utils.findRequiredView(source, R.id.remove, "field 'remove' and method 'onViewClicked'");
        target.remove = Utils.castView(view, R.id.remove, "field 'remove'", TextView.class);
        removeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Slot 1 begins here; slots 2, 3 and 4 below repeat the same sequence of ids with the
        // digit changed, each ending with its bm checkbox.
        target.device1Bg = Utils.findRequiredViewAsType(source, R.id.device1_bg, "field 'device1Bg'", ImageView.class);
        target.device1Ble = Utils.findRequiredViewAsType(source, R.id.device1_ble, "field 'device1Ble'", ImageView.class);
        // The add and delete controls of each slot are both clickable, and both report to the same
        // onViewClicked as every other target.
        view = Utils.findRequiredView(source, R.id.device1_add, "field 'device1Add' and method 'onViewClicked'");
        target.device1Add = Utils.castView(view, R.id.device1_add, "field 'device1Add'", ImageView.class);
        device1AddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.device1Name = Utils.findRequiredViewAsType(source, R.id.device1_name, "field 'device1Name'", TextView.class);
        view = Utils.findRequiredView(source, R.id.device1_delete, "field 'device1Delete' and method 'onViewClicked'");
        target.device1Delete = Utils.castView(view, R.id.device1_delete, "field 'device1Delete'", LinearLayoutCompat.class);
        device1DeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.device1Soc = Utils.findRequiredViewAsType(source, R.id.device1_soc, "field 'device1Soc'", TextView.class);
        target.device1Voltage = Utils.findRequiredViewAsType(source, R.id.device1_voltage, "field 'device1Voltage'", TextView.class);
        // The progress bar id and field use underscores (device_1_progress), unlike most other
        // slot ids, so a rename has to follow each spelling as it stands.
        target.device_1_progress = Utils.findRequiredViewAsType(source, R.id.device_1_progress, "field 'device_1_progress'", BGAProgressBar.class);
        target.device1SocUnit = Utils.findRequiredViewAsType(source, R.id.device1_soc_unit, "field 'device1SocUnit'", TextView.class);
        target.device1Status = Utils.findRequiredViewAsType(source, R.id.device1_status, "field 'device1Status'", TextView.class);
        target.device1Temp = Utils.findRequiredViewAsType(source, R.id.device1_temp, "field 'device1Temp'", TextView.class);
        // device_1_info is the third click target of slot 1, after device1_add and device1_delete.
        view = Utils.findRequiredView(source, R.id.device_1_info, "field 'device_1_info' and method 'onViewClicked'");
        target.device_1_info = Utils.castView(view, R.id.device_1_info, "field 'device_1_info'", LinearLayoutCompat.class);
        device1InfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The bm checkboxes are bound as fields only; no listener is set here, so any check
        // handling has to live in the fragment.
        target.bm1 = Utils.findRequiredViewAsType(source, R.id.bm1, "field 'bm1'", CheckBox.class);
        target.device2Bg = Utils.findRequiredViewAsType(source, R.id.device2_bg, "field 'device2Bg'", ImageView.class);
        target.device2Ble = Utils.findRequiredViewAsType(source, R.id.device2_ble, "field 'device2Ble'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.device2_add, "field 'device2Add' and method 'onViewClicked'");
        target.device2Add = Utils.castView(view, R.id.device2_add, "field 'device2Add'", ImageView.class);
        device2AddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.device2Name = Utils.findRequiredViewAsType(source, R.id.device2_name, "field 'device2Name'", TextView.class);
        view = Utils.findRequiredView(source, R.id.device2_delete, "field 'device2Delete' and method 'onViewClicked'");
        target.device2Delete = Utils.castView(view, R.id.device2_delete, "field 'device2Delete'", LinearLayoutCompat.class);
        device2DeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.device2Soc = Utils.findRequiredViewAsType(source, R.id.device2_soc, "field 'device2Soc'", TextView.class);
        target.device2Voltage = Utils.findRequiredViewAsType(source, R.id.device2_voltage, "field 'device2Voltage'", TextView.class);
        target.device_2_progress = Utils.findRequiredViewAsType(source, R.id.device_2_progress, "field 'device_2_progress'", BGAProgressBar.class);
        target.device2SocUnit = Utils.findRequiredViewAsType(source, R.id.device2_soc_unit, "field 'device2SocUnit'", TextView.class);
        target.device2Status = Utils.findRequiredViewAsType(source, R.id.device2_status, "field 'device2Status'", TextView.class);
        target.device2Temp = Utils.findRequiredViewAsType(source, R.id.device2_temp, "field 'device2Temp'", TextView.class);
        view = Utils.findRequiredView(source, R.id.device_2_info, "field 'device_2_info' and method 'onViewClicked'");
        target.device_2_info = Utils.castView(view, R.id.device_2_info, "field 'device_2_info'", LinearLayoutCompat.class);
        device2InfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.bm2 = Utils.findRequiredViewAsType(source, R.id.bm2, "field 'bm2'", CheckBox.class);
        target.device3Bg = Utils.findRequiredViewAsType(source, R.id.device3_bg, "field 'device3Bg'", ImageView.class);
        target.device3Ble = Utils.findRequiredViewAsType(source, R.id.device3_ble, "field 'device3Ble'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.device3_add, "field 'device3Add' and method 'onViewClicked'");
        target.device3Add = Utils.castView(view, R.id.device3_add, "field 'device3Add'", ImageView.class);
        device3AddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.device3Name = Utils.findRequiredViewAsType(source, R.id.device3_name, "field 'device3Name'", TextView.class);
        view = Utils.findRequiredView(source, R.id.device3_delete, "field 'device3Delete' and method 'onViewClicked'");
        target.device3Delete = Utils.castView(view, R.id.device3_delete, "field 'device3Delete'", LinearLayoutCompat.class);
        device3DeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.device3Soc = Utils.findRequiredViewAsType(source, R.id.device3_soc, "field 'device3Soc'", TextView.class);
        target.device3Voltage = Utils.findRequiredViewAsType(source, R.id.device3_voltage, "field 'device3Voltage'", TextView.class);
        target.device_3_progress = Utils.findRequiredViewAsType(source, R.id.device_3_progress, "field 'device_3_progress'", BGAProgressBar.class);
        target.device3SocUnit = Utils.findRequiredViewAsType(source, R.id.device3_soc_unit, "field 'device3SocUnit'", TextView.class);
        target.device3Status = Utils.findRequiredViewAsType(source, R.id.device3_status, "field 'device3Status'", TextView.class);
        target.device3Temp = Utils.findRequiredViewAsType(source, R.id.device3_temp, "field 'device3Temp'", TextView.class);
        view = Utils.findRequiredView(source, R.id.device_3_info, "field 'device_3_info' and method 'onViewClicked'");
        target.device_3_info = Utils.castView(view, R.id.device_3_info, "field 'device_3_info'", LinearLayoutCompat.class);
        device3InfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.bm3 = Utils.findRequiredViewAsType(source, R.id.bm3, "field 'bm3'", CheckBox.class);
        // Slot 4 is the last; the binding covers exactly four slots, matching bm1 to bm4.
        target.device4Bg = Utils.findRequiredViewAsType(source, R.id.device4_bg, "field 'device4Bg'", ImageView.class);
        target.device4Ble = Utils.findRequiredViewAsType(source, R.id.device4_ble, "field 'device4Ble'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.device4_add, "field 'device4Add' and method 'onViewClicked'");
        target.device4Add = Utils.castView(view, R.id.device4_add, "field 'device4Add'", ImageView.class);
        device4AddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.device4Name = Utils.findRequiredViewAsType(source, R.id.device4_name, "field 'device4Name'", TextView.class);
        view = Utils.findRequiredView(source, R.id.device4_delete, "field 'device4Delete' and method 'onViewClicked'");
        target.device4Delete = Utils.castView(view, R.id.device4_delete, "field 'device4Delete'", LinearLayoutCompat.class);
        device4DeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.device4Soc = Utils.findRequiredViewAsType(source, R.id.device4_soc, "field 'device4Soc'", TextView.class);
        target.device4Voltage = Utils.findRequiredViewAsType(source, R.id.device4_voltage, "field 'device4Voltage'", TextView.class);
        target.device_4_progress = Utils.findRequiredViewAsType(source, R.id.device_4_progress, "field 'device_4_progress'", BGAProgressBar.class);
        target.device4SocUnit = Utils.findRequiredViewAsType(source, R.id.device4_soc_unit, "field 'device4SocUnit'", TextView.class);
        target.device4Status = Utils.findRequiredViewAsType(source, R.id.device4_status, "field 'device4Status'", TextView.class);
        target.device4Temp = Utils.findRequiredViewAsType(source, R.id.device4_temp, "field 'device4Temp'", TextView.class);
        view = Utils.findRequiredView(source, R.id.device_4_info, "field 'device_4_info' and method 'onViewClicked'");
        target.device_4_info = Utils.castView(view, R.id.device_4_info, "field 'device_4_info'", LinearLayoutCompat.class);
        device4InfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // bm4 is the last view bound to a fragment field; the targets after it exist only in this
        // binding.
        target.bm4 = Utils.findRequiredViewAsType(source, R.id.bm4, "field 'bm4'", CheckBox.class);
        // The rest are click targets only.
        view = Utils.findRequiredView(source, R.id.add_battery, "method 'onViewClicked'");
        // Only the raw View is kept, since the fragment has no field for add_battery; without
        // addBatteryView, unbind could not reach this listener.
        addBatteryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // history_two and revise follow the same click-only pattern as add_battery.
        view = Utils.findRequiredView(source, R.id.history_two, "method 'onViewClicked'");
        historyTwoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.revise, "method 'onViewClicked'");
        reviseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Releases everything the constructor set up and may succeed only once per binding.
     */
    @Override
    @CallSuper
    public void unbind() {
        // The target is read into a local and the field cleared before any other work, so a repeat
        // call finds null and throws "Bindings already cleared." instead of clearing twice.
        BatteryMuchFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field lets the fragment drop its view references; any later use of
        // these fields in the fragment sees null.
        target.notConnectLl = null;
        target.curveSfv = null;
        target.checkLl = null;
        target.remove = null;
        target.device1Bg = null;
        target.device1Ble = null;
        target.device1Add = null;
        target.device1Name = null;
        target.device1Delete = null;
        target.device1Soc = null;
        target.device1Voltage = null;
        target.device_1_progress = null;
        target.device1SocUnit = null;
        target.device1Status = null;
        target.device1Temp = null;
        target.device_1_info = null;
        target.bm1 = null;
        target.device2Bg = null;
        target.device2Ble = null;
        target.device2Add = null;
        target.device2Name = null;
        target.device2Delete = null;
        target.device2Soc = null;
        target.device2Voltage = null;
        target.device_2_progress = null;
        target.device2SocUnit = null;
        target.device2Status = null;
        target.device2Temp = null;
        target.device_2_info = null;
        target.bm2 = null;
        target.device3Bg = null;
        target.device3Ble = null;
        target.device3Add = null;
        target.device3Name = null;
        target.device3Delete = null;
        target.device3Soc = null;
        target.device3Voltage = null;
        target.device_3_progress = null;
        target.device3SocUnit = null;
        target.device3Status = null;
        target.device3Temp = null;
        target.device_3_info = null;
        target.bm3 = null;
        target.device4Bg = null;
        target.device4Ble = null;
        target.device4Add = null;
        target.device4Name = null;
        target.device4Delete = null;
        target.device4Soc = null;
        target.device4Voltage = null;
        target.device_4_progress = null;
        target.device4SocUnit = null;
        target.device4Status = null;
        target.device4Temp = null;
        target.device_4_info = null;
        target.bm4 = null;

        // Listeners are removed from the kept views and those references dropped, so the views no
        // longer hold the anonymous listeners that capture target. The order does not matter, but
        // each of the seventeen views set up in the constructor has to appear here.
        addBatteryView.setOnClickListener(null);
        addBatteryView = null;
        removeView.setOnClickListener(null);
        removeView = null;
        device1AddView.setOnClickListener(null);
        device1AddView = null;
        device1DeleteView.setOnClickListener(null);
        device1DeleteView = null;
        device2AddView.setOnClickListener(null);
        device2AddView = null;
        device2DeleteView.setOnClickListener(null);
        device2DeleteView = null;
        device3AddView.setOnClickListener(null);
        device3AddView = null;
        device3DeleteView.setOnClickListener(null);
        device3DeleteView = null;
        device4AddView.setOnClickListener(null);
        device4AddView = null;
        device4DeleteView.setOnClickListener(null);
        device4DeleteView = null;
        historyTwoView.setOnClickListener(null);
        historyTwoView = null;
        reviseView.setOnClickListener(null);
        reviseView = null;
        device1InfoView.setOnClickListener(null);
        device1InfoView = null;
        device2InfoView.setOnClickListener(null);
        device2InfoView = null;
        device3InfoView.setOnClickListener(null);
        device3InfoView = null;
        device4InfoView.setOnClickListener(null);
        device4InfoView = null;
        notConnectLlView.setOnClickListener(null);
        notConnectLlView = null;
    }
}
