/*
 * Wraps a JSON payload in one jdata field, holding what RsaEncrypter.encrypt returns for that JSON
 * and the publicKey string resource.
 */
package com.dc.bm6_ancel.mvp.model.body;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;

import app.core.RsaEncrypter;

public class BaseBody {

    private String jdata;

    public BaseBody(String json) {
        jdata = RsaEncrypter.encrypt(json, MyApp.getInstance().getString(R.string.publicKey));
    }

    /**
     * Works like the String constructor, with the body's GsonBody.toString JSON as the input.
     */
    public BaseBody(GsonBody body) {
        jdata = RsaEncrypter.encrypt(body.toString(), MyApp.getInstance().getString(R.string.publicKey));
    }

    /**
     * Skips the encrypter entirely and leaves jdata empty.
     */
    public BaseBody() {
        jdata = "";
    }
}
