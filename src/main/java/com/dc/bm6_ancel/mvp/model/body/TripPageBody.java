/*
 * Carries a mac, start, end and node timestamps, a tripType and a pageSize. The three timestamps
 * are longs and go out as JSON numbers, while tripType and pageSize are strings and go out quoted.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class TripPageBody extends GsonBody {

    private String mac;
    private long startTimestamp;
    private long endTimestamp;
    private long nodeTimestamp;
    private String tripType;
    private String pageSize;

    public TripPageBody(String mac, long startTimestamp, long endTimestamp, long nodeTimestamp, String tripType, String pageSize) {
        this.mac = mac;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.nodeTimestamp = nodeTimestamp;
        this.tripType = tripType;
        this.pageSize = pageSize;
    }
}
