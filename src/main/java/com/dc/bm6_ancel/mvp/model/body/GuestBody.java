/*
 * Carries an imei string and a token string, which Gson writes under those keys.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class GuestBody extends GsonBody {

    private String imei;
    private String token;

    public GuestBody(String imei, String token) {
        this.imei = imei;
        this.token = token;
    }
}
