/*
 * Shows the last cranking-voltage test for a battery, first from the local CrankRecordStore, then
 * from the server. The cached record goes to the view at once. The server's record replaces it
 * when there is no cache or its testTimestamp is later. That record is then marked uploaded and
 * stored.
 */
package app.presenter;

import base.BasePresenter;
import base.HttpCallback;

import com.dc.bm6_ancel.mvp.model.CrankVoltBean;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.MacBody;

import contract.CrankVoltView;

import app.network.ApiService;
import app.network.RetrofitProvider;

import io.reactivex.Observable;

import app.trip.CrankRecordStore;

public class CrankVoltPresenter extends BasePresenter<CrankVoltView> {
    public CrankVoltPresenter(CrankVoltView view){
        super(view);
    }

    public void loadCrankVolt(String mac) {
        CrankVoltBean cacheCrankVolt = CrankRecordStore.getInstance().find(mac);
        // A null cache is passed to the view too.
        view.showCrankVoltage(cacheCrankVolt);
        BaseBody body = new BaseBody(new MacBody(mac.replaceAll(":","")));


        Observable<HttpResponse<CrankVoltBean>> observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).getNearCrankTest(body);
        addDisposable(observable,new HttpCallback<CrankVoltBean>(view){
            // onFail is not overridden, so failures take HttpCallback's own handling whether or
            // not a cached record was shown.
            @Override
            public void onResponse(HttpResponse<CrankVoltBean> httpBean) {
                CrankVoltBean crankVoltBean = httpBean.getData();
                // Example: a cache at 5000 with a server record at 4000 leaves the cache on screen
                // and the store unchanged. With no cache, a null server result is shown and
                // nothing is saved.
                if (cacheCrankVolt == null || (crankVoltBean != null && crankVoltBean.testTimestamp > cacheCrankVolt.testTimestamp)){
                    CrankVoltPresenter.this.view.showCrankVoltage(crankVoltBean);
                    if (crankVoltBean != null){
                        crankVoltBean.isUpLoaded = true;
                        CrankRecordStore.getInstance().save(crankVoltBean);
                    }
                }
            }
        });

    }
}
