/*
 * Carries, for one device mac, a testTimestamp long, three float voltages (load, no-load and
 * ripple) and an int status, all written by Gson under their field names.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class ChargeBody extends GsonBody {

    private String mac;
    private long testTimestamp;
    private float loadVolt;
    private float noloadVolt;
    private float rippleVolt;
    private int status;

    public ChargeBody(String mac, long testTimestamp, float loadVolt, float noloadVolt, float rippleVolt, int status) {
        this.mac = mac;
        this.testTimestamp = testTimestamp;
        this.loadVolt = loadVolt;
        this.noloadVolt = noloadVolt;
        this.rippleVolt = rippleVolt;
        this.status = status;
    }
}
