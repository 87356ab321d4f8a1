/*
 * Wraps a single serialNo string for Gson serialization.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class SerialNoBody extends GsonBody {

    private String serialNo;

    public SerialNoBody(String serialNo) {
        this.serialNo = serialNo;
    }
}
