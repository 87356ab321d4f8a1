/*
 * Shows the last charge test for a battery, first from the local ChargeRecordStore, then from the
 * server. The cached record is pushed to the view at once. The server's record replaces it only
 * when there is no cache or its testTimestamp is later. Such a replacing record is marked uploaded
 * and saved back to the store.
 */
package app.presenter;

import base.BasePresenter;
import base.HttpCallback;

import com.dc.bm6_ancel.mvp.model.ChargeBean;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.MacBody;

import contract.ChargeView;

import app.network.ApiService;
import app.network.RetrofitProvider;

import io.reactivex.Observable;

import app.trip.ChargeRecordStore;

public class ChargePresenter extends BasePresenter<ChargeView> {
    public ChargePresenter(ChargeView view){
        super(view);
    }

    public void loadCharge(String mac) {
        ChargeBean cacheCharge = ChargeRecordStore.getInstance().find(mac);
        // The cached record is passed to the view even when it is null.
        view.showChargeBean(cacheCharge);
        BaseBody body = new BaseBody(new MacBody(mac.replaceAll(":","")));


        Observable<HttpResponse<ChargeBean>> observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).getNearChargeTest(body);
        addDisposable(observable,new HttpCallback<ChargeBean>(view){
            @Override
            public void onFail(int code, String msg) {
                // When a cached record is already on screen, server failures are kept from the
                // view.
                if (cacheCharge == null) {
                    super.onFail(code, msg);
                }
            }
            @Override
            public void onResponse(HttpResponse<ChargeBean> httpBean) {
                ChargeBean chargeBean = httpBean.getData();
                // Example: a cached testTimestamp of 1000 with a server record at 2000 shows and
                // saves the server record, while a server record at 1000 or a null one keeps the
                // cache. With no cache at all, even a null result is shown.
                if (cacheCharge == null || (chargeBean != null && chargeBean.testTimestamp > cacheCharge.testTimestamp)){
                    ChargePresenter.this.view.showChargeBean(chargeBean);
                    if (chargeBean != null){
                        chargeBean.isUpLoaded = true;
                        ChargeRecordStore.getInstance().save(chargeBean);
                    }
                }
            }
        });

    }
}
