/*
 * Wraps a single mac string, which Gson writes as a JSON object with one key.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class MacBody extends GsonBody {

    private String mac;

    public MacBody(String mac) {
        this.mac = mac;
    }
}
