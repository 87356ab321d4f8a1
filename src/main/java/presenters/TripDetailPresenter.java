package presenters;

import android.text.TextUtils;

import app.network.ApiService;
import app.network.RetrofitProvider;
import app.trip.TripDao;

import base.BasePresenter;
import base.HttpCallback;

import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.TravelBean;
import com.dc.bm6_ancel.mvp.model.TripResult;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.TripIdBody;
import com.dc.bm6_ancel.mvp.model.body.UpdateTripBody;

import views.TripDetailView;

/**
 * One stored trip: shown, and its edits (fees, type, purpose, remarks) saved.
 */
public class TripDetailPresenter extends BasePresenter<TripDetailView> {

    public TripDetailPresenter(TripDetailView view) {
        super(view);
    }

    /**
     * The battery's trip that started at startTime (milliseconds, as text). A trip stored from a
     * server page has no route yet: its whole record is fetched by its id and stored.
     */
    public void loadTravel(String mac, String startTime) {
        TravelBean local = TripDao.getInstance().queryByMacAndStartTime(mac, startTime);
        if (local == null || !TextUtils.isEmpty(local.getGpsData()) || TextUtils.isEmpty(local.getTripId())) {
            view.showTravel(local);
            return;
        }
        addDisposable(RetrofitProvider.getMainRetrofit().create(ApiService.class).getTrip(new BaseBody(new TripIdBody(local.getTripId()))),
                new HttpCallback<TravelBean>(view) {
                    @Override
                    public void onResponse(HttpResponse<TravelBean> response) {
                        TravelBean trip = response.isSuccess() ? response.getData() : null;
                        if (trip != null) {
                            trip.setMac(mac);
                            trip.setUpLoadStatus(true);
                            TripDao.getInstance().save(trip);
                        }
                        TripDetailPresenter.this.view.showTravel(trip != null ? trip : local);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        TripDetailPresenter.this.view.showTravel(local);
                    }
                });
    }

    /**
     * An uploaded trip (it has an id) is changed on the server, then in the store. A trip not
     * uploaded yet is changed in the store only and goes up with its edits.
     */
    public void updateTravel(TravelBean travel) {
        if (TextUtils.isEmpty(travel.getTripId())) {
            TripDao.getInstance().saveWithoutGps(travel);
            view.onTripUpdated(true);
            return;
        }
        addDisposable(RetrofitProvider.getMainRetrofit().create(ApiService.class).updateTrip(new BaseBody(new UpdateTripBody(travel))),
                new HttpCallback<TripResult>(view) {
                    @Override
                    public void onResponse(HttpResponse<TripResult> response) {
                        if (response.isSuccess()) {
                            TripDao.getInstance().saveWithoutGps(travel);
                        }
                        TripDetailPresenter.this.view.onTripUpdated(response.isSuccess());
                    }
                });
    }
}
