package contract;

import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.CrankVoltBean;

/**
 * The latest cranking test of a battery.
 */
public interface CrankVoltView extends RequestCallback {
    void showCrankVoltage(CrankVoltBean crankVoltBean);
}
