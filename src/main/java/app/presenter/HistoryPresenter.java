/*
 * Loads battery history charts and per-day month statuses for a set of batteries, showing local
 * data first and then refreshing it from the server. A history query reads HistoryRepository
 * through HistoryExecutor and fetches newer rows from the server. It saves those rows on an io
 * thread and then reads the repository again. A month query reads DayStatusStore, fetches the
 * whole month's statuses, saves them and reads the store again. Each kind of query has its own
 * CompositeDisposable. That disposable is cleared when a new query of the same kind starts and in
 * onDestroy, so network work of a superseded query is dropped.
 */
package app.presenter;

import base.BasePresenter;
import base.HttpCallback;

import com.dc.bm6_ancel.mvp.model.DayItemStatus;
import com.dc.bm6_ancel.mvp.model.HistoryBean;
import com.dc.bm6_ancel.mvp.model.HistoryBeanNet;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.HistoryQueryBody;

import contract.HistoryView;

import app.network.ApiService;
import app.network.RetrofitProvider;

import app.core.HistoryExecutor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.trip.DayStatusStore;
import app.trip.HistoryRepository;

public class HistoryPresenter extends BasePresenter<HistoryView> {
    /**
     * Holds the history network request and the save task started from its response. It is cleared
     * at the start of each queryHistory call.
     */
    public final CompositeDisposable historyDisposables = new CompositeDisposable();
    /**
     * Holds the month status request and each store read. It is cleared at the start of each
     * queryByMonth call.
     */
    public final CompositeDisposable monthDisposables = new CompositeDisposable();

    public HistoryPresenter(HistoryView view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the executor that runs fetchHistory, then drops pending network and save work of
        // both kinds.
        HistoryExecutor.getInstance().shutdown();
        if (historyDisposables != null){
            historyDisposables.clear();
        }
        if (monthDisposables != null){
            monthDisposables.clear();
        }
    }

    /**
     * synchronized on the presenter, as are the other query entry points, so two queries cannot
     * interleave their clear and subscribe steps.
     */
    public synchronized void queryHistory(List<String> macs,long startDateU,long endDateU,int index,boolean noMoreHistoryData) {
        //每次调用尽早取消所有的取旧数据的网络请求
        historyDisposables.clear();
        //先拿到本地旧数据
        scheduleFetch(macs, startDateU, endDateU, index, false);
        //调用接口取新数据
        StringBuilder macsStringBuilder = new StringBuilder();
        for (String mac : macs) {
            macsStringBuilder.append(mac).append(",");
        }
        // Example: macs "AA:BB" and "CC:DD" give "AA:BB,CC:DD,", which is sent as "AABB,CCDD,"
        // with its trailing comma.
        String macStr = macsStringBuilder.toString();
        // The end is sent as endDateU-1000, one second before endDateU.
        BaseBody body = new BaseBody(new HistoryQueryBody(macStr.replaceAll(":", ""), startDateU, endDateU-1000, 1));
        Observable<HttpResponse<HashMap<String, List<HistoryBeanNet>>>> observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).getMoreHistory(body);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(historyDisposables::add)
                .subscribe(new HttpCallback<HashMap<String, List<HistoryBeanNet>>>(view) {
                    @Override
                    public void onResponse(HttpResponse<HashMap<String, List<HistoryBeanNet>>> httpBean) {
                        boolean success = httpBean.isSuccess();
                        if (success) {
                            HashMap<String, List<HistoryBeanNet>> mData = httpBean.getData();
                            // After a failed or empty response, the first local read started above
                            // is the only result the view gets.
                            if (mData == null || mData.size() == 0) {
                                return;
                            }

                            // Saving runs on an io thread and is also held in historyDisposables,
                            // so a new query can cancel it.
                            historyDisposables.add(Observable.create(emitter -> saveAndForward(mData,macs,startDateU,endDateU,index,noMoreHistoryData,emitter))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.io())
                                    .subscribe());
                        }
                    }

                    // Tags each HistoryBean with its owner's MAC and saves each day's rows. It
                    // then reads the repository again with the caller's noMoreHistoryData flag,
                    // whereas the first read in queryHistory always passed false.
                    private void saveAndForward(HashMap<String, List<HistoryBeanNet>> mData, List<String> macs, long startDateU, long endDateU, int index, boolean noMoreHistoryData, ObservableEmitter<Object> emitter) throws Exception{
                        for (List<HistoryBeanNet> values : mData.values()) {
                            if(values == null) {
                                continue;
                            }
                            for (HistoryBeanNet value : values) {
                                List<HistoryBean> listDTO = value.getList();
                                // A day without chart data gives null and is skipped.
                                if (listDTO == null) {
                                    continue;
                                }
                               for (HistoryBean historyBean:listDTO){
                                   historyBean.setMac(value.getMac());
                               }
                                HistoryRepository.getInstance().saveAll(listDTO);
                            }
                        }
                        //存完新数据再取旧数据
                        scheduleFetch(macs, startDateU, endDateU, index, noMoreHistoryData);
                    }
                });
    }

    /**
     * Queues the repository read on HistoryExecutor. Reads already queued by a superseded query
     * are not cancelled by clearing historyDisposables.
     */
    public final synchronized void scheduleFetch(List<String> macs, long startDateU, long endDateU, int index, boolean noMoreHistoryData) {
        HistoryExecutor.getInstance().execute(()->fetchHistory(macs, startDateU, endDateU, index, noMoreHistoryData));
    }

    /**
     * Reads exactly the first four entries of macs, so the list must hold at least four. Each
     * entry adds one list to data, in mac order, and onHistoryLoaded is called from inside the
     * queued task.
     */
    private void fetchHistory(List<String> macs, long startDateU, long endDateU, int index, boolean noMoreHistoryData){
        List<List<HistoryBean>> data = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            String mac = macs.get(i);
            List<HistoryBean> historyBeans = HistoryRepository.getInstance().query(mac, startDateU, endDateU, index);
            data.add(historyBeans);
        }
        view.onHistoryLoaded(data,noMoreHistoryData);
    }

    /**
     * Shows the stored statuses first, then asks the server for the whole month.
     */
    public synchronized void queryByMonth(List<String> macs,long monthTimestamp){
        monthDisposables.clear();
        loadStoredDayStatuses(macs, monthTimestamp);
        queryCurrentMonth(macs, monthTimestamp);
    }

    public final synchronized void loadStoredDayStatuses(List<String> macs,long monthTimestamp){
        // The store is queried on an io thread and the result is delivered on the main thread.
        // Each read is added to monthDisposables.
        monthDisposables.add(Observable.create(emitter-> emitStoredDayStatuses(macs, monthTimestamp, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(map -> showDayStatuses((HashMap) map)));
    }

    public static void emitStoredDayStatuses(List<String> macs,long monthTimestamp,ObservableEmitter<Object> emitter)throws Exception{
        // Emits a single value and never completes.
        emitter.onNext(DayStatusStore.getInstance().query(macs,monthTimestamp));
    }

    private void showDayStatuses(HashMap map)throws Exception{
        view.onDayStatusLoaded(map);
    }

    public final synchronized void queryCurrentMonth(List<String> macs,long monthTimestamp){
        // Example: a monthTimestamp in mid-March gives from as 1 March 00:00:00.000 and to as 31
        // March 23:59:59.000, in the device's default time zone, because to is the next month's
        // start minus one second.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(monthTimestamp);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long from = calendar.getTime().getTime();
        calendar.add(Calendar.MONTH, 1);
        long to = calendar.getTime().getTime()-1000;
        StringBuilder macsStringBuilder = new StringBuilder();
        for (String mac : macs) {
            macsStringBuilder.append(mac).append(",");
        }
        String macStr = macsStringBuilder.toString();
        BaseBody body = new BaseBody(new HistoryQueryBody(macStr.replaceAll(":", ""), from, to, 0));
        Observable<HttpResponse<HashMap<String, List<DayItemStatus>>>> observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).getBatchHistoryStatus(body);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(monthDisposables::add)
                .subscribe(new HttpCallback<HashMap<String, List<DayItemStatus>>>(null) {
            @Override
            public void onResponse(HttpResponse<HashMap<String, List<DayItemStatus>>> httpBean) {
                HashMap<String, List<DayItemStatus>> dataMap = httpBean.getData();
                if (dataMap != null){
                    for (List values : dataMap.values()) {
                        DayStatusStore.getInstance().saveAll(values);
                    }
                    // Reading the store again after saving delivers the statuses to the view
                    // through the same path as the first read.
                    loadStoredDayStatuses(macs, monthTimestamp);
                }
            }
        });
    }

}
