/*
 * Draws a 0..10 scale with two knobs and turns touches into knob values. xOf and valueAt map
 * between value and pixel over a track inset 16 dp from each side; onTouchEvent picks a knob on
 * down, and moveKnob clamps it on each move. value1 and value2 are shared by drawing, touch
 * handling and setAlarmValues, and every path that changes them keeps value1 below value2. The
 * listener hears only changes made by dragging, not those made through setAlarmValues.
 */
package com.dc.bm6_ancel.util.alarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dc.bm6_ancel.R;

/**
 * Two battery-level alarm thresholds on a scale of 0..10, set by dragging their knobs. The first
 * stays below the second; each change is reported to the listener.
 */
public class AlarmView extends View {
    public static final int MIN = 0;
    public static final int MAX = 10;

    public int value1 = 6;
    public int value2 = 8;
    /** Knob being dragged: 1, 2, or 0 for none. */
    public int dragging;
    public AlarmViewListener listener;

    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint knob1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint knob2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;

    public AlarmView(Context context) {
        this(context, null);
    }

    public AlarmView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(ContextCompat.getColor(context, R.color.base_track));
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(ContextCompat.getColor(context, R.color.base_text_secondary));
        tickPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        tickPaint.setTextAlign(Paint.Align.CENTER);
        knob1Paint.setColor(ContextCompat.getColor(context, R.color.base_warning));
        knob2Paint.setColor(ContextCompat.getColor(context, R.color.base_month_marked));
        labelPaint.setColor(ContextCompat.getColor(context, R.color.base_text_primary));
        labelPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAlarmValues(int value1, int value2) {
        // value1 is held to 0..9 so there is room above it, and value2 is then held to
        // value1+1..10. For example, (9, 3) gives value1 9 and value2 10.
        this.value1 = Math.max(MIN, Math.min(MAX - 1, value1));
        this.value2 = Math.max(this.value1 + 1, Math.min(MAX, value2));
        invalidate();
    }

    public void setAlarmViewListener(AlarmViewListener listener) {
        this.listener = listener;
    }

    public float trackLeft() {
        return 16 * density;
    }

    public float trackRight() {
        return getWidth() - 16 * density;
    }

    public float xOf(int value) {
        // Linear map from value to pixel. On a 232 px wide view at density 1 the track runs
        // 16..216, so value 5 lands at 16 + 200*5/10 = 116.
        return trackLeft() + (trackRight() - trackLeft()) * (value - MIN) / (MAX - MIN);
    }

    public int valueAt(float x) {
        // Inverse of xOf, clamped to the track and rounded to the nearest whole value. On the
        // track above, x 130 gives fraction 0.57 and value 6.
        float fraction = (x - trackLeft()) / (trackRight() - trackLeft());
        return Math.round(MIN + Math.max(0, Math.min(1, fraction)) * (MAX - MIN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float labelSize = labelPaint.getTextSize();
        // The track sits below a row kept for the knob values, whose baseline is at the text
        // height.
        float trackY = labelSize + 16 * density;
        canvas.drawLine(trackLeft(), trackY, trackRight(), trackY, trackPaint);
        for (int v = MIN; v <= MAX; v++) {
            // Scale numbers sit 20 dp below the track, centred on their positions.
            canvas.drawText(String.valueOf(v), xOf(v), trackY + 20 * density, tickPaint);
        }
        float radius = 9 * density;
        canvas.drawCircle(xOf(value1), trackY, radius, knob1Paint);
        // Each knob's value is written in the top row, straight above the knob.
        canvas.drawText(String.valueOf(value1), xOf(value1), labelSize, labelPaint);
        canvas.drawCircle(xOf(value2), trackY, radius, knob2Paint);
        canvas.drawText(String.valueOf(value2), xOf(value2), labelSize, labelPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer knob is taken; on a tie the one on the side of the touch.
                float d1 = Math.abs(event.getX() - xOf(value1));
                float d2 = Math.abs(event.getX() - xOf(value2));
                dragging = d1 < d2 || (d1 == d2 && event.getX() < xOf(value1)) ? 1 : 2;
                // Keeps a parent scroll view from taking over the drag once a knob is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A tap moves the chosen knob straight to the touched value, without waiting for a
                // move event.
                moveKnob(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveKnob(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing dragging makes moveKnob do nothing until the next down.
                dragging = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void moveKnob(int value) {
        if (dragging == 1) {
            // Knob 1 can go from 0 up to one below knob 2, so dragging it past knob 2 stops it
            // there. For example, with value2 at 8, a touch at 9 gives 7.
            int v = Math.max(MIN, Math.min(value2 - 1, value));
            // Redraw and the listener call happen only when the rounded value actually changes,
            // not on every move event.
            if (v != value1) {
                value1 = v;
                invalidate();
                if (listener != null) {
                    listener.onAlarmValue1Changed(value1);
                }
            }
        } else if (dragging == 2) {
            // Knob 2 is held between value1+1 and 10, so it stops just above knob 1.
            int v = Math.max(value1 + 1, Math.min(MAX, value));
            if (v != value2) {
                value2 = v;
                invalidate();
                if (listener != null) {
                    listener.onAlarmValue2Changed(value2);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the label row plus 44 dp for the track, knobs and scale numbers, capped by
        // the parent. The width is whatever size the parent gives.
        int height = Math.round(labelPaint.getTextSize() + 44 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * Callbacks come from moveKnob during a drag, one per change of value.
     */
    public interface AlarmViewListener {
        void onAlarmValue1Changed(int value1);

        void onAlarmValue2Changed(int value2);
    }
}
