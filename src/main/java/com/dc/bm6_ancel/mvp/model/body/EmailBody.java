/*
 * Carries email, authCode, imei and token strings; by default Gson skips null fields, so any of
 * these left null is dropped from the JSON.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class EmailBody extends GsonBody {

    private String email;
    private String authCode;
    private String imei;
    private String token;

    public EmailBody(String email, String authCode, String imei, String token) {
        this.email = email;
        this.authCode = authCode;
        this.imei = imei;
        this.token = token;
    }
}
