/*
 * exportData turns the month into a millisecond range and asks the server for it. The reply passes
 * through writeReport before it reaches the callback, so the callback only sees a reply whose data
 * is the written file's path. writeReport copies the server's code and message, so a success can
 * reach the callback even when no workbook was written. The callback shares a file only when a
 * path came back.
 */
package presenter;

import android.content.Context;

import app.core.BatteryUtils;
import app.core.ExcelExporter;
import app.network.ApiService;
import app.network.RetrofitProvider;

import base.BasePresenter;
import base.HttpCallback;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.dc.bm6_ancel.mvp.model.HistoryBean;
import com.dc.bm6_ancel.mvp.model.HistoryBeanNet;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.ShareData;
import com.dc.bm6_ancel.mvp.model.body.AllDataBody;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;

import contract.ShareView;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Exports one battery's month (history, cranking and charging tests, trips) to a workbook and
 * shares it.
 */
public class SharePresenter extends BasePresenter<ShareView> {

    public SharePresenter(ShareView view) {
        super(view);
    }

    /**
     * The month's data comes from the server; the workbook is written on the request's io thread
     * and the reply's data becomes its path.
     */
    public void exportData(String mac, Calendar month) {
        // Cloned so the caller's Calendar is not moved; for any day in March the range runs from 1
        // March 00:00:00.000 to the last instant before 1 April, 31 March 23:59:59.999.
        Calendar from = (Calendar) month.clone();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 1);
        // Captured before the request so that the lambda uses the month's first instant.
        Date date = from.getTime();
        // The server takes the mac without colons, so AA:BB:CC becomes AABBCC.
        BaseBody body = new BaseBody(new AllDataBody(mac.replaceAll(":", ""), from.getTimeInMillis(), to.getTimeInMillis() - 1));
        Observable<HttpResponse<String>> observable = RetrofitProvider.getMainRetrofit().create(ApiService.class).getAllData(body)
                .map(response -> writeReport(mac, date, response));
        addDisposable(observable, new HttpCallback<String>(view) {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSuccess() && response.getData() != null) {
                    // The screen that asked shares the file.
                    Context context = view instanceof Context ? (Context) view : ActivityUtils.getTopActivity();
                    BatteryUtils.shareFile(context, new File(response.getData()));
                }
            }
        });
    }

    /**
     * An exception thrown here ends the request's stream with an error instead of a reply.
     */
    public static HttpResponse<String> writeReport(String mac, Date date, HttpResponse<ShareData> response) throws Exception {
        HttpResponse<String> result = new HttpResponse<>();
        result.setCode(response.getCode());
        result.setMsg(response.getMsg());
        ShareData data = response.getData();
        if (response.isSuccess() && data != null) {
            List<List<HistoryBean>> history = new ArrayList<>();
            if (data.getHistory() != null) {
                // Days whose list is null are skipped, so the workbook gets one entry for each day
                // that has a list.
                for (HistoryBeanNet day : data.getHistory()) {
                    if (day.getList() != null) {
                        history.add(day.getList());
                    }
                }
            }
            result.setData(ExcelExporter.exportReport(Utils.getApp(), mac, date, history,
                    orEmpty(data.getCranking()), orEmpty(data.getCharging()), orEmpty(data.getTrip())));
        }
        return result;
    }

    /**
     * Returns the list itself when present, else a new empty list, so the exporter never receives
     * null for a section.
     */
    public static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }
}
