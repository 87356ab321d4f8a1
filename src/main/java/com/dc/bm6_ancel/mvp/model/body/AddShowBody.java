/*
 * Carries a mac string and an int seq, which Gson writes under those two keys.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class AddShowBody extends GsonBody {

    private String mac;
    private int seq;

    public AddShowBody(String mac, int seq) {
        this.mac = mac;
        this.seq = seq;
    }

}
