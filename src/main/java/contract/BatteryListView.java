/*
 * Callbacks a presenter makes to the dashboard: the outcome of adding a battery, the loaded
 * battery list, and the outcome of removing one.
 */
package contract;

import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.BatteryInfo;

import java.util.List;

/**
 * The four-battery dashboard and its display list.
 */
public interface BatteryListView extends RequestCallback {
    void onAddResult(boolean isSuccess, BatteryInfo batteryInfo);

    void onBatteriesLoaded(List<BatteryInfo> list);

    void onRemoveResult(boolean isSuccess);
}
