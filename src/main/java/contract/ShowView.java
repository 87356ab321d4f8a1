/*
 * Callbacks to the single-battery dashboard: a battery change with an append flag, and the outcome
 * of a sync with its data.
 */
package contract;

import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.ShowBean;

/**
 * The single-battery dashboard.
 */
public interface ShowView extends RequestCallback {
    void onBatteryChanged(boolean append, BatteryInfo battery);

    void onSyncResult(boolean success, ShowBean showBean);
}
