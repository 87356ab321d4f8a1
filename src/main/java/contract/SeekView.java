package contract;

import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.ParkBean;

/**
 * The find-car screen.
 */
public interface SeekView extends RequestCallback {
    /**
     * The battery's newest park place, or null when it has none.
     */
    void showPark(ParkBean bean);

    /**
     * The park photo was uploaded (url: its address).
     */
    void onParkImageUploaded(boolean success, String url);

    /**
     * The parking clock was set (type 1, ringing at timestamp) or cancelled (type 0).
     */
    void onParkClockSet(boolean success, int type, long timestamp);
}
