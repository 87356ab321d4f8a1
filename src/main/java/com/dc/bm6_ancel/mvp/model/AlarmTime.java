package com.dc.bm6_ancel.mvp.model;

/**
 * A parking clock preset in seconds, and whether it is the chosen one.
 */
public class AlarmTime {
    private boolean select;
    private long time;

    public AlarmTime(long time) {
        this.time = time;
    }

    public AlarmTime(boolean select, long time) {
        this.select = select;
        this.time = time;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public long getTime() {
        return time;
    }
}
