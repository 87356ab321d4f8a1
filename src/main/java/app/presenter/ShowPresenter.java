/*
 * Handles one battery's display slot: adding it to the shown set with a given seq, and loading its
 * show data from the server. loadShow first pushes a placeholder ShowBean that holds only a
 * SyncBean for the MAC. It then passes the server's success flag and data to the same onSyncResult
 * callback.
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

import contract.ShowView;

import org.greenrobot.eventbus.EventBus;

import app.network.ApiService;
import app.network.RetrofitProvider;

import io.reactivex.Observable;

import app.trip.BatteryRepository;

public class ShowPresenter extends BasePresenter<ShowView> {
    public ShowPresenter(ShowView view) {
        super(view);
    }

    public void addShowRecord(String mac,final int seq,final BatteryInfo battery) {
        // Colons are removed from the MAC only in the request body.
        BaseBody body = new BaseBody(new AddShowBody(mac.replaceAll(":",""),seq));
        Observable<HttpResponse<ShowBean>> observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).addShow(body);
        addDisposable(observable,new HttpCallback<ShowBean>(view){
            @Override
            public void onResponse(HttpResponse<ShowBean> httpBean) {
                boolean success = httpBean.isSuccess();
                if (success) {
                    // On success the seq is set, the battery is saved and BATTERY_UPDATE is
                    // posted. A failed call leaves the seq and the repository untouched.
                    battery.setSeq(seq);
                    BatteryRepository.getInstance().save(battery);
                    EventBus.getDefault().post(new MsgEvent<>(Events.BATTERY_UPDATE));
                }
                // The real-time bean is refreshed whether or not the call succeeded, so the view
                // always receives a refreshed battery along with the result.
                battery.setRealTimeBean();
                ShowPresenter.this.view.onBatteryChanged(success,battery);
            }
        });
    }

    public void loadShow(String mac) {
        prepareSyncBean(mac);
        BaseBody body = new BaseBody(new MacBody(mac.replaceAll(":","")));
        Observable<HttpResponse<ShowBean>> observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).getShow(body);
        // Unlike the other requests here, this callback is built with an extra false argument.
        addDisposable(observable,new HttpCallback<ShowBean>(view,false){
            @Override
            public void onResponse(HttpResponse<ShowBean> httpBean) {
                ShowPresenter.this.view.onSyncResult(httpBean.isSuccess(),httpBean.getData());
            }
        });
    }

    /**
     * Gives the view an immediate result before the network answers, and that result always
     * reports success.
     */
    public final void prepareSyncBean(String mac) {
        ShowBean syncBean = new ShowBean();
        syncBean.setSync(new ShowBean.SyncBean(mac));
        view.onSyncResult(true,syncBean);
    }
}
