/*
 * Carries a parkId, an int clockSwitch, a long clockTimestamp and a token, each under its field
 * name, with clockSwitch and clockTimestamp written as JSON numbers.
 */
package com.dc.bm6_ancel.mvp.model.body;

public class ParkClockBody extends GsonBody {

    private String parkId;
    private int clockSwitch;
    private long clockTimestamp;
    private String token;

    public ParkClockBody(String parkId, int clockSwitch, long clockTimestamp, String token) {
        this.parkId = parkId;
        this.clockSwitch = clockSwitch;
        this.clockTimestamp = clockTimestamp;
        this.token = token;
    }
}
