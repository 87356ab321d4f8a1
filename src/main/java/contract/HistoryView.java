package contract;

import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.HistoryBean;

import java.util.HashMap;
import java.util.List;

/**
 * The history charts and month status of up to four batteries.
 */
public interface HistoryView extends RequestCallback {
    /**
     * One list per device, in the order asked for. Called from the history thread.
     */
    void onHistoryLoaded(List<List<HistoryBean>> data, boolean noMoreHistoryData);

    void onDayStatusLoaded(HashMap map);
}
