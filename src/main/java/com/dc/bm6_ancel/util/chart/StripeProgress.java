/*
 * Draws a rounded track under a one-line label band, then a rounded fill whose width is progress
 * percent of the view width, overlaid with diagonal stripes clipped to the fill's shape.
 * setProgress clamps the value and stores the label and state. It then either sets progress at
 * once or runs a ValueAnimator that rewrites progress and invalidates on each frame. onDraw reads
 * those shared fields on every frame. A running animation is cancelled before a new one starts and
 * when the view leaves its window.
 */
package com.dc.bm6_ancel.util.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dc.bm6_ancel.R;

/**
 * A striped bar filled to a progress of 0..100, green when NORMAL and red when WARNING, with its
 * value label at the end of the fill.
 */
public class StripeProgress extends View {
    public enum State {
        NORMAL, WARNING
    }

    /**
     * Value currently drawn, 0..100; a float so animation frames can land between whole
     * percentages.
     */
    public float progress;
    public String label = "";
    public State state = State.NORMAL;
    /**
     * The last animator started, kept so a later setProgress or detaching can cancel it.
     */
    public ValueAnimator animator;

    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, used for the stripe width, label gap, minimum bar height and stripe spacing.
     */
    public final float density;

    public StripeProgress(Context context) {
        this(context, null);
    }

    public StripeProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(ContextCompat.getColor(context, R.color.base_track));
        stripePaint.setColor(0x40FFFFFF);
        stripePaint.setStrokeWidth(4 * density);
        labelPaint.setColor(ContextCompat.getColor(context, R.color.base_text_primary));
        labelPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * progress 0..100 (clamped); animate grows the fill from its current length.
     */
    public void setProgress(int progress, String label, State state, boolean animate) {
        // For example 130 becomes 100 and -5 becomes 0.
        float target = Math.max(0, Math.min(100, progress));
        this.label = label == null ? "" : label;
        this.state = state == null ? State.NORMAL : state;
        // Cancelled first so an older animation does not keep overwriting progress alongside the
        // new one.
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            // Starts from the value currently drawn, so a call made mid-animation continues from
            // where the bar is rather than jumping.
            animator = ValueAnimator.ofFloat(this.progress, target);
            animator.setDuration(600);
            animator.addUpdateListener(a -> {
                this.progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            this.progress = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The label band is the text size plus a 4 dp gap; the bar begins below it.
        float labelHeight = labelPaint.getTextSize() + 4 * density;
        float barTop = labelHeight;
        // The bar takes the rest of the height but never less than 4 dp. For example, density 2,
        // text 24 px and view 40 px gives label band 32 and bar max(8, 8) = 8.
        float barHeight = Math.max(4 * density, getHeight() - labelHeight);
        // Half the height as corner radius gives the bar round ends.
        float radius = barHeight / 2;
        RectF track = new RectF(0, barTop, getWidth(), barTop + barHeight);
        canvas.drawRoundRect(track, radius, radius, trackPaint);

        // For example, width 300 and progress 40 give a fill ending at 120 px.
        float fillRight = getWidth() * progress / 100f;
        // At zero progress no fill or stripes are drawn, only the track and label.
        if (fillRight > 0) {
            fillPaint.setColor(ContextCompat.getColor(getContext(),
                    state == State.WARNING ? R.color.base_warning : R.color.base_normal));
            RectF fill = new RectF(0, barTop, fillRight, barTop + barHeight);
            canvas.drawRoundRect(fill, radius, radius, fillPaint);
            // save/restore confines the clip to the stripes, so the label drawn afterwards is not
            // cut off.
            canvas.save();
            Path clip = new Path();
            clip.addRoundRect(fill, radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
            float gap = 10 * density;
            // Each stripe climbs barHeight to the right from the bar's bottom. Starting at
            // -barHeight lets the first stripe cover the fill's left edge, and the clip trims
            // stripe ends past fillRight.
            for (float x = -barHeight; x < fillRight; x += gap) {
                canvas.drawLine(x, barTop + barHeight, x + barHeight, barTop, stripePaint);
            }
            canvas.restore();
        }

        float width = labelPaint.measureText(label);
        // The label is centred on the fill's end but kept inside the view. Width 40 with fillRight
        // 120 gives x 100; with fillRight 10 it gives max(0, -10) = 0.
        float labelX = Math.max(0, Math.min(fillRight - width / 2, getWidth() - width));
        // Baseline at the text size places the text in the label band above the bar.
        canvas.drawText(label, labelX, labelPaint.getTextSize(), labelPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator from invalidating a view that is no longer attached.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
