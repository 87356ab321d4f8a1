/*
 * Holds a mac, recordDate and syncTimestamp as strings, with int status codes for battery voltage
 * and temperature; UploadHistoryBody turns it into JSON and passes that to RsaEncrypter.encrypt
 * for jdata.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class HistoryBody extends GsonBody {

    private String mac;
    private String recordDate;
    private int batteryVolStatus;
    private int batteryTempStatus;
    private String syncTimestamp;

    public HistoryBody(String mac, String recordDate, int batteryVolStatus, int batteryTempStatus, String syncTimestamp) {
        this.mac = mac;
        this.recordDate = recordDate;
        this.batteryVolStatus = batteryVolStatus;
        this.batteryTempStatus = batteryTempStatus;
        this.syncTimestamp = syncTimestamp;
    }
}
