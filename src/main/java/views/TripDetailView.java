package views;

import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.TravelBean;

/**
 * The trip detail screen.
 */
public interface TripDetailView extends RequestCallback {
    /**
     * null when the trip is not found.
     */
    void showTravel(TravelBean travel);

    void onTripUpdated(boolean success);
}
