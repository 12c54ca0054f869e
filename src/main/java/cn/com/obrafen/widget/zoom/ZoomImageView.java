/*
 * Draws the picture through an image matrix made of two parts. baseMatrix fits the drawable into
 * the padded view, and zoomMatrix holds the user's zoom and panning in view coordinates.
 * applyMatrix applies base first, then zoom. The zoom level is read back from zoomMatrix's x
 * scale. Pinch and double tap zoom in through zoomBy, which clamps the level, and pinch,
 * double-tap zoom and drag all go through keepInBounds before applyMatrix. onTouchEvent feeds both
 * detectors, pans while zoomed and tells the parent when it may take the gesture.
 */
package cn.com.obrafen.widget.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed with two fingers (up to 4 times its fitted size), dragged while
 * zoomed, and zoomed in or out by a double tap. While the picture is zoomed the parent (a pager)
 * does not take the touches, unless the picture is at its left or right edge.
 */
public class ZoomImageView extends ImageView {
    /** Fit the whole picture in the view, centred. */
    public static final int SCALE_FIT_CENTER = 0;
    /** Fill the view's width; a tall picture starts at its top. */
    public static final int SCALE_FIT_WIDTH = 1;

    /**
     * Both are relative to the fitted size, so zoom 1 is the baseMatrix fit.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private int cusScaleType = SCALE_FIT_CENTER;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float lastX, lastY;
    private boolean dragging;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is needed for setImageMatrix to control the drawing.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // getScaleFactor is the change since the previous scale event, so zoomBy
                        // multiplies it onto the current zoom.
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float zoom = getZoom();
                // 1.01 allows for float error: above it the picture counts as zoomed and goes back
                // to its fit; otherwise it zooms 2x around the tap point.
                if (zoom > 1.01f) {
                    zoomMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once a double tap is ruled out, and passes the tap to the click
                // listener.
                return performClick();
            }
        });
    }

    /** How the picture is fitted before zooming: SCALE_FIT_CENTER or SCALE_FIT_WIDTH. */
    public void setCusScaleType(int type) {
        this.cusScaleType = type;
        resetZoom();
    }

    public int getCusScaleType() {
        return cusScaleType;
    }

    /** Current zoom relative to the fitted size (1 = not zoomed). */
    public float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // zoomMatrix only ever gets equal x and y scales, so MSCALE_X is the zoom; its
        // translations do not affect it.
        return values[Matrix.MSCALE_X];
    }

    public void resetZoom() {
        zoomMatrix.reset();
        computeBaseMatrix();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's own constructor can call this before this class's field initializers have
        // run, and then zoomMatrix is still null, so the refit is skipped.
        if (zoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the picture and drops the zoom.
        resetZoom();
    }

    private void computeBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        // Space inside the padding. Before layout it is 0, so baseMatrix stays the identity.
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float scale;
        if (cusScaleType == SCALE_FIT_WIDTH) {
            scale = vw / (float) dw;
        } else {
            // Example: view 1080x1920, picture 540x2000. The ratios are 2 and 0.96, so fit-centre
            // uses 0.96 and fit-width uses 2.
            scale = Math.min(vw / (float) dw, vh / (float) dh);
        }
        float dx = (vw - dw * scale) / 2f;
        // The picture is centred vertically unless fit-width makes it taller than the view. In the
        // example, 2000 * 2 = 4000 > 1920, so dy is 0 and it starts at its top.
        float dy = dh * scale < vh || cusScaleType != SCALE_FIT_WIDTH ? (vh - dh * scale) / 2f : 0f;
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        // factor is recomputed so the result lands exactly on a limit. Example: zoom 3.5 and
        // factor 1.5 give target min(4, 5.25) = 4, so factor becomes 4 / 3.5, about 1.14.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = target / zoom;
        // Scaling around the focus point keeps the spot under the fingers in place.
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    /** Picture bounds on the view with the current zoom, or null without a picture. */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // This also rewrites drawMatrix and returns the shared rect, so each result is overwritten
        // by the next call.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Moves the picture so that no empty gap shows at an edge it covers. */
    private void keepInBounds() {
        RectF r = getDisplayRect();
        if (r == null) {
            return;
        }
        float dx = 0, dy = 0;
        int w = getWidth(), h = getHeight();
        // If the picture is no wider than the view it is centred; otherwise the edge that opened a
        // gap is pulled back. Example: width 1080, picture 2160 wide with left at 50, gives dx
        // -50. Vertical handling is the same.
        if (r.width() <= w) {
            dx = (w - r.width()) / 2f - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < w) {
            dx = w - r.right;
        }
        if (r.height() <= h) {
            dy = (h - r.height()) / 2f - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < h) {
            dy = h - r.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
    }

    /**
     * True when the picture fits the width (within 1 px) or cannot pan further the way the finger
     * moves. With dx > 0 (finger moving right) that means the left edge already touches the view's
     * left.
     */
    private boolean atHorizontalEdge(float dx) {
        RectF r = getDisplayRect();
        if (r == null || r.width() <= getWidth() + 1) {
            return true;
        }
        return (dx > 0 && r.left >= -1) || (dx < 0 && r.right <= getWidth() + 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                // A gesture that starts on a zoomed picture keeps the pager from paging.
                if (getParent() != null && getZoom() > 1.01f) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                if (dragging && !scaleDetector.isInProgress() && getZoom() > 1.01f) {
                    // At the edge, a mostly sideways move lets the parent intercept again, so the
                    // pager can take over the following moves.
                    if (atHorizontalEdge(dx) && Math.abs(dx) > Math.abs(dy)) {
                        // At the edge a sideways move goes to the pager.
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        // Otherwise pan by the finger's delta, then pull the edges back.
                        zoomMatrix.postTranslate(dx, dy);
                        keepInBounds();
                        applyMatrix();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pinch, so the parent is kept out.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Only two pointers are considered: the one not lifting becomes the reference, so
                // the next delta does not jump.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Consuming every event keeps the whole gesture coming to this view and its detectors.
        return true;
    }
}
