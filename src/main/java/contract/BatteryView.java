package contract;

import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.BatteryInfo;

import java.util.List;

/**
 * The home screen's battery list, as app.mvp.presenter.BatteryPresenter reports to it.
 */
public interface BatteryView extends RequestCallback {
    void onBatteriesLoaded(List<BatteryInfo> infos);

    void onBindResult(boolean isBind, BatteryInfo info);

    void onLoginResult(boolean isLogin);
}
