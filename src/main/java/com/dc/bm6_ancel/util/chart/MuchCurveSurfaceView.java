/*
 * Extends the single-curve chart to a map of up to four curves. The draw flags choose which map
 * entries count, drawFrame scales the grid to the chosen curves only, and each chosen curve is
 * drawn in its slot's colour. setCurveData sets all flags and the data in one call, refreshCurve
 * swaps only the data and start time, and each setDraw_ toggles one flag and redraws.
 */
package com.dc.bm6_ancel.util.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.model.VoltPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live voltage curves of up to four batteries on one time axis, keyed by slot 0..3, each in its
 * own colour and shown only while its draw flag is set.
 */
public class MuchCurveSurfaceView extends CurveSurfaceView {
    /**
     * Only keys 0..3 are ever read; curves under any other key are never drawn.
     */
    public Map<Integer, List<VoltPoint>> mMap = new HashMap<>();
    public final boolean[] draw = new boolean[4];
    public final Paint[] slotPaints = new Paint[4];

    public MuchCurveSurfaceView(Context context) {
        this(context, null);
    }

    public MuchCurveSurfaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        int[] colors = {R.color.chart_series_0, R.color.chart_series_1, R.color.chart_series_2, R.color.chart_series_3};
        for (int i = 0; i < 4; i++) {
            // Copying linePaint keeps its stroke style and width, so only the colour differs per
            // slot.
            slotPaints[i] = new Paint(linePaint);
            slotPaints[i].setColor(ContextCompat.getColor(context, colors[i]));
        }
    }

    public void setCurveData(@Nullable Map<Integer, List<VoltPoint>> map, long startTime,
                             boolean draw1, boolean draw2, boolean draw3, boolean draw4) {
        draw[0] = draw1;
        draw[1] = draw2;
        draw[2] = draw3;
        draw[3] = draw4;
        refreshCurve(map, startTime);
    }

    public void refreshCurve(@Nullable Map<Integer, List<VoltPoint>> map, long startTime) {
        this.mMap = map == null ? new HashMap<>() : map;
        this.startTime = startTime;
        invalidate();
    }

    public Map<Integer, List<VoltPoint>> getmMap() {
        return mMap;
    }

    public void setDraw_1(boolean draw1) {
        draw[0] = draw1;
        invalidate();
    }

    public void setDraw_2(boolean draw2) {
        draw[1] = draw2;
        invalidate();
    }

    public void setDraw_3(boolean draw3) {
        draw[2] = draw3;
        invalidate();
    }

    public void setDraw_4(boolean draw4) {
        draw[3] = draw4;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inherited single points list is not drawn here, only the map.
        List<List<VoltPoint>> shown = new ArrayList<>();
        for (int slot = 0; slot < 4; slot++) {
            // A hidden slot adds null, so the list always has four entries lined up with
            // slotPaints, and hidden curves do not stretch the voltage range.
            shown.add(draw[slot] ? mMap.get(slot) : null);
        }
        // The frame has to come first, because it sets the range and plot area the curves are
        // mapped with.
        drawFrame(canvas, shown);
        for (int slot = 0; slot < 4; slot++) {
            drawCurve(canvas, shown.get(slot), slotPaints[slot]);
        }
    }
}
