/*
 * Pairs an email string with an imei string for Gson serialization under those two keys.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class CodeEmailBody extends GsonBody {

    private String email;
    private String imei;

    public CodeEmailBody(String email, String imei) {
        this.email = email;
        this.imei = imei;
    }
}
