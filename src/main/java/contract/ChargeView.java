package contract;

import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.ChargeBean;

/**
 * The latest charging-system test of a battery.
 */
public interface ChargeView extends RequestCallback {
    void showChargeBean(ChargeBean chargeBean);
}
