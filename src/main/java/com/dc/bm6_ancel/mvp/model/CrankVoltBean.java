/*
 * Records one crank test with a voltage, duration, status and a JSON series of samples.
 * getVoltProgress maps voltage to a percentage with a base of 9.6 when beta is set and 8
 * otherwise. From 0 to the base fills 0–60, from the base to 14 fills 60–80, and each volt above
 * 14 adds 10.
 */
package com.dc.bm6_ancel.mvp.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.core.BatteryUtils;
import app.core.TimeFormatter;

public class CrankVoltBean implements Serializable {

    public String mac;
    public long testTimestamp;

    public float voltage;
    public int status;
    public int duration;
    public String chartData;

    public boolean isUpLoaded;

    public List<Float> getList(){
        List<Float> list  = new Gson().fromJson(chartData, new TypeToken<List<Float>>() {}.getType());
        if(list != null){
            // remove(0f) removes the first element equal to 0.0 by value, not the element at index
            // 0, and later zeros stay; a null parse result yields an empty list.
            list.remove(0f);
        }else {
            list = new ArrayList<>();
        }
        return list;
    }

    public String getMac(){
        return BatteryUtils.formatMacAddress(mac);
    }

    public String getTestTimeStr(){
        return TimeFormatter.formatYearMonthChinese(testTimestamp);
    }

    public int getVoltProgress(boolean beta) {
        float baseNum = beta ? 9.6f : 8f;
        double delt = 0;
        double progress ;
        if (voltage <= baseNum ){
            // With beta true, 10.0 gives 60 + 0.4/4.4*20 = 61.8, truncated to 61.
            progress = (voltage /baseNum)*0.6*100;

        }else if (voltage <= 14.0){
            delt = (voltage-baseNum)/(14.0-baseNum)*100*0.2;
            progress = 60+delt;
        }else {
            delt = (voltage-14.0)/2*100*0.2;
            progress = 80+delt;
        }
        return (int) progress;
    }
}
