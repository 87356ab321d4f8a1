/*
 * Draws a multi-series history chart, with a touch readout, on one shared coordinate system.
 * onDraw recomputes the plot rectangle, and xOf, yOf and timeOf map sample index, value and time
 * into it. onTouchEvent reuses that rectangle to turn a finger position into touchIndex for
 * drawPop. The setters only store values, and setSeries also drops the readout; refresh() is what
 * triggers a redraw. Series are kept as strings and parsed on every draw.
 */
package com.dc.bm6_ancel.util.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.view.battery.activity.HistoryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * History chart of up to four series over one or more days from a start date. Samples are evenly
 * spaced over the x axis (setxLabel: 0..n); every xTimes-th sample gets a time label. The y axis
 * shows the given ticks, spaced by value when proportional, or evenly with values placed between
 * their neighbouring ticks otherwise. -1001 (as "-1001" or "-1001.0"), or any non-number, in a
 * series is a gap. Touching the chart shows the values at that point.
 */
public class ChartView extends View {
    /**
     * The gap marker is compared both as raw text and as its parsed float.
     */
    public static final String GAP = "-1001";

    public long[] xLabel = new long[0];
    public int[] yLabel = new int[0];
    public int xTimes = 1;
    public String unit = "";
    public String popValueUnit = "";
    /**
     * Four series slots, each null when unused; entries are indexed by sample number.
     */
    public final String[][] series = new String[4][];
    public final boolean[] seriesVisible = {true, true, true, true};
    /**
     * Only this calendar's time is read, as the start of the axis in timeOf.
     */
    public Calendar calendar = Calendar.getInstance();
    public int days = 1;
    public boolean proportional = true;
    /** Sample under the finger, or -1. */
    public int touchIndex = -1;

    public final Paint gridPaint = new Paint();
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint[] seriesPaints = new Paint[4];
    public final Paint popPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint popTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;

    // Plot area of the last draw.
    public float left, top, right, bottom;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gridPaint.setColor(ContextCompat.getColor(context, R.color.base_divider));
        labelPaint.setColor(ContextCompat.getColor(context, R.color.base_text_secondary));
        labelPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        int[] colors = {R.color.chart_series_0, R.color.chart_series_1, R.color.chart_series_2, R.color.chart_series_3};
        for (int i = 0; i < 4; i++) {
            seriesPaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            seriesPaints[i].setStyle(Paint.Style.STROKE);
            seriesPaints[i].setStrokeWidth(1.5f * density);
            seriesPaints[i].setColor(ContextCompat.getColor(context, colors[i]));
        }
        popPaint.setColor(0xCC000000);
        popTextPaint.setColor(0xFFFFFFFF);
        popTextPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSeriesVisible(boolean v0, boolean v1, boolean v2, boolean v3) {
        seriesVisible[0] = v0;
        seriesVisible[1] = v1;
        seriesVisible[2] = v2;
        seriesVisible[3] = v3;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * A time label every xTimes samples.
     */
    public void setxTimes(int xTimes) {
        // Zero or negative values become 1, which the label loop needs in order to advance.
        this.xTimes = Math.max(1, xTimes);
    }

    public void setxLabel(long[] xLabel) {
        // Only the length of xLabel is used: it sets the number of samples, not their times.
        this.xLabel = xLabel == null ? new long[0] : xLabel;
    }

    public void setyLabel(int[] yLabel) {
        this.yLabel = yLabel == null ? new int[0] : yLabel;
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
    }

    public void setPopValueUnit(String popValueUnit) {
        this.popValueUnit = popValueUnit == null ? "" : popValueUnit;
    }

    public void setSeries(String[] s0, String[] s1, String[] s2, String[] s3) {
        series[0] = s0;
        series[1] = s1;
        series[2] = s2;
        series[3] = s3;
        // The readout is cleared because its index belonged to the old data.
        touchIndex = -1;
    }

    /**
     * Start of the x axis.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar == null ? Calendar.getInstance() : calendar;
    }

    /**
     * Range shown: its number of days sets the time per sample and the label format.
     */
    public void setDays(HistoryActivity.HistoryRange range) {
        // A null range counts as one day.
        days = range == null ? 1 : range.days;
    }

    public void setProportional(boolean proportional) {
        this.proportional = proportional;
    }

    /**
     * Drops the series and the sample count; the ticks, unit and other settings stay.
     */
    public void release() {
        for (int i = 0; i < 4; i++) {
            series[i] = null;
        }
        xLabel = new long[0];
        touchIndex = -1;
    }

    /**
     * Number of sample steps along the x axis.
     */
    public int steps() {
        // n+1 samples give n steps. 0 or 1 samples still give 1, so xOf and timeOf never divide by
        // zero.
        return Math.max(1, xLabel.length - 1);
    }

    public float xOf(int index) {
        // Example: with 5 samples (4 steps) and a plot spanning 30..330, sample 2 sits at 30 +
        // 300*2/4 = 180.
        return left + (right - left) * index / steps();
    }

    public float yOf(float value) {
        if (yLabel.length < 2) {
            // With fewer than two ticks there is no scale, so every value is drawn on the bottom
            // line.
            return bottom;
        }
        float height = bottom - top;
        if (proportional) {
            float min = yLabel[0];
            float max = yLabel[yLabel.length - 1];
            // Proportional mode is linear between the first and last tick. With ticks {0, 50, 100}
            // on a 200 px tall plot, value 25 sits 50 px above the bottom.
            return bottom - height * (value - min) / (max - min);
        }
        // Evenly spaced ticks: find the tick interval holding the value (the end ones extend).
        int last = yLabel.length - 1;
        int k = 0;
        // The search stops at the last interval, so values above the top tick extrapolate from it.
        // Values below the first tick use the first interval with a negative fraction.
        while (k < last - 1 && value > yLabel[k + 1]) {
            k++;
        }
        float fraction = (value - yLabel[k]) / (float) (yLabel[k + 1] - yLabel[k]);
        // Example: ticks {0, 10, 100} are drawn at 0, 1/2 and the full height. Value 55 lies in
        // interval 1 with fraction 0.5, so it is drawn at (1 + 0.5)/2 = 3/4 of the height.
        return bottom - height * (k + fraction) / last;
    }

    /**
     * Turns one series entry into a float, with NaN standing for a gap.
     */
    public static float parse(String value) {
        if (value == null || GAP.equals(value)) {
            return Float.NaN;
        }
        try {
            // The gap may come as a number in another form ("-1001.0" from a float series).
            float number = Float.parseFloat(value.trim());
            return number == Float.parseFloat(GAP) ? Float.NaN : number;
        } catch (NumberFormatException e) {
            // Text that does not parse is stripped down to digits, dots and minus signs and tried
            // again, so "12.5V" reads as 12.5. Anything that still fails, or leaves nothing, is a
            // gap.
            String digits = value.replaceAll("[^0-9.\\-]", "");
            try {
                return digits.isEmpty() ? Float.NaN : Float.parseFloat(digits);
            } catch (NumberFormatException e2) {
                return Float.NaN;
            }
        }
    }

    /**
     * Time of a sample: the axis spans days from the calendar's start.
     */
    public long timeOf(int index) {
        // The days are split evenly across the steps: with 1 day and 4 steps, sample 3 is 18 hours
        // after the start. Long factors keep multi-day spans from overflowing int, and multiplying
        // before dividing keeps whole milliseconds.
        return calendar.getTimeInMillis() + days * 24L * 3600_000L * index / steps();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = labelPaint.getTextSize();
        // The margins leave room for tick labels on the left, the unit above and time labels
        // below. These fields are also read by touch handling until the next draw.
        left = 30 * density;
        top = textSize + 8 * density;
        right = getWidth() - 10 * density;
        bottom = getHeight() - textSize - 8 * density;

        // The unit is drawn at the top left, above the tick labels.
        canvas.drawText(unit, 2 * density, textSize, labelPaint);
        for (int tick : yLabel) {
            float y = yOf(tick);
            canvas.drawLine(left, y, right, y, gridPaint);
            // A third of the text size moves each label down so it looks centred on its gridline.
            canvas.drawText(String.valueOf(tick), 2 * density, y + textSize / 3, labelPaint);
        }

        // A one-day range shows clock times; longer ranges show dates.
        SimpleDateFormat format = new SimpleDateFormat(days == 1 ? "HH:mm" : "MM/dd", Locale.getDefault());
        float lastLabelEnd = -1;
        // Labels are tried at samples 0, xTimes, 2*xTimes, and so on, up to the last step.
        for (int i = 0; i <= steps(); i += xTimes) {
            float x = xOf(i);
            String label = format.format(timeOf(i));
            float width = labelPaint.measureText(label);
            // The label is kept inside the view at both edges, even if that moves it off-centre
            // from its gridline.
            float labelX = Math.max(0, Math.min(x - width / 2, getWidth() - width));
            // Labels that would overlap the previous one are left out.
            if (labelX > lastLabelEnd) {
                canvas.drawLine(x, top, x, bottom, gridPaint);
                canvas.drawText(label, labelX, getHeight() - 4 * density, labelPaint);
                // A 4 dp gap must follow each drawn label before the next one can start. A skipped
                // label also skips its vertical gridline.
                lastLabelEnd = labelX + width + 4 * density;
            }
        }

        for (int s = 0; s < 4; s++) {
            // Hidden or missing series draw nothing and do not affect the y scale, which comes
            // from yLabel alone.
            if (!seriesVisible[s] || series[s] == null) {
                continue;
            }
            Path path = new Path();
            boolean penDown = false;
            // Entries beyond the last sample are ignored.
            int count = Math.min(series[s].length, steps() + 1);
            for (int i = 0; i < count; i++) {
                float value = parse(series[s][i]);
                if (Float.isNaN(value)) {
                    // A gap lifts the pen, so the next value starts a new piece instead of
                    // bridging the gap.
                    penDown = false;
                    continue;
                }
                float x = xOf(i);
                float y = yOf(value);
                if (penDown) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    // A half-pixel stub makes a value between two gaps show as a dot, since a
                    // stroked path of one point draws nothing.
                    path.lineTo(x + 0.5f, y);
                    penDown = true;
                }
            }
            canvas.drawPath(path, seriesPaints[s]);
        }

        if (touchIndex >= 0) {
            // The readout is drawn last so it sits on top of the lines.
            drawPop(canvas);
        }
    }

    /**
     * A line at the touched sample and a box with its time and the visible series' values.
     */
    public void drawPop(Canvas canvas) {
        // Relies on touchIndex being 0 or more and on the plot rectangle set by the draw in
        // progress.
        float x = xOf(touchIndex);
        canvas.drawLine(x, top, x, bottom, popPaint);
        List<String> lines = new ArrayList<>();
        List<Paint> markers = new ArrayList<>();
        // The first line is the time and has no colour dot. markers is kept parallel to lines so
        // each value line gets its series colour.
        lines.add(new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault()).format(timeOf(touchIndex)));
        markers.add(null);
        for (int s = 0; s < 4; s++) {
            if (!seriesVisible[s] || series[s] == null || touchIndex >= series[s].length) {
                continue;
            }
            float value = parse(series[s][touchIndex]);
            if (!Float.isNaN(value)) {
                // The trimmed raw text is shown instead of the parsed number, so a value like
                // "12.50" keeps its form.
                lines.add(series[s][touchIndex].trim() + popValueUnit);
                markers.add(seriesPaints[s]);
            }
        }
        float lineHeight = popTextPaint.getTextSize() + 4 * density;
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, popTextPaint.measureText(line));
        }
        float boxWidth = width + 24 * density;
        // The box sits to the right of the line unless it would cross the plot's right edge; in
        // that case it flips to the left.
        float boxLeft = x + boxWidth + 8 * density > right ? x - boxWidth - 8 * density : x + 8 * density;
        RectF box = new RectF(boxLeft, top, boxLeft + boxWidth, top + lines.size() * lineHeight + 8 * density);
        canvas.drawRoundRect(box, 4 * density, 4 * density, popPaint);
        for (int i = 0; i < lines.size(); i++) {
            // Baselines step down by lineHeight from the box top. The added and subtracted 4 dp
            // cancel out, so the first baseline is one lineHeight down.
            float baseline = box.top + 4 * density + (i + 1) * lineHeight - 4 * density;
            Paint marker = markers.get(i);
            if (marker != null) {
                // The series paint is copied so its colour can be used as a fill without changing
                // the stroke paint.
                Paint dot = new Paint(marker);
                dot.setStyle(Paint.Style.FILL);
                canvas.drawCircle(box.left + 10 * density, baseline - popTextPaint.getTextSize() / 3, 3 * density, dot);
            }
            canvas.drawText(lines.get(i), box.left + 18 * density, baseline, popTextPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Before the first draw the plot rectangle is all zero, so touches are refused.
                if (right <= left) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                float fraction = (event.getX() - left) / (right - left);
                // The touch snaps to the nearest sample: with 4 steps, a touch 60% of the way
                // across picks sample round(2.4) = 2.
                touchIndex = Math.round(Math.max(0, Math.min(1, fraction)) * steps());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands scrolling back to the parent and hides the readout.
                getParent().requestDisallowInterceptTouchEvent(false);
                touchIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
