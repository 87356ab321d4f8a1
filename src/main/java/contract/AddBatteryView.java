package contract;

import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.VersionNet;

/**
 * The add or edit battery screen.
 */
public interface AddBatteryView extends RequestCallback {
    void onSaveResult(boolean success);

    void onVersionInfo(VersionNet response);
}
