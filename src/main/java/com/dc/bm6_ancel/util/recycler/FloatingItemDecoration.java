/*
 * Draws section headers in a RecyclerView from a sparse map of adapter position to header text.
 * getItemOffsets pushes each item that starts a group down by offset px, and onDraw paints the
 * header into that gap beneath the items. When sticky, onDrawOver paints the current group's
 * header again on top at the list's top padding. The map, offset and sticky flag are read on every
 * layout and draw pass. The setters only store values, which take effect on the next pass.
 */
package com.dc.bm6_ancel.util.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.bm6_ancel.R;

/**
 * Group headers above the items that start a group. setDateHeaders maps the adapter position of a
 * group's first item to its header text; setOffset is the header height in px. When sticky, the
 * header of the group at the top stays pinned there until the next header pushes it up.
 */
public class FloatingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Keys are adapter positions; a position with no entry, including NO_POSITION, reads as null
     * and gets no header.
     */
    public SparseArray<String> headers = new SparseArray<>();
    public int offset;
    public boolean sticky;
    public final Paint backgroundPaint = new Paint();
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int textPadding;

    public FloatingItemDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Defaults: 30 dp header height and 16 dp text inset.
        offset = Math.round(30 * density);
        textPadding = Math.round(16 * density);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.base_header_bg));
        textPaint.setColor(ContextCompat.getColor(context, R.color.base_text_secondary));
        textPaint.setTextSize(13 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setDateHeaders(SparseArray<String> headers) {
        // Null becomes an empty map, so the lookups below never see a null map.
        this.headers = headers == null ? new SparseArray<>() : headers;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only a top inset is added, equal to the header height.
        outRect.set(0, headers.get(position) != null ? offset : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            String header = headers.get(parent.getChildAdapterPosition(child));
            if (header != null) {
                // The header sits in the reserved gap, from child top minus offset to child top.
                drawHeader(c, parent, child.getTop() - offset, header);
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!sticky || parent.getChildCount() == 0) {
            return;
        }
        // The first child in layout order is taken as the item at the top.
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        // groupHeader searches backwards, so an item in the middle of a group still pins its
        // group's header.
        String header = groupHeader(position);
        if (header == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // The next group's header pushes the pinned one up as it arrives.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (headers.get(parent.getChildAdapterPosition(child)) != null) {
                int nextHeaderTop = child.getTop() - offset;
                // The pinned header spans top to top + offset. If the next header starts inside
                // that span, the pinned one moves up so its bottom touches it. With padding 0,
                // offset 90 and next child top 150: nextHeaderTop 60 < 90, so the pinned header is
                // drawn at -30.
                if (nextHeaderTop < top + offset) {
                    top = nextHeaderTop - offset;
                }
                // Only the first following header can collide, so the scan stops there.
                break;
            }
        }
        drawHeader(c, parent, top, header);
    }

    /**
     * Header of the group holding position: the nearest header at or above it.
     */
    public String groupHeader(int position) {
        // Walks down to position 0; a negative position skips the loop, and no header at or above
        // it yields null, in which case nothing is pinned.
        for (int p = position; p >= 0; p--) {
            String header = headers.get(p);
            if (header != null) {
                return header;
            }
        }
        return null;
    }

    public void drawHeader(Canvas c, RecyclerView parent, int top, String text) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        c.drawRect(left, top, right, top + offset, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the text vertically; metrics.top is negative. Offset 90, top -40 and bottom 10
        // give (90 - 10 + 40) / 2 = 60 px below the header's top.
        float baseline = top + (offset - metrics.bottom - metrics.top) / 2f;
        c.drawText(text, left + textPadding, baseline, textPaint);
    }
}
