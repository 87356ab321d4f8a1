/*
 * Carries a mac and a year, both strings, so Gson writes the year as a quoted JSON string.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class MacYearBody extends GsonBody {

    private String mac;
    private String year;

    public MacYearBody(String mac, String year) {
        this.mac = mac;
        this.year = year;
    }
}
