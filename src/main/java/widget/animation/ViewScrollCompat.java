/*
 * Sets a view's vertical scroll offset, using ViewTransformAnimation on platforms before API 11
 * and the view's own setScrollY otherwise.
 */
package widget.animation;

import android.view.View;

public final class ViewScrollCompat {

    public static void setScrollY(View v, int y) {
        if (ViewTransformAnimation.IS_PRE_HONEYCOMB) {
            ViewTransformAnimation.of(v).setScrollY(y);
        }
        else {
            ScrollYImpl.setScrollY(v, y);
        }
    }

    public static final class ScrollYImpl {
        public static void setScrollY(View v, int y) {
            v.setScrollY(y);
        }
    }
}
