/*
 * Draws dividers between the items of a RecyclerView. getItemOffsets reserves thickness pixels
 * below (vertical) or to the right (horizontal) of each item, and onDraw paints a rectangle into
 * that gap. Both consult isLast, so the final item gets neither space nor line, and the reserved
 * gap and the drawn line agree.
 */
package com.dc.bm6_ancel.util.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.bm6_ancel.R;

/**
 * A thin divider between the items of a list (none after the last). orientation is the list's:
 * VERTICAL (1) draws lines under items, HORIZONTAL (0) lines beside them.
 */
public class DeviceItemDecoration extends RecyclerView.ItemDecoration {
    public final int orientation;
    public final int thickness;
    public final Paint paint = new Paint();

    public DeviceItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // One dp rounded, never below 1 px: density 0.75 gives 1, and 2.625 gives 3.
        this.thickness = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(ContextCompat.getColor(context, R.color.base_divider));
    }

    /**
     * Also true when there is no adapter or the view has no adapter position, so such views get no
     * divider either.
     */
    public boolean isLast(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // The comparison with count - 1 also covers an empty adapter.
        return adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, thickness);
        } else {
            outRect.set(0, 0, thickness, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                // Adding the translation keeps the line attached to an item while it is animating.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                // The line spans the list width inside its left and right padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + thickness, paint);
            } else {
                int left = child.getRight() + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + thickness, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
