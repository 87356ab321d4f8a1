/*
 * Carries userKey, idToken, grantType, tokenSecret, name and token strings; Gson leaves out any
 * that are null, so a caller can pass null to drop a key from the JSON.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class ThirdLoginBody extends GsonBody {

    private String userKey;
    private String idToken;
    private String grantType;
    private String tokenSecret;
    private String name;
    private String token;

    public ThirdLoginBody(String userKey, String idToken, String grantType, String tokenSecret, String name, String token) {
        this.userKey = userKey;
        this.idToken = idToken;
        this.grantType = grantType;
        this.tokenSecret = tokenSecret;
        this.name = name;
        this.token = token;
    }
}
