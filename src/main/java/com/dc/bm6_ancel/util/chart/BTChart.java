/*
 * Draws one voltage polyline on a volt grid. onDraw first works out the volt range from the
 * points, then draws the gridlines with whole-volt labels, the left axis line and the path. Points
 * are (x fraction 0..1, volts) and are set through setLineData, which triggers a redraw.
 */
package com.dc.bm6_ancel.util.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dc.bm6_ancel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The voltage line of a cranking test: x runs over the test from 0 to 1, y is in volts, with the
 * voltage grid labelled on the left.
 */
public class BTChart extends View {
    public List<PointF> lineData = new ArrayList<>();

    public final Paint gridPaint = new Paint();
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;

    public BTChart(Context context) {
        this(context, null);
    }

    public BTChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gridPaint.setColor(ContextCompat.getColor(context, R.color.base_divider));
        labelPaint.setColor(ContextCompat.getColor(context, R.color.base_text_secondary));
        labelPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(ContextCompat.getColor(context, R.color.chart_series_0));
    }

    public void setLineData(@Nullable List<PointF> data) {
        lineData = data == null ? new ArrayList<>() : data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Voltage range: the data rounded out to whole volts, at least 8..14 V.
        float low = 8f;
        float high = 14f;
        for (PointF p : lineData) {
            low = Math.min(low, p.y);
            high = Math.max(high, p.y);
        }
        float minVolt = (float) Math.floor(low);
        float maxVolt = (float) Math.ceil(high);
        // Aims for about six gridlines. The step is the range divided by 6, rounded up to whole
        // volts, and the top is raised to a whole number of steps. Example: data from 5.3 to 14 V
        // gives a range of 5..14 and a step of ceil(9/6) = 2. The top becomes 5 + 2*ceil(9/2) =
        // 15, so lines fall at 5, 7, ..., 15.
        int step = Math.max(1, (int) Math.ceil((maxVolt - minVolt) / 6f));
        maxVolt = minVolt + step * (float) Math.ceil((maxVolt - minVolt) / step);

        // 32 dp on the left is kept free for the volt labels.
        float left = 32 * density;
        float top = 8 * density;
        float right = getWidth() - 8 * density;
        float bottom = getHeight() - 8 * density;
        // The small slack keeps the top line when repeated float additions land just above
        // maxVolt.
        for (float v = minVolt; v <= maxVolt + 0.001f; v += step) {
            float y = bottom - (bottom - top) * (v - minVolt) / (maxVolt - minVolt);
            canvas.drawLine(left, y, right, y, gridPaint);
            canvas.drawText(String.format(Locale.ENGLISH, "%.0fV", v), 2 * density, y + 4 * density, labelPaint);
        }
        canvas.drawLine(left, top, left, bottom, gridPaint);

        Path path = new Path();
        for (int i = 0; i < lineData.size(); i++) {
            PointF p = lineData.get(i);
            // x is clamped to 0..1, so stray points stay within the plot's width.
            float x = left + (right - left) * Math.max(0, Math.min(1, p.x));
            float y = bottom - (bottom - top) * (p.y - minVolt) / (maxVolt - minVolt);
            // The first point starts the path, and later points are joined in list order, not
            // sorted by x.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
