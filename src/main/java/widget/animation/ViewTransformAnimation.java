/*
 * Keeps per-view transform values and applies them as a zero-length animation that holds its last
 * frame.
 */
package widget.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Applies view transformations (rotation, scale, translation, alpha) through a
 * fill-after animation on platforms without native view properties.
 */
public final class ViewTransformAnimation extends Animation {

    /**
     * Parsed from the SDK string field; true below API level 11.
     */
    public static final boolean IS_PRE_HONEYCOMB = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;

    /**
     * Weak keys let views be collected while they still have a cached animation.
     */
    public static final WeakHashMap<View, ViewTransformAnimation> CACHE = new WeakHashMap<>();

    public final WeakReference<View> target;

    public final Camera camera = new Camera();
    public final RectF srcRect = new RectF();
    public final RectF dstRect = new RectF();
    public final Matrix matrix = new Matrix();
    public float scaleX = 1;
    public float scaleY = 1;
    public float translationX;
    public float translationY;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float alpha = 1;
    public float pivotX;
    public float pivotY;
    public boolean usePivot = false;

    public static ViewTransformAnimation of(View v) {
        // A cached animation is reused only while it is still the view's current animation; if
        // something else replaced it, a new one is made and attaches itself.
        ViewTransformAnimation aim = CACHE.get(v);
        if (aim == null || aim != v.getAnimation()) {
            aim = new ViewTransformAnimation(v);
            CACHE.put(v, aim);
        }
        return aim;
    }

    public ViewTransformAnimation(View v) {
        // Zero duration with fill-after makes the transform take effect at once and stay in place.
        setDuration(0);
        setFillAfter(true);
        v.setAnimation(this);
        this.target = new WeakReference<>(v);
    }

    public void setScrollY(int y) {
        View v = target.get();
        if (v != null) {
            v.scrollTo(v.getScrollX(), y);
        }
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        View v = target.get();
        if (v != null) {
            t.setAlpha(alpha);
            transformMatrix(t.getMatrix(), v);
        }
    }

    public final void transformMatrix(Matrix m, View v) {
        final float w = v.getWidth();
        final float h = v.getHeight();
        // Without an explicit pivot, the centre is used, e.g. 100 by 40 pixels gives pivot 50, 20.
        float pivotX = usePivot ? this.pivotX : w / 2f;
        float pivotY = usePivot ? this.pivotY : h / 2f;
        float rx = rotationX;
        float ry = rotationY;
        float rz = rotationZ;
        if (rx != 0f || ry != 0f || rz != 0f) {
            Camera c = camera;
            c.save();
            c.rotateX(rx);
            c.rotateY(ry);
            // Rotation is done by the camera, then shifted so it turns around the pivot instead of
            // the top-left corner; Z is negated before rotating.
            c.rotateZ(-rz);
            c.getMatrix(m);
            c.restore();
            m.preTranslate(-pivotX, -pivotY);
            m.postTranslate(pivotX, pivotY);
        }

        float sx = scaleX;
        float sy = scaleY;
        if (sx != 1f || sy != 1f) {
            m.postScale(sx, sy);
            // After scaling about the origin, this shift keeps the pivot still; with w 100, pivotX
            // 50 and sx 2 the offset is -0.5 × 100 = -50, so point 50 lands back at 50.
            m.postTranslate(-(pivotX / w) * (sx * w - w), -(pivotY / h) * (sy * h - h));
        }
        // Translation is applied last, so it is not scaled or rotated.
        m.postTranslate(translationX, translationY);
    }
}
