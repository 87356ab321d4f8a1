/*
 * Wraps a single parkId string for Gson serialization.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class ParkIdBody extends GsonBody {

    private String parkId;

    public ParkIdBody(String parkId) {
        this.parkId = parkId;
    }
}
