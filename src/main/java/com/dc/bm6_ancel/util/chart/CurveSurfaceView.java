/*
 * Draws a five-minute voltage chart that one or more curves can share. drawFrame first scans all
 * the given curves to fix minVolt, maxVolt and the plot rectangle, stores them in fields, and
 * draws the grid. drawCurve, xOf and yOf all read those fields, so drawFrame has to run before
 * drawCurve within a draw. onDraw here passes the single points list; MuchCurveSurfaceView passes
 * several curves and draws each with its own paint.
 */
package com.dc.bm6_ancel.util.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.model.VoltPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Live voltage curve of one battery: one sample a second over five minutes. A point's index is its
 * x slot (0..299); the time axis starts at the minute of startTime and is labelled every minute.
 * Negative voltages are gaps.
 */
public class CurveSurfaceView extends View {
    /**
     * 300 one-second slots make five minutes, and 60 slots make one minute.
     */
    public static final int SLOTS = 300;
    public static final int SLOTS_PER_LABEL = 60;

    public List<VoltPoint> points = new ArrayList<>();
    /**
     * The start time is the creation time until setPoints supplies one.
     */
    public long startTime = System.currentTimeMillis();

    public final Paint gridPaint = new Paint();
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    // Plot area and voltage range of the last layout.
    public float left, top, right, bottom;
    public float minVolt, maxVolt;

    public CurveSurfaceView(Context context) {
        this(context, null);
    }

    public CurveSurfaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gridPaint.setColor(ContextCompat.getColor(context, R.color.base_divider));
        gridPaint.setStrokeWidth(1);
        labelPaint.setColor(ContextCompat.getColor(context, R.color.base_text_secondary));
        labelPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(ContextCompat.getColor(context, R.color.chart_series_0));
    }

    /**
     * A null list clears the curve.
     */
    public void setPoints(@Nullable List<VoltPoint> points, long startTime) {
        // The given list is kept as it is, so changes made to it show up on the next redraw.
        this.points = points == null ? new ArrayList<>() : points;
        this.startTime = startTime;
        invalidate();
    }

    public List<VoltPoint> getPoints() {
        return points;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<List<VoltPoint>> curves = new ArrayList<>();
        // Wrapping the single list lets the shared frame code serve both single-curve and
        // multi-curve drawing.
        curves.add(points);
        drawFrame(canvas, curves);
        drawCurve(canvas, points, linePaint);
    }

    /**
     * Works out the voltage range from the curves (at least 10..16 V) and draws the grid with its
     * voltage and time labels.
     */
    public void drawFrame(Canvas canvas, Collection<List<VoltPoint>> curves) {
        float low = 10f;
        float high = 16f;
        for (List<VoltPoint> curve : curves) {
            if (curve == null) {
                continue;
            }
            for (VoltPoint p : curve) {
                // Negative voltages are gaps and are left out of the range.
                if (p.getVoltage() >= 0) {
                    low = Math.min(low, p.getVoltage());
                    high = Math.max(high, p.getVoltage());
                }
            }
        }
        minVolt = (float) Math.floor(low);
        maxVolt = (float) Math.ceil(high);
        // Example: values that stay within 10..16 give a step of 1 and seven lines. A 17.4 V peak
        // gives 10..18, a step of ceil(8/6) = 2 and a top of 10 + 2*4 = 18, so lines fall at 10,
        // 12, ..., 18.
        int step = Math.max(1, (int) Math.ceil((maxVolt - minVolt) / 6f));
        maxVolt = minVolt + step * (float) Math.ceil((maxVolt - minVolt) / step);

        left = 32 * density;
        top = 8 * density;
        right = getWidth() - 8 * density;
        // The bottom margin is larger than the top one to leave room for the time labels.
        bottom = getHeight() - 18 * density;

        for (float v = minVolt; v <= maxVolt + 0.001f; v += step) {
            float y = yOf(v);
            canvas.drawLine(left, y, right, y, gridPaint);
            canvas.drawText(String.format(Locale.ENGLISH, "%.0fV", v), 2 * density, y + 4 * density, labelPaint);
        }
        // startTime is rounded down to the whole minute, and labels go at slots 0, 60, ..., 300,
        // which are that minute and the next five.
        long firstMinute = startTime / 60000 * 60000;
        for (int slot = 0; slot <= SLOTS; slot += SLOTS_PER_LABEL) {
            float x = xOf(slot);
            canvas.drawLine(x, top, x, bottom, gridPaint);
            String label = timeFormat.format(new Date(firstMinute + slot * 1000L));
            float width = labelPaint.measureText(label);
            // The label is kept inside the view at both edges, even if that moves it off-centre
            // from its gridline.
            float labelX = Math.max(0, Math.min(x - width / 2, getWidth() - width));
            canvas.drawText(label, labelX, getHeight() - 4 * density, labelPaint);
        }
    }

    public void drawCurve(Canvas canvas, @Nullable List<VoltPoint> curve, Paint paint) {
        if (curve == null || curve.isEmpty()) {
            return;
        }
        Path path = new Path();
        boolean penDown = false;
        for (VoltPoint p : curve) {
            // A negative voltage breaks the line, and the next valid point starts a new piece.
            if (p.getVoltage() < 0) {
                penDown = false;
                continue;
            }
            // x comes from the point's own index, not its place in the list, so skipped indices
            // are bridged by a straight segment rather than shifting the curve.
            float x = xOf(p.getIndex());
            float y = yOf(p.getVoltage());
            if (penDown) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                penDown = true;
            }
        }
        canvas.drawPath(path, paint);
    }

    public float xOf(int slot) {
        // Example: on a plot from 32 to 332 px, slot 150 is at 32 + 300*150/300 = 182.
        return left + (right - left) * slot / SLOTS;
    }

    public float yOf(float volt) {
        // Uses the range and plot area stored by the last drawFrame.
        return bottom - (bottom - top) * (volt - minVolt) / (maxVolt - minVolt);
    }
}
