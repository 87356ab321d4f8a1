/*
 * Copies a TravelBean into twenty string fields, turning every value into text so that Gson writes
 * each one as a JSON string. UploadTripBody then takes this object, turns it into JSON, and passes
 * that to RsaEncrypter.encrypt along with the GPS data.
 */
package com.dc.bm6_ancel.mvp.model.body;

import com.dc.bm6_ancel.mvp.model.TravelBean;

public class TripBody extends GsonBody {

    private String mac;
    private String startTimestamp;
    private String endTimestamp;
    private String mileage;
    private String speedUp;
    private String speedDown;
    private String tripType;
    private String startLatitude;
    private String startLongitude;
    private String endLatitude;
    private String endLongitude;
    private String startAddress;
    private String endAddress;
    private String totalFee;
    private String parkingRate;
    private String isCn;
    private String roadToll;
    private String fuelFee;
    private String remarks;
    private String purpose;

    public TripBody(TravelBean bean) {
        // Removes every colon from the mac, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; a null
        // mac throws NullPointerException here.
        mac = bean.getMac().replaceAll(":", "");
        // Appending "" turns each getter result into a string. A null reference becomes the text
        // "null" rather than null, so Gson still writes the key.
        startTimestamp = bean.getStartTimestamp() + "";
        endTimestamp = bean.getEndTimestamp() + "";
        mileage = bean.getMileage() + "";
        speedUp = bean.getSpeedUp() + "";
        speedDown = bean.getSpeedDown() + "";
        tripType = bean.getTripType() + "";
        startLatitude = bean.getStartLatitude() + "";
        startLongitude = bean.getStartLongitude() + "";
        endLatitude = bean.getEndLatitude() + "";
        endLongitude = bean.getEndLongitude() + "";
        startAddress = bean.getStartAddress() + "";
        endAddress = bean.getEndAddress() + "";
        totalFee = bean.getTotalFee() + "";
        parkingRate = bean.getParkingRate() + "";
        isCn = bean.getIsCn() + "";
        roadToll = bean.getRoadToll() + "";
        fuelFee = bean.getFuelFee() + "";
        remarks = bean.getRemarks() + "";
        purpose = bean.getPurpose() + "";
    }
}
