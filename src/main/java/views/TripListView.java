package views;

import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.TripListAllBean;

/**
 * One trip list page (one trip type) of the trip tab.
 */
public interface TripListView extends RequestCallback {
    void showTripList(TripListAllBean tripListAllBean);
}
