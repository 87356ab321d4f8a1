package presenters;

import app.core.TimeFormatter;
import app.network.ApiService;
import app.network.RetrofitProvider;
import app.trip.TripDao;

import base.BasePresenter;
import base.HttpCallback;
import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.MonthItemStatus;
import com.dc.bm6_ancel.mvp.model.TravelBean;
import com.dc.bm6_ancel.mvp.model.TripListAllBean;
import com.dc.bm6_ancel.mvp.model.TripPageBean;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.MacYearBody;
import com.dc.bm6_ancel.mvp.model.body.TripPageBody;

import contract.TripView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import views.TripListView;

/**
 * Trips of one battery for the trip tab (TripView: which months hold trips) and for its list pages
 * (TripListView: pages of one trip type). Stored trips are shown with the server's: the server's
 * pages are stored (without their routes), and every list is read from the store.
 */
public class TripPresenter extends BasePresenter<RequestCallback> {
    public static final int PAGE_SIZE = 20;

    public TripPresenter(TripView view) {
        super(view);
    }

    public TripPresenter(TripListView view) {
        super(view);
    }

    public void queryMonthStatus(String mac, Calendar calendar) {
        queryMonthStatusAt(mac, calendar.getTimeInMillis());
    }

    /**
     * The months of timestamp's year that hold trips: the stored ones at once, joined by the
     * server's when it answers.
     */
    public void queryMonthStatusAt(String mac, long timestamp) {
        List<MonthItemStatus> local = TripDao.getInstance().getMonthItemStatuses(mac, timestamp);
        ((TripView) view).showMonthStatus(local);
        BaseBody body = new BaseBody(new MacYearBody(mac.replaceAll(":", ""), TimeFormatter.formatYear(timestamp)));
        addDisposable(RetrofitProvider.getMainRetrofit().create(ApiService.class).calcYearStatus(body),
                new HttpCallback<List<MonthItemStatus>>(view, false) {
                    @Override
                    public void onResponse(HttpResponse<List<MonthItemStatus>> response) {
                        List<MonthItemStatus> all = new ArrayList<>(local);
                        if (response.isSuccess() && response.getData() != null) {
                            for (MonthItemStatus status : response.getData()) {
                                if (status.getMonth() != null && !all.contains(status)) {
                                    all.add(status);
                                }
                            }
                        }
                        ((TripView) TripPresenter.this.view).showMonthStatus(all);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The date dialog opens after the request is made, so without the server
                        // the stored months reach it here.
                        ((TripView) TripPresenter.this.view).showMonthStatus(local);
                    }
                });
    }

    /**
     * One page of the battery's trips of tripType in the month of calendar (its whole year when
     * wholeYear), newest first, starting before nodeTimestamp (0: the first page). Without an
     * answer from the server the stored trips are shown alone.
     */
    public void requestTrips(String mac, Calendar calendar, int tripType, long nodeTimestamp, boolean wholeYear) {
        Calendar from = (Calendar) calendar.clone();
        if (wholeYear) {
            from.set(Calendar.MONTH, Calendar.JANUARY);
        }
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) from.clone();
        to.add(wholeYear ? Calendar.YEAR : Calendar.MONTH, 1);
        long start = from.getTimeInMillis();
        long end = to.getTimeInMillis() - 1;

        BaseBody body = new BaseBody(new TripPageBody(mac.replaceAll(":", ""), start, end, nodeTimestamp, tripType + "", PAGE_SIZE + ""));
        addDisposable(RetrofitProvider.getMainRetrofit().create(ApiService.class).getTripPage(body),
                new HttpCallback<TripPageBean>(view, false) {
                    @Override
                    public void onResponse(HttpResponse<TripPageBean> response) {
                        TripPageBean page = response.isSuccess() ? response.getData() : null;
                        if (page != null && page.getList() != null) {
                            // Trips from the server are already uploaded; they are stored under
                            // the mac the screens use.
                            for (TravelBean trip : page.getList()) {
                                trip.setMac(mac);
                                trip.setUpLoadStatus(true);
                            }
                            TripDao.getInstance().saveAllWithoutGps(page.getList());
                        }
                        showTrips(mac, start, end, tripType, nodeTimestamp, page);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showTrips(mac, start, end, tripType, nodeTimestamp, null);
                    }
                });
    }

    public final void showTrips(String mac, long start, long end, int tripType, long nodeTimestamp, TripPageBean page) {
        List<TravelBean> all = new ArrayList<>();
        for (int type = 0; type < 3; type++) {
            all.addAll(TripDao.getInstance().queryByRangeAndType(mac, start, end, type));
        }
        List<TravelBean> list = TripDao.getInstance().queryRecentTrips(mac, start, end, nodeTimestamp, tripType);
        ((TripListView) view).showTripList(new TripListAllBean(list, page, all));
    }
}
