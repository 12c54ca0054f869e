/*
 * Image view that draws itself into an offscreen bitmap, erases the four corners with DST_OUT
 * wedges, then copies the result onto the real canvas to give rounded corners. Radii come from XML
 * attributes as pixels, or, without attributes, from the defaults scaled by screen density; the
 * radius constructor then replaces them with raw pixels. The setters only change the fields, and
 * the new radii are used at the next draw.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.obrafen.R;

public class RoundAngleImageView extends ImageView {
    /**
     * Default radius in dp, converted to pixels in initAttributes when there are no attributes;
     * with attributes it is the unscaled fallback given to getDimensionPixelSize.
     */
    private int roundWidth = 9;
    private int roundHeight = 9;
    private Paint maskPaint;
    private Paint bitmapPaint;

    public RoundAngleImageView(Context context, int radius) {
        super(context);
        initAttributes(context, null);
        // Overwrites the density-scaled default, so this radius is taken in raw pixels.
        roundWidth = radius;
        roundHeight = radius;
    }

    public RoundAngleImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Each corner path follows the two view edges from the corner and closes with a quarter arc of
     * the oval inside a 2*roundWidth by 2*roundHeight box, so it encloses only the area outside
     * the rounded corner.
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path p = new Path();
        p.moveTo(0, roundHeight);
        p.lineTo(0, 0);
        p.lineTo(roundWidth, 0);
        // Start angle -90 is the oval's top point (roundWidth, 0); sweeping -90 runs
        // counter-clockwise to its left point (0, roundHeight), where the path began.
        p.arcTo(new RectF(0, 0, roundWidth * 2, roundHeight * 2), -90, -90);
        p.close();
        canvas.drawPath(p, maskPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path p = new Path();
        p.moveTo(getWidth(), roundHeight);
        p.lineTo(getWidth(), 0);
        p.lineTo(getWidth() - roundWidth, 0);
        p.arcTo(new RectF(getWidth() - roundWidth * 2, 0, getWidth(),
                roundHeight * 2 + 0), -90, 90);
        p.close();
        canvas.drawPath(p, maskPaint);
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        Path p = new Path();
        p.moveTo(0, getHeight() - roundHeight);
        p.lineTo(0, getHeight());
        p.lineTo(roundWidth, getHeight());
        p.arcTo(new RectF(0, getHeight() - roundHeight * 2, roundWidth * 2 + 0,
                getHeight()), 90, 90);
        p.close();
        canvas.drawPath(p, maskPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path p = new Path();
        p.moveTo(getWidth() - roundWidth, getHeight());
        p.lineTo(getWidth(), getHeight());
        p.lineTo(getWidth(), getHeight() - roundHeight);
        p.arcTo(new RectF(getWidth() - roundWidth * 2, getHeight()
                - roundHeight * 2, getWidth(), getHeight()), 0, 90);
        p.close();
        canvas.drawPath(p, maskPaint);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.RoundAngleImageView);
            roundWidth = a
                    .getDimensionPixelSize(
                            R.styleable.RoundAngleImageView_roundWidth,
                            roundWidth);
            roundHeight = a
                    .getDimensionPixelSize(
                            R.styleable.RoundAngleImageView_roundHeight,
                            roundHeight);
            a.recycle();
        } else {
            // Example: at density 2.0 the default 9 becomes 18 pixels; the int cast truncates, so
            // density 1.5 gives 13.
            float density = context.getResources().getDisplayMetrics().density;
            roundWidth = (int) (roundWidth * density);
            roundHeight = (int) (roundHeight * density);
        }

        maskPaint = new Paint();
        maskPaint.setColor(0xffffffff);
        maskPaint.setAntiAlias(true);
        // DST_OUT removes destination pixels wherever the mask is opaque, so drawing the fully
        // opaque corner paths makes those areas transparent; only the paint's alpha matters.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new ARGB_8888 bitmap on each draw gives the corners an alpha channel to erase without
        // affecting anything already on the target canvas; it is recycled once copied.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Background and image are painted into the bitmap first; the corners must be erased
        // afterwards, or the image would cover them again.
        super.draw(c);

        drawTopLeftCorner(c);
        drawTopRightCorner(c);

        drawBottomLeftCorner(c);
        drawBottomRightCorner(c);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        bitmap.recycle();
    }

    public int getRoundHeight() {
        return roundHeight;
    }

    public int getRoundWidth() {
        return roundWidth;
    }

    public void setRoundHeight(int roundHeight) {
        this.roundHeight = roundHeight;
    }

    public void setRoundWidth(int roundWidth) {
        this.roundWidth = roundWidth;
    }

}
