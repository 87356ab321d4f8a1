/*
 * Wraps a TripBody: its JSON and the publicKey string resource go to RsaEncrypter.encrypt, and the
 * result is kept as jdata. gpsData is stored as given, and GsonBody.toString writes both fields as
 * the outer JSON.
 */
package com.dc.bm6_ancel.mvp.model.body;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;

import app.core.RsaEncrypter;

public class UploadTripBody extends GsonBody {

    /**
     * jdata : 加密参数
     * gpsData : 行程轨迹
     */

    private String jdata;
    private String gpsData;

    public UploadTripBody(TripBody body, String gpsData) {
        jdata = RsaEncrypter.encrypt(body.toString(), MyApp.getInstance().getString(R.string.publicKey));
        this.gpsData = gpsData;
    }
}
