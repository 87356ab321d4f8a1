package contract;

import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.MonthItemStatus;

import java.util.List;

/**
 * The trip tab: the months of a year that hold trips.
 */
public interface TripView extends RequestCallback {
    void showMonthStatus(List<MonthItemStatus> monthItemStatuses);
}
