/*
 * Carries loginName, password and token strings; GsonBody.toString writes the password into the
 * JSON just like the other fields.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class LoginBody extends GsonBody {

    private String loginName;
    private String password;
    private String token;

    public LoginBody(String loginName, String password, String token) {
        this.loginName = loginName;
        this.password = password;
        this.token = token;
    }
}
