/*
 * Keeps a TextView in the focused and selected state at all times, so a marquee set on it scrolls
 * without the view ever holding real focus.
 */
package com.dc.bm6_ancel.util.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * The argument is ignored and true is always passed on, so no caller can clear the selected
     * state the marquee needs.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(true);
    }
}
