/*
 * The view keeps two transforms. The first is a centre-crop base fit, rebuilt from the drawable
 * and view size. The second is the user's zoom matrix in view coordinates. applyMatrix composes
 * them into the image matrix. It runs after a new drawable, a new frame size, each pinch step and
 * each pan step. onTouchEvent feeds the ScaleGestureDetector for pinches and turns single-finger
 * moves past the touch slop into pans. It consumes the gesture once it counts as moved, so the
 * view's click and long press do not fire.
 */
package com.dorrevex.universalapp.controller.utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that can be pinch-zoomed and panned. The picture fills the view (centre crop); the
 * zoom is kept on top of that and never shows an empty edge. A gesture that moves does not click.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * The user's pan and zoom, applied after the base fit and in view pixels. Identity means the
     * plain centre crop.
     */
    private final Matrix zoom = new Matrix();
    /**
     * The previous pointer position, used to turn each move into a pan delta.
     */
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    /**
     * True once this gesture has passed the touch slop or gained a second finger. Reset on
     * ACTION_DOWN.
     */
    private boolean moved;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required, or setImageMatrix in applyMatrix has no effect on
        // drawing.
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus point keeps the spot between the fingers in place.
                // applyMatrix then undoes any zoom below 1 and pulls the edges back over the view.
                zoom.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void resetZoom() {
        zoom.reset();
        applyMatrix();
    }

    /**
     * A new drawable changes the base fit, so the combined matrix is rebuilt.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    /**
     * A size change also changes the base fit, so the matrix is rebuilt after the frame is set.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        applyMatrix();
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed first with every event, so isInProgress below reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pinch, so the gesture can no longer become a click.
                moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, last moves to the finger that stays. The next
                // single-finger delta then starts from it instead of jumping.
                int other = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(other), event.getY(other));
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - last.x, dy = event.getY() - last.y;
                // Before the gesture counts as moved, the distance is measured from the DOWN
                // point. For example, a 3 px jitter under an 8 px slop is ignored and last is
                // kept.
                if (!moved && Math.hypot(dx, dy) < touchSlop) {
                    break;
                }
                moved = true;
                // Pans only with one finger and no active pinch, so a pinch does not also drag.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoom.postTranslate(dx, dy);
                    applyMatrix();
                }
                last.set(event.getX(), event.getY());
                break;
        }
        // Once moved, every remaining event, including ACTION_UP, is consumed here. The super
        // class never sees the lift, so no click fires, and the pending long press and pressed
        // state are cleared.
        if (moved) {
            cancelLongPress();
            setPressed(false);
            return true;
        }
        // Still touches go to ImageView's own handling, so clicks and long presses work as usual.
        return super.onTouchEvent(event);
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        // zoom can be null here because the super constructor may call setImageDrawable or
        // setFrame before this class's fields are assigned. Without a drawable or a laid-out size
        // there is nothing to fit.
        if (zoom == null || d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Keep the zoom at least 1 and its content over the whole view.
        float[] v = new float[9];
        zoom.getValues(v);
        // A zoom under 1 would show empty edges, so the whole zoom, translation included, is reset
        // to identity.
        if (v[Matrix.MSCALE_X] < 1) {
            zoom.reset();
        }
        // Maps the view rectangle through the zoom and shifts it back to cover the view. For
        // example, at scale 2 the view 0..100 maps to -50..150. A pan of +80 gives 30..230, so it
        // is shifted by -30 to 0..200.
        RectF r = new RectF(0, 0, w, h);
        zoom.mapRect(r);
        zoom.postTranslate(r.left > 0 ? -r.left : Math.max(0, w - r.right), r.top > 0 ? -r.top : Math.max(0, h - r.bottom));

        // The centre-crop scale fills both sides. For example, a 100x200 view and a 400x400
        // drawable give s = max(0.25, 0.5) = 0.5. The image becomes 200x200, shifted by -50 in x
        // and 0 in y.
        float s = Math.max((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
        Matrix m = new Matrix();
        m.setScale(s, s);
        m.postTranslate((w - d.getIntrinsicWidth() * s) / 2, (h - d.getIntrinsicHeight() * s) / 2);
        // The zoom is concatenated after the base, so it acts in view coordinates. That matches
        // the focus points and pan deltas it is built from.
        m.postConcat(zoom);
        setImageMatrix(m);
    }
}
