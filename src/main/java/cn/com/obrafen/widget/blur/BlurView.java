package cn.com.obrafen.widget.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view that shows a blurred copy of what lies under it in a root view, tinted with an overlay
 * colour. Set up with setupWith(root), then the chained setters.
 */
public class BlurView extends FrameLayout {
    /** The root is captured at 1/SCALE of its size; the blur works on that small copy. */
    private static final int SCALE = 8;

    private ViewGroup rootView;
    private Drawable windowBackground;
    private ActivityBlurSource blurAlgorithm;
    private float blurRadius = 16f;
    private boolean fixedPosition;
    private int overlayColor;

    private boolean capturing;
    private boolean positionKnown;
    private final int[] rootLocation = new int[2];
    private final int[] selfLocation = new int[2];
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect destRect = new Rect();

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    /** The view whose content is blurred under this one. */
    public BlurView setupWith(ViewGroup root) {
        rootView = root;
        positionKnown = false;
        invalidate();
        return this;
    }

    /** Drawn first, for the parts of the root that have no background of their own. */
    public BlurView windowBackground(Drawable background) {
        windowBackground = background;
        return this;
    }

    public BlurView blurAlgorithm(ActivityBlurSource algorithm) {
        blurAlgorithm = algorithm;
        return this;
    }

    public BlurView blurRadius(float radius) {
        blurRadius = radius;
        return this;
    }

    /** With true, this view's position in the root is read once instead of on every frame. */
    public BlurView setHasFixedTransformationMatrix(boolean fixed) {
        fixedPosition = fixed;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // The root is drawn into the capture while this view is inside it; skip this view then.
        if (capturing) {
            return;
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap blurred = captureAndBlur();
        if (blurred != null) {
            destRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurred, null, destRect, paint);
            blurred.recycle();
        }
        canvas.drawColor(overlayColor);
        super.onDraw(canvas);
    }

    private Bitmap captureAndBlur() {
        int width = getWidth();
        int height = getHeight();
        if (rootView == null || width == 0 || height == 0) {
            return null;
        }
        if (!fixedPosition || !positionKnown) {
            rootView.getLocationOnScreen(rootLocation);
            getLocationOnScreen(selfLocation);
            positionKnown = true;
        }
        int smallWidth = Math.max(1, width / SCALE);
        int smallHeight = Math.max(1, height / SCALE);
        Bitmap capture = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
        Canvas captureCanvas = new Canvas(capture);
        captureCanvas.scale(smallWidth / (float) width, smallHeight / (float) height);
        // Moves the root so that the part under this view lands at the capture's origin.
        captureCanvas.translate(rootLocation[0] - selfLocation[0], rootLocation[1] - selfLocation[1]);
        if (windowBackground != null) {
            windowBackground.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
            windowBackground.draw(captureCanvas);
        }
        capturing = true;
        try {
            rootView.draw(captureCanvas);
        } finally {
            capturing = false;
        }
        if (blurAlgorithm == null) {
            return capture;
        }
        return blurAlgorithm.blur(capture, blurRadius / SCALE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        positionKnown = false;
    }
}
