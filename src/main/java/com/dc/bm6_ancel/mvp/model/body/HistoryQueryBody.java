/*
 * Carries a mac, start and end timestamps as longs, and an int dataflag, each written by Gson
 * under its field name, with dataflag spelled in lower case.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class HistoryQueryBody extends GsonBody {

    private String mac;
    private long startTimestamp;
    private long endTimestamp;
    private int dataflag;

    public HistoryQueryBody(String mac, long startTimestamp, long endTimestamp, int dataflag) {
        this.mac = mac;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.dataflag = dataflag;
    }
}
