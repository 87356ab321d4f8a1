/*
 * Sends battery create, edit and firmware-lookup requests to the server and reports their results
 * to the add/edit battery view. Each request strips colons from the MAC or serial, wraps its
 * payload in a BaseBody and is tied to the presenter through addDisposable. A successful edit also
 * builds a local BatteryInfo from the submitted values and posts it twice on the EventBus, so
 * subscribers receive the new settings.
 */
package app.presenter;

import android.text.TextUtils;

import base.BasePresenter;
import base.HttpCallback;

import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.VersionNet;
import com.dc.bm6_ancel.mvp.model.body.AddBody;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.EditBody;
import com.dc.bm6_ancel.mvp.model.body.SerialNoBody;

import contract.AddBatteryView;

import org.greenrobot.eventbus.EventBus;

import app.network.ApiService;
import app.network.RetrofitProvider;

import io.reactivex.Observable;

public class BatteryPresenter extends BasePresenter<AddBatteryView> {
    public BatteryPresenter(AddBatteryView view) {
        super(view);
    }

    public void addBattery(final String mac, final String name, final int type, final int leadType, final int volType, final String volValue
            , final String avgFuel, final String fuelCost, final String versionDate, final String versionStatus, final String versionDesc) {
        // Every field goes to AddBody unchanged except the MAC, whose colons are removed.
        BaseBody addBatteryBean = new BaseBody(new AddBody(mac.replaceAll(":", ""), name, type, leadType, volType, volValue, avgFuel, fuelCost, versionDate, versionStatus, versionDesc));
        Observable<HttpResponse<String>> observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).addDevice(addBatteryBean);
        addDisposable(observable,new HttpCallback<String>(view){
            @Override
            public void onResponse(HttpResponse<String> httpBean) {
                // Only the success flag reaches the view; nothing is stored locally by this
                // method.
                BatteryPresenter.this.view.onSaveResult(httpBean.isSuccess());
            }
        });
    }

    public void editBattery(final String mac, final String name, final int type, final int leadType, final int volType, final String volValue
            , final String avgFuel, final String fuelCost, final String versionDate, final String versionStatus) {
        // EditBody carries no firmware fields. versionDate and versionStatus are only copied into
        // the local bean below.
        BaseBody body = new BaseBody(new EditBody(mac.replaceAll(":", ""), name, type, leadType, volType, volValue, avgFuel, fuelCost));

        Observable<HttpResponse<String>> observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).editDevice(body);
        addDisposable(observable,new HttpCallback<String>(view){
            @Override
            public void onResponse(HttpResponse<String> httpBean) {
                // The view hears the result before any event is posted. On failure no event is
                // sent.
                BatteryPresenter.this.view.onSaveResult(httpBean.isSuccess());
                if (httpBean.isSuccess()){
                    BatteryInfo bleProductBean = new BatteryInfo();
                    // The bean keeps the MAC with its colons, unlike the request body, and the
                    // events carry that same mac as their key.
                    bleProductBean.setMac(mac);
                    bleProductBean.setNickName(name);
                    bleProductBean.setType(type);
                    bleProductBean.setLeadType(leadType);
                    bleProductBean.setSocType(volType);
                    bleProductBean.setSocVoltages(volValue);
                    // A blank avgFuel or fuelCost (a cleared field) reads as 0, as the server reads it.
                    bleProductBean.setAvgFuel(TextUtils.isEmpty(avgFuel) ? 0 : Float.parseFloat(avgFuel));
                    // A value that is not blank must parse as a float, or Float.parseFloat throws
                    // NumberFormatException inside this callback.
                    bleProductBean.setFuelPrice(TextUtils.isEmpty(fuelCost) ? 0 : Float.parseFloat(fuelCost));
                    bleProductBean.setFirmwareVersion(versionDate);
                    bleProductBean.setFirmwareType(versionStatus);
                    // The same bean goes out twice, first as MSG_SEND_SOC and then as
                    // BATTERY_EDIT, both keyed by mac.
                    EventBus.getDefault().post(new MsgEvent<>(mac,Events.MSG_SEND_SOC,bleProductBean));
                    EventBus.getDefault().post(new MsgEvent<>(mac,Events.BATTERY_EDIT,bleProductBean));
                }
            }
        });
    }

    public void loadVersionInfo(String serialNo){
        BaseBody body = new BaseBody(new SerialNoBody(serialNo.replaceAll(":","")));
        Observable<HttpResponse<VersionNet>> observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).getDeviceInfo(body);
        addDisposable(observable,new HttpCallback<VersionNet>(view){
            @Override
            public void onResponse(HttpResponse<VersionNet> httpBean) {
                // A failed lookup gives the view nothing from this method. Only a successful
                // response's data is forwarded, and that data may be null.
                if (httpBean.isSuccess()){
                    BatteryPresenter.this.view.onVersionInfo(httpBean.getData());
                }
            }
        });
    }
}
