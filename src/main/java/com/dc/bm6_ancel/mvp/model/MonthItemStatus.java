/*
 * Holds a per-month status record for a device and user, with year, month and day kept as strings.
 * equals and hashCode use month alone. In a HashSet or in List.contains, two records with the same
 * month string count as equal even when their year, mac or user differ.
 */
package com.dc.bm6_ancel.mvp.model;

public class MonthItemStatus {
    private String day;
    private String id;
    private String mac;
    private String month;
    private Object updateTime;
    private int userId;
    private String year;

    /**
     * The no-argument constructor leaves month null, and equals and hashCode then throw, so set
     * month before comparing or hashing.
     */
    public MonthItemStatus() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        MonthItemStatus status = (MonthItemStatus) obj;

        // Throws NullPointerException when this record's month is null. A null month on the other
        // record just gives false.
        return month.equals(status.month);
    }

    public String getDay() {
        return day;
    }

    public String getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public String getMonth() {
        return month;
    }

    public Object getUpdateTime() {
        return updateTime;
    }

    public int getUserId() {
        return userId;
    }

    public String getYear() {
        return year;
    }

    @Override
    public int hashCode() {
        // Hashes only month to stay consistent with equals; a null month throws here as well.
        return month.hashCode();
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setUpdateTime(Object updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * The month-only constructors suit lookups through equals, since no other field is compared.
     */
    public MonthItemStatus(String month) {
        this.month = month;
    }

    public MonthItemStatus(String month, String year) {
        this.month = month;
        this.year = year;
    }
}
