/*
 * Each event goes first to a platform ScaleGestureDetector, whose scale steps are passed to the
 * listener's onScale. It then goes through pointer tracking and handleDrag, which turn the
 * movement of one active finger into onDrag deltas and, on lift, into onFling. The active pointer
 * is kept by id, and its index is looked up again for every event, because indices shift when
 * fingers are added or removed. A VelocityTracker lives from ACTION_DOWN until ACTION_UP or
 * ACTION_CANCEL. onTouchEvent always returns true, so the caller keeps receiving the whole
 * gesture.
 */
package cn.com.obrafen.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns touch events into drag, fling and pinch-scale callbacks for the PhotoView attacher. A drag
 * starts once the finger moved further than the touch slop; a fling is reported when the finger
 * lifts faster than the minimum fling velocity.
 */
public class ScaleDragDetector implements GestureDetector {
    private static final int INVALID_POINTER_ID = -1;

    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minimumVelocity;
    private OnGestureListener listener;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * The finger whose positions drive dragging, kept by id. activePointerIndex is its index in
     * the current event and falls back to 0.
     */
    private int activePointerId = INVALID_POINTER_ID;
    private int activePointerIndex = 0;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Returning false makes ScaleGestureDetector keep accumulating the movement until
                // a usable factor arrives.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                if (listener != null) {
                    listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener onGestureListener) {
        listener = onGestureListener;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    /**
     * If the stored index is not valid for this event, this falls back to the first pointer
     * instead of failing.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起的是当前手指时换成另一根手指
                int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == activePointerId) {
                    // Switches to whichever of the first two pointers remains. The last position
                    // is reset to that finger so the next move does not jump by the distance
                    // between the fingers.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                }
                break;
            default:
                break;
        }
        // findPointerIndex gives −1 when the id is not in this event; index 0 is then used.
        activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        if (activePointerIndex < 0) {
            activePointerIndex = 0;
        }
        handleDrag(ev);
        return true;
    }

    private void handleDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh tracker is taken for each gesture and recycled on up or cancel.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getActiveX(ev);
                float y = getActiveY(ev);
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                if (!dragging) {
                    // The slop test runs only until dragging starts, and lastTouch stays at the
                    // down point until then. With a slop of 8, a move of (5,6) is about 7.8 and
                    // gives no drag. A later (6,7) is about 9.2, so the drag starts with the whole
                    // delta from the down point.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    if (listener != null) {
                        listener.onDrag(dx, dy);
                    }
                    // Once dragging, each delta is measured from the previously reported position.
                    // Moves are only fed to the tracker after the slop is passed.
                    lastTouchX = x;
                    lastTouchY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    lastTouchX = getActiveX(ev);
                    lastTouchY = getActiveY(ev);
                    velocityTracker.addMovement(ev);
                    // An argument of 1000 gives the velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vX = velocityTracker.getXVelocity();
                    float vY = velocityTracker.getYVelocity();
                    // A fling needs only one axis to reach the minimum. The velocities are
                    // negated, so they follow the direction the content offset grows rather than
                    // the finger.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity && listener != null) {
                        listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                    }
                }
                recycleTracker();
                break;
            default:
                break;
        }
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
