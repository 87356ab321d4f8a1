/*
 * Keeps the list of batteries chosen for display in step between the local BatteryRepository and
 * the server. A battery counts as displayed while its seq is above 0. Adding a show sets its seq.
 * Removing one resets it to 0 and renumbers a sole remaining displayed battery to 1. Each
 * successful add or remove saves to the repository and posts a BATTERY_UPDATE event. Every request
 * is registered through addDisposable with an HttpCallback bound to the view, which receives
 * onAddResult, onBatteriesLoaded or onRemoveResult.
 */
package app.presenter;

import base.BasePresenter;
import base.HttpCallback;

import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.ShowBean;
import com.dc.bm6_ancel.mvp.model.body.AddShowBody;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.MacBody;

import contract.BatteryListView;

import org.greenrobot.eventbus.EventBus;

import app.network.ApiService;
import app.network.RetrofitProvider;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.trip.BatteryRepository;

public class BatteryListPresenter extends BasePresenter<BatteryListView> {
    public BatteryListPresenter(BatteryListView view) {
        super(view);
    }

    public void addShow(String mac, final int seq,final BatteryInfo batteryInfo) {
        Observable<HttpResponse<ShowBean>> observable;
        // The server takes the MAC without colons, so "AA:BB:CC" is sent as "AABBCC". The
        // batteryInfo object itself is not changed here.
        BaseBody addFavoriteBean = new BaseBody(new AddShowBody(mac.replaceAll(":", ""),seq));
        observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).addShow(addFavoriteBean);

        addDisposable(observable,new HttpCallback<ShowBean>(view){
            @Override
            public void onResponse(HttpResponse<ShowBean> httpBean) {
                boolean isSuccess = httpBean.isSuccess();
                // The seq, the saved record and the server's ShowBean are applied only on success,
                // but the view is told the outcome either way, with the same batteryInfo object.
                if (isSuccess){
                    batteryInfo.setSeq(seq);
                    BatteryRepository.getInstance().save(batteryInfo);
                    EventBus.getDefault().post(new MsgEvent<>(Events.BATTERY_UPDATE));

                    ShowBean showBean = httpBean.getData();
                    batteryInfo.setRealTimeBean(showBean);
                }
                BatteryListPresenter.this.view.onAddResult(isSuccess,batteryInfo);
            }
        });
    }


    public void loadBatteries() {
        // Shows the locally stored displayed batteries at once. The server list arrives later and
        // is delivered through the same onBatteriesLoaded callback.
        removeInactive();
        BaseBody body = new BaseBody();
        Observable<HttpResponse<List<BatteryInfo>>> observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).listShows(body);
        addDisposable(observable,new HttpCallback<List<BatteryInfo>>(view){
            @Override
            public void onResponse(HttpResponse<List<BatteryInfo>> httpBean) {
                List<BatteryInfo> batteries = httpBean.getData();
                // A null or empty list skips the loop and is still passed to the view as it is.
                if (batteries != null && batteries.size()>0){
                    for (BatteryInfo productBean : batteries) {
                        productBean.setRealTimeBean();
                    }
                }
                BatteryListPresenter.this.view.onBatteriesLoaded(batteries);
            }
        });
    }

    public void removeShow(String mac, final BatteryInfo productBean) {
        BaseBody body = new BaseBody(new MacBody(mac.replaceAll(":","")));
        Observable<HttpResponse<String>> observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).removeShow(body);
        // delay holds the emission back by 1.5 seconds, so the callback runs at least that long
        // after the response.
        addDisposable(observable.delay(1500, TimeUnit.MILLISECONDS),new HttpCallback<String>(view){
            @Override
            public void onResponse(HttpResponse<String> mDataBean) {
                boolean success = mDataBean.isSuccess();
                if (success) {
                    productBean.setSeq(0);
                    BatteryRepository.getInstance().save(productBean);
                    List<BatteryInfo> batteries = BatteryRepository.getInstance().getBatteryList();
                    if (batteries != null && batteries.size()>0){
                        // Counts the batteries still displayed, meaning those with seq above 0.
                        int displayedCount = 0;
                        for (BatteryInfo battery : batteries) {
                            if (battery.getSeq() > 0){
                                displayedCount++;
                            }
                        }
                        //只剩一个显示中的电池时，将其序号置为1
                        if (displayedCount == 1){
                            // Example: remaining seqs 0, 0, 3 give a count of 1, so the battery
                            // with seq 3 is saved again with seq 1.
                            for (BatteryInfo battery : batteries) {
                                if (battery.getSeq() > 0){
                                    battery.setSeq(1);
                                    BatteryRepository.getInstance().save(battery);
                                    break;
                                }
                            }
                        }
                    }
                    EventBus.getDefault().post(new MsgEvent<>(Events.BATTERY_UPDATE));
                }
                BatteryListPresenter.this.view.onRemoveResult(success);
            }
        });
    }

    /**
     * Keeps only batteries with seq of at least 1 in the repository's list, refreshes their
     * real-time bean, and hands that list to the view. A null list is passed on unchanged.
     */
    public final void removeInactive(){
        List<BatteryInfo> displayedBatteries = BatteryRepository.getInstance().getBatteryList();
        if (displayedBatteries != null && displayedBatteries.size()>0){
            for (int i = 0;i<displayedBatteries.size();i++) {
                BatteryInfo batteryInfo = displayedBatteries.get(i);
                if (batteryInfo.getSeq() < 1){
                    displayedBatteries.remove(i);
                    // Stepping i back keeps the element that shifted into slot i from being
                    // skipped. For seqs 0, 0, 2, both zeros are removed at index 0, and the loop
                    // then sees 2 at index 0.
                    i--;
                }else {
                    batteryInfo.setRealTimeBean();
                }
            }
        }
        view.onBatteriesLoaded(displayedBatteries);
    }
}
