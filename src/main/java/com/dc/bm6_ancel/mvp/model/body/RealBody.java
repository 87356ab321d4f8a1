/*
 * Holds a mac with voltage, soc, temp, status and syncTimestamp, all as strings; UploadRealBody
 * turns an instance into JSON, passes it to RsaEncrypter.encrypt, and stores the result as jdata.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class RealBody extends GsonBody {

    private String mac;
    private String voltage;
    private String soc;
    private String temp;
    private String status;
    private String syncTimestamp;

    public RealBody(String mac, String voltage, String soc, String temp, String status, String syncTimestamp) {
        this.mac = mac;
        this.voltage = voltage;
        this.soc = soc;
        this.temp = temp;
        this.status = status;
        this.syncTimestamp = syncTimestamp;
    }
}
