/*
 * Wraps a single tripId string for Gson serialization.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class TripIdBody extends GsonBody {

    private String tripId;

    public TripIdBody(String tripId) {
        this.tripId = tripId;
    }

}
