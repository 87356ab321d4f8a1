/*
 * Wraps a HistoryBody: its JSON and the publicKey string resource go to RsaEncrypter.encrypt, and
 * the result is kept as jdata, with chartData stored as given beside it.
 */
package com.dc.bm6_ancel.mvp.model.body;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;

import app.core.RsaEncrypter;

public class UploadHistoryBody extends GsonBody {

    private String jdata;
    private String chartData;

    public UploadHistoryBody(HistoryBody body, String chartData) {
        jdata = RsaEncrypter.encrypt(body.toString(), MyApp.getInstance().getString(R.string.publicKey));
        this.chartData = chartData;
    }
}
