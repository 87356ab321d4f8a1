/*
 * Groups voltage curves by an integer slot key together with the time the curves start.
 */
package com.dc.bm6_ancel.mvp.model;

import java.util.List;
import java.util.Map;

public class CurveDataBean {

    private long startTime;
    private Map<Integer, List<VoltPoint>> curvesBySlot;

    public CurveDataBean(long startTime, Map<Integer, List<VoltPoint>> curvesBySlot) {
        this.startTime = startTime;
        this.curvesBySlot = curvesBySlot;
    }

    public Map<Integer, List<VoltPoint>> getCurvesBySlot() {
        return curvesBySlot;
    }

    public long getStartTime() {
        // A zero start time reads as the current time, so each call can return a different value.
        return startTime == 0 ? System.currentTimeMillis() : startTime;
    }
}
