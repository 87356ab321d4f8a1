package com.dc.bm6_ancel.mvp.model;

import java.util.List;
import java.util.Map;

public class CurveDataBean {

    private long startTime;
    private Map<Integer, List<VoltPoint>> integerListMap;

    public CurveDataBean(long startTime, Map<Integer, List<VoltPoint>> integerListMap) {
        this.startTime = startTime;
        this.integerListMap = integerListMap;
    }

    public Map<Integer, List<VoltPoint>> getIntegerListMap() {
        return integerListMap;
    }

    public long getStartTime() {
        // A start time of 0 reads as the current time, so repeated calls can return different
        // values.
        return startTime == 0 ? System.currentTimeMillis() : startTime;
    }
}
