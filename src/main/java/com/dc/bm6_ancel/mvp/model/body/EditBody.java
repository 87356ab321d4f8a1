/*
 * Holds the first eight device fields of AddBody, from mac through fuelPrice, without
 * firmwareVersion, firmwareType or seq.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class EditBody extends GsonBody {

    private String mac;
    private String deviceName;
    private int type;
    private int leadType;
    private int socType;
    private String socVoltages;
    private String avgFuel;
    private String fuelPrice;

    /**
     * The parameter order matches AddBody's first eight parameters, so callers can pass the same
     * values in the same positions.
     */
    public EditBody(String mac, String deviceName, int type, int leadType, int socType, String socVoltages, String avgFuel, String fuelPrice) {
        this.mac = mac;
        this.deviceName = deviceName;
        this.type = type;
        this.leadType = leadType;
        this.socType = socType;
        this.socVoltages = socVoltages;
        this.avgFuel = avgFuel;
        this.fuelPrice = fuelPrice;
    }
}
