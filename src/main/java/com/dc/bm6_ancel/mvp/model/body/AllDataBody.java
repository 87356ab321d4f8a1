/*
 * Carries a mac with a start and an end timestamp; Gson writes the two longs as JSON numbers, and
 * nothing here checks their order.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class AllDataBody extends GsonBody {

    private String mac;
    private long startTimestamp;
    private long endTimestamp;

    public AllDataBody(String mac, long startTimestamp, long endTimestamp) {
        this.mac = mac;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

}
