/*
 * Drives an ImageView in MATRIX scale type through two matrices: baseMatrix fits the drawable
 * centred into the padded view, and suppMatrix holds the user's zoom and pan. Their product is
 * what the view draws. Every change to suppMatrix goes through checkAndDisplayMatrix, which first
 * translates suppMatrix so the picture stays in bounds and records the reached horizontal edge in
 * scrollEdge, then hands the product to the view. onTouch feeds each event to ScaleDragDetector,
 * which calls back onDrag, onScale and onFling, and to a GestureDetector for double taps. A layout
 * pass that changes the view or drawable size refits the picture and drops the user's zoom.
 */
package cn.com.obrafen.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.OverScroller;

import cn.com.obrafen.photoview.gestures.OnGestureListener;
import cn.com.obrafen.photoview.gestures.ScaleDragDetector;

/**
 * Makes an ImageView zoomable: pinch to scale (1x to 3x), drag to move a zoomed picture, fling
 * to throw it, double tap to step through 1x, 1.75x and 3x. The picture is fitted centred into the
 * view whenever the view or its drawable changes size. While the picture is zoomed and not at an
 * edge, the parent (e.g. a ViewPager) does not take the drag.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * setScale clamps to MIN..MAX. A pinch in onScale may still shrink below MIN_SCALE, to roughly
     * 0.75x, and onTouch snaps it back when the finger lifts.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    /**
     * Set by checkMatrixBounds and read by onDrag to decide whether the parent may take the drag.
     * EDGE_BOTH also covers a picture no wider than the view, which can pan neither way.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView imageView;
    /**
     * drawMatrix is scratch space: getDrawMatrix overwrites it on each call, so a returned
     * reference changes with the next call.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Both are shared scratch buffers. getDisplayRect returns displayRect itself, so its contents
     * are only valid until the next call.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final ScaleDragDetector scaleDragDetector;
    private final GestureDetector tapDetector;
    /**
     * Starts as EDGE_BOTH, so the parent may take drags until the first bounds check says
     * otherwise.
     */
    private int scrollEdge = EDGE_BOTH;
    /**
     * The sizes seen at the last refit, compared in onGlobalLayout so that only real size changes
     * reset the zoom.
     */
    private int viewWidth, viewHeight, drawableWidth, drawableHeight;
    /**
     * The fling still running, if any; the next ACTION_DOWN cancels it through cancelFling.
     */
    private FlingRunnable currentFling;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        Context context = imageView.getContext();
        imageView.setOnTouchListener(this);
        // setImageMatrix only takes effect on how the drawable is drawn in MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Fitting needs the measured size, so it waits for the first layout pass instead of
        // running here.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        scaleDragDetector = new ScaleDragDetector(context);
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Cycles by the current scale. For example 1.0 goes to 1.75, 2.0 goes to 3.0, and
                // 3.0 or more goes back to 1.0. A scale under 1, such as 0.9, goes to 1.75.
                float scale = getScale();
                if (scale < MID_SCALE) {
                    setScale(MID_SCALE, e.getX(), e.getY());
                } else if (scale < MAX_SCALE) {
                    setScale(MAX_SCALE, e.getX(), e.getY());
                } else {
                    setScale(MIN_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /** Current zoom relative to the fitted picture. */
    public float getScale() {
        // The length of the transformed x unit vector, sqrt(scaleX² + skewY²), equals the zoom
        // even if the matrix also rotated. With a pure 2x scale, skewY is 0 and the result is 2.
        suppMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /** Zooms to scale around the point (focalX, focalY) of the view. */
    public void setScale(float scale, float focalX, float focalY) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        // The ratio from current to target zoom, applied around the focal point so that point
        // stays put. For example, a current 1.5 and a target 3 give a factor of 2.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focalX, focalY);
        checkAndDisplayMatrix();
    }

    /** Fits the picture again, e.g. after the drawable changed. */
    public void update() {
        // updateBaseMatrix also resets suppMatrix, so this drops any zoom and pan as well.
        updateBaseMatrix(imageView.getDrawable());
    }

    @Override
    public void onGlobalLayout() {
        Drawable d = imageView.getDrawable();
        int w = imageView.getWidth();
        int h = imageView.getHeight();
        // A missing drawable counts as 0×0, so attaching or removing a drawable also triggers a
        // refit.
        int dw = d == null ? 0 : d.getIntrinsicWidth();
        int dh = d == null ? 0 : d.getIntrinsicHeight();
        if (w != viewWidth || h != viewHeight || dw != drawableWidth || dh != drawableHeight) {
            viewWidth = w;
            viewHeight = h;
            drawableWidth = dw;
            drawableHeight = dh;
            updateBaseMatrix(d);
        }
    }

    private void updateBaseMatrix(Drawable d) {
        baseMatrix.reset();
        // Clearing the user matrix here means every refit returns to 1x with no pan.
        suppMatrix.reset();
        int w = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int h = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // If the drawable or the padded area has a zero size, baseMatrix stays identity.
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, w, h);
            // CENTER scales uniformly to fit inside dst and centres the result. For example, a
            // 200×100 drawable in a 400×400 area is scaled by 2 to 400×200, with 100 px above and
            // below.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix, so zoom and pan act in view coordinates
        // on the already-fitted picture.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplayMatrix() {
        // Returns false only when there is no drawable; in that case the view's matrix is left
        // unchanged.
        if (checkMatrixBounds()) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    /**
     * Keeps the picture inside the view: centred along an axis where it is smaller than the view,
     * otherwise with no gap at the edges. Records which horizontal edge is reached.
     */
    private boolean checkMatrixBounds() {
        // Measures the picture under the current combined matrix, then corrects suppMatrix by a
        // translation only; the scale is never clamped here.
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float height = rect.height(), width = rect.width();
        float deltaX = 0, deltaY = 0;
        int viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        // Example: a picture 300 tall in a 500 area with top at 50 gets deltaY = (500 − 300) / 2 −
        // 50 = 50, moving its top to 100. A taller picture with top at 20 gets −20, which closes
        // the gap.
        if (height <= viewH) {
            deltaY = (viewH - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewH) {
            deltaY = viewH - rect.bottom;
        }
        // Same rules as the vertical axis, and the branch taken decides scrollEdge. A picture
        // wider than the view that covers it fully gets EDGE_NONE.
        if (width <= viewW) {
            deltaX = (viewW - width) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right < viewW) {
            deltaX = viewW - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable the event is not consumed, so it reaches other handlers.
        if (imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        // Each gesture starts by keeping the parent from intercepting; onDrag gives the drag back
        // at an edge. The down also stops a running fling, so a touch halts the moving picture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            cancelFling();
        }
        // Both detectors see every event, but only the drag detector's result is returned.
        boolean handled = scaleDragDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Undoes a pinch below 1x when the finger lifts. For example, 0.8 becomes 1.0 by a factor
        // of 1.25 around the view's centre.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            setScale(MIN_SCALE, v.getWidth() / 2f, v.getHeight() / 2f);
        }
        return handled;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While two fingers pinch, focal-point movement comes through onScale, so drag deltas
        // would move the picture twice.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // 到达边缘(或未放大)时交给父控件翻页
        ViewParent parent = imageView.getParent();
        // A positive dx means the finger moves right. At the left edge only a rightward move of at
        // least 1 px frees the parent, and at the right edge only a leftward one.
        if (parent != null && (scrollEdge == EDGE_BOTH
                || (scrollEdge == EDGE_LEFT && dx >= 1f)
                || (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        currentFling = new FlingRunnable(imageView.getContext());
        // The velocities arrive already negated by ScaleDragDetector, so they point the way the
        // scroll offset should grow.
        currentFling.fling((int) velocityX, (int) velocityY);
        imageView.post(currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Allows growth while below MAX and shrinking while above 0.75 × MIN. One step can
        // overshoot; for example 2.9 × 1.1 gives 3.19, and further growth is then refused.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE * 0.75f || scaleFactor > 1f)) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.cancel();
            currentFling = null;
        }
    }

    /** Moves the zoomed picture after a fling until the scroller stops. */
    private class FlingRunnable implements Runnable {
        /**
         * Positions are scroll offsets of the picture, that is −rect.left and −rect.top, where a
         * larger value shows more of its right or bottom.
         */
        private final OverScroller scroller;
        private int currentX, currentY;

        FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect(getDrawMatrix());
            if (rect == null) {
                return;
            }
            int viewW = imageView.getWidth();
            int viewH = imageView.getHeight();
            // Example: a picture 1200 wide in a 400 view with left at −300 starts at 300, with a
            // range of 0..800. An axis where the picture fits gets min = max = start and cannot
            // move.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX, maxX, minY, maxY;
            if (viewW < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewW);
            } else {
                minX = maxX = startX;
            }
            if (viewH < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewH);
            } else {
                minY = maxY = startY;
            }
            currentX = startX;
            currentY = startY;
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // Stops rescheduling once the scroller has finished or reports no new position.
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // Moves the picture by the change since the last frame. For example, going from 300 to
            // 340 translates by −40, so the picture slides 40 px left.
            suppMatrix.postTranslate(currentX - newX, currentY - newY);
            checkAndDisplayMatrix();
            currentX = newX;
            currentY = newY;
            // Runs again on the next animation frame until the fling ends or is cancelled.
            imageView.postOnAnimation(this);
        }
    }
}
