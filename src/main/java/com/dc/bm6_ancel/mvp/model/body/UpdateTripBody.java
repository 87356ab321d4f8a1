/*
 * Copies a TravelBean's trip values, keyed by its tripId, into string fields for Gson. Unlike
 * TripBody, it carries duration and leaves out the coordinates, the addresses and isCn.
 */
package com.dc.bm6_ancel.mvp.model.body;

import com.dc.bm6_ancel.mvp.model.TravelBean;

public class UpdateTripBody extends GsonBody {

    private String tripId;
    private String mac;
    private String mileage;
    private String startTimestamp;
    private String endTimestamp;
    private String speedUp;
    private String speedDown;
    private String duration;
    private String tripType;
    private String totalFee;
    private String fuelFee;
    private String parkingRate;
    private String roadToll;
    private String remarks;
    private String purpose;

    public UpdateTripBody(TravelBean bean) {
        // tripId is copied as it is, so a null stays null and Gson drops the key; the fields below
        // instead become the text "null".
        tripId = bean.getTripId();
        // Colons are removed from the mac as in TripBody; a null mac throws NullPointerException.
        mac = bean.getMac().replaceAll(":", "");
        mileage = bean.getMileage() + "";
        startTimestamp = bean.getStartTimestamp() + "";
        endTimestamp = bean.getEndTimestamp() + "";
        speedUp = bean.getSpeedUp() + "";
        speedDown = bean.getSpeedDown() + "";
        duration = bean.getDuration() + "";
        tripType = bean.getTripType() + "";
        totalFee = bean.getTotalFee() + "";
        fuelFee = bean.getFuelFee() + "";
        parkingRate = bean.getParkingRate() + "";
        roadToll = bean.getRoadToll() + "";
        remarks = bean.getRemarks() + "";
        purpose = bean.getPurpose() + "";
    }
}
