/*
 * Holds a mac plus voltage, duration, testTimestamp and status, all as strings, so Gson quotes
 * every value; UploadCrankBody turns this object into JSON and passes it to RsaEncrypter.encrypt.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class CrankBody extends GsonBody {

    private String mac;
    private String voltage;
    private String duration;
    private String testTimestamp;
    private String status;

    public CrankBody(String mac, String voltage, String duration, String testTimestamp, String status) {
        this.mac = mac;
        this.voltage = voltage;
        this.duration = duration;
        this.testTimestamp = testTimestamp;
        this.status = status;
    }
}
