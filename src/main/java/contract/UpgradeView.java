package contract;

import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.UpgradeBean;

/**
 * The firmware upgrade screens (one battery or every stored one).
 */
public interface UpgradeView extends RequestCallback {
    /**
     * A firmware newer than the battery's stored version.
     */
    void onUpgradeInfo(String mac, UpgradeBean bean);
}
