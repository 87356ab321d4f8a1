/*
 * Collects sixteen string fields about a device and the phone: serialNo, battery and SoC settings,
 * names, OS, app and firmware versions, phone model and location. GsonBody.toString writes each
 * one under its own name.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class SoCBody extends GsonBody {

    private String serialNo;
    private String typeCode;
    /**
     * leadType and socType are strings here but ints in AddBody and EditBody, so Gson writes them
     * here as quoted values.
     */
    private String batteryType;
    private String leadType;
    private String socType;
    private String socVoltages;
    private String blueName;
    private String nickName;
    private String osVersion;
    private String appVersion;
    private String firmwareVersion;
    private String firmwareType;
    private String phoneModel;
    /**
     * Unlike the doubles in ParkBody, longitude and latitude here are strings, so Gson writes them
     * quoted.
     */
    private String longitude;
    private String latitude;
    private String address;

    /**
     * All sixteen parameters are strings, so the compiler cannot catch swapped arguments; call
     * sites must keep this exact order.
     */
    public SoCBody(String serialNo, String typeCode, String batteryType, String leadType, String socType, String socVoltages, String blueName, String nickName, String osVersion, String appVersion, String firmwareVersion, String firmwareType, String phoneModel, String longitude, String latitude, String address) {
        this.serialNo = serialNo;
        this.typeCode = typeCode;
        this.batteryType = batteryType;
        this.leadType = leadType;
        this.socType = socType;
        this.socVoltages = socVoltages;
        this.blueName = blueName;
        this.nickName = nickName;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.firmwareVersion = firmwareVersion;
        this.firmwareType = firmwareType;
        this.phoneModel = phoneModel;
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }
}
