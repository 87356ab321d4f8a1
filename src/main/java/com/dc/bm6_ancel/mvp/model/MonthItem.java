/*
 * Represents one month entry by a millisecond timestamp, with a flag for an "all" entry. isEnable
 * compares the timestamp with the current time, and isSelect compares two timestamps by their
 * formatted year-month text.
 */
package com.dc.bm6_ancel.mvp.model;

import java.util.Calendar;

import app.core.TimeFormatter;

public class MonthItem {

    private boolean isAll;

    private long time;

    public MonthItem(long time, boolean isAll) {
        this.time = time;
        this.isAll = isAll;
    }

    public long getTime() {
        return time;
    }

    public boolean isAll() {
        return isAll;
    }

    /**
     * Enabled when the timestamp is not later than now, so a future month is disabled.
     */
    public boolean isEnable() {
        return time <= Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Matches when both timestamps format to the same year-month string, so any two instants in
     * that month select each other, whatever their day or time.
     */
    public boolean isSelect(long time) {
        String old = TimeFormatter.formatYearMonthChinese(this.time);
        String newStr = TimeFormatter.formatYearMonthChinese(time);
        return old.equalsIgnoreCase(newStr);
    }
}
