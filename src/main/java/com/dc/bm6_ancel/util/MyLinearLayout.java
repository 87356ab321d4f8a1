/*
 * Lets a child that handles its own drags keep a gesture inside a NestedScrollView. When a touch
 * starts on this layout it asks the scroll view not to intercept, and it lifts that request when
 * the finger goes up or the gesture is cancelled. The scroll view has to be handed in with
 * setScrollView; until then touches pass through unchanged.
 */
package com.dc.bm6_ancel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

/**
 * Holds a map inside a scroll view: while a finger is down on it, the scroll view leaves the
 * gesture to the map.
 */
public class MyLinearLayout extends LinearLayout {
    public NestedScrollView scrollView;

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollView(NestedScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollView != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The request is made on down, before the scroll view can see a move and claim
                    // the gesture.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // The event still reaches the children as usual; only interception by the scroll view
        // changes.
        return super.dispatchTouchEvent(ev);
    }
}
