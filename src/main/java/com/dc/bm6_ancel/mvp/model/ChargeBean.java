/*
 * Records one charging-system test for a device and maps its ripple, no-load and loaded voltages
 * to progress percentages. The two voltage scales are piecewise linear: 0 to baseNum fills 0–60,
 * baseNum to 14.7 fills 60–80, and 14.7 to 16 fills 80–100. baseNum is 13.5 when beta is set and
 * 13 otherwise, and values outside the range are not clamped.
 */
package com.dc.bm6_ancel.mvp.model;

import java.io.Serializable;

import app.core.BatteryUtils;
import app.core.TimeFormatter;

public class ChargeBean implements Serializable {

    public String mac;
    public long testTimestamp;

    public float rippleVolt;
    public float noloadVolt;
    public float loadVolt;
    public int status;

    public boolean isUpLoaded;

    public String getMac(){
        return BatteryUtils.formatMacAddress(mac);
    }

    public String getTestTimeStr(){
        return TimeFormatter.formatYearMonthChinese(testTimestamp);
    }

    public int getRipVoltProgress() {
        // Rounds up: rippleVolt 1.5 gives ceil(0.5) = 1, and 300 gives 100.
        int p = (int) Math.ceil(rippleVolt*100/300);
        return p;
    }


    public int getNoLoadVoltProgress(boolean beta) {
        float baseNum = beta ? 13.5f : 13f;
        double delt = 0;
        double progress ;
        if (noloadVolt <=baseNum){
            // With beta false, 12.4 gives 12.4/13*60 = 57.2, truncated to 57; 14.0 gives 60 +
            // 1/1.7*20 = 71.76, truncated to 71.
            progress = (noloadVolt/baseNum)*0.6*100;

        }else if (noloadVolt < 14.7f){
            delt = (noloadVolt-baseNum)/(14.7-baseNum)*100*0.2;
            progress = 60+delt;
        }else {
            delt = (noloadVolt-14.7)/(16-14.7)*100*0.2;
            progress = 80+delt;
        }
        return (int) progress;
    }

    public int getLoadVoltProgress(boolean beta) {
        float baseNum = beta ? 13.5f : 13f;
        double delt = 0;
        double progress ;
        if (loadVolt <=baseNum){
            progress = (loadVolt/baseNum)*0.6*100;

        }else if (loadVolt < 14.7f){
            delt = (loadVolt-baseNum)/(14.7-baseNum)*100*0.2;
            progress = 60+delt;
        }else {
            delt = (loadVolt-14.7)/(16-14.7)*100*0.2;
            progress = 80+delt;
        }
        return (int) progress;
    }
}
