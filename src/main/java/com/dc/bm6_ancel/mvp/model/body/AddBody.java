/*
 * Holds the values for adding a device as private fields that the constructor sets once.
 * GsonBody.toString writes them into JSON, using each field name as a key, so renaming a field
 * changes the JSON.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class AddBody extends GsonBody {

    private String mac;
    private String deviceName;
    private int type;
    private int leadType;
    private int socType;
    private String socVoltages;
    private String avgFuel;
    private String fuelPrice;
    private String firmwareVersion;
    private String firmwareType;
    private String seq;

    /**
     * Each argument goes into the field of the same name. type, leadType and socType are all ints,
     * so the compiler will not catch two of them passed in swapped positions.
     */
    public AddBody(String mac, String deviceName, int type, int leadType, int socType, String socVoltages, String avgFuel, String fuelPrice, String firmwareVersion, String firmwareType, String seq) {
        this.mac = mac;
        this.deviceName = deviceName;
        this.type = type;
        this.leadType = leadType;
        this.socType = socType;
        this.socVoltages = socVoltages;
        this.avgFuel = avgFuel;
        this.fuelPrice = fuelPrice;
        this.firmwareVersion = firmwareVersion;
        this.firmwareType = firmwareType;
        this.seq = seq;
    }
}
