/*
 * Draws a rounded pill holding a time string that slides to the right as playback advances. The
 * constructor converts all sizes from dp, and the travel limit is the screen width minus 56 dp
 * minus the pill width. setProgress turns a progress fraction into a pixel offset and only moves
 * the pill forward; reset returns it to the start. draw paints the pill and then the text, both
 * shifted by that offset, using the alpha and color filter stored by setAlpha and setColorFilter.
 */
package cn.com.obrafen.views.listening.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.DeviceInfo;

/**
 * 听内容progress
 */
public class ListeningProgressDrawable extends Drawable {
    private String progressColor = "#ffffff";
    private String textColor = "#000000";
    private int width;
    private int height;
    private int leftMargin;
    private int textSize;
    private int cornerRadius;
    private int progressPx = 0;
    private String timeText = "00:00/00:00";
    private Paint paint = new Paint();
    private int textHeight;
    private int textBottomPadding;
    private int textStartX;
    private int maxTravel;
    private int drawAlpha = 255;
    private ColorFilter drawColorFilter;

    public ListeningProgressDrawable(Context context) {
        paint.setAntiAlias(true);
        width = DeviceInfo.dpToPx(context, 70);
        height = DeviceInfo.dpToPx(context, 12);
        leftMargin = DeviceInfo.dpToPx(context, 24);
        textSize = DeviceInfo.dpToPx(context, 10);
        // Half the height gives fully rounded ends.
        cornerRadius = height / 2;
        textHeight = measureText(timeText, textSize).y;
        textBottomPadding = DeviceInfo.dpToPx(context, 2);
        textStartX = leftMargin + DeviceInfo.dpToPx(context, 8);
        // For example, on a 1080 px wide screen at density 3, this is 1080 - 168 - 210 = 702 px of
        // travel.
        maxTravel = SlateApplication.screenWidth
                - DeviceInfo.dpToPx(context, 56)
                - width;
    }


    /**
     * Uses a separate Paint so the shared paint is unaffected; x is the text width and y is the
     * rounded-up distance from ascent to descent.
     */
    private Point measureText(String text, float size) {
        Point point = new Point();
        Paint mPaint = new Paint();
        mPaint.setTextSize(size);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        point.x = (int) mPaint.measureText(text, 0, text.length());
        point.y = (int) Math.ceil(fm.descent - fm.ascent);
        return point;
    }

    public void reset() {
        timeText = "00:00/00:00";
        progressPx = 0;
        invalidateSelf();
    }

    // step为进度比例，乘以最大移动距离得到偏移
    public void setProgress(float step, String current) {
        // The fraction is expected in the range 0 to 1; with 702 px of travel, 0.5 gives 351. Only
        // a larger offset updates the text and position, so moving backward has no visible effect
        // until reset.
        int progressPx2 = (int) (step * maxTravel);
        if (progressPx2 > progressPx) {
            this.timeText = current;
            progressPx = progressPx2;
            invalidateSelf();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(progressColor));
        // Scales the color's own alpha by drawAlpha: an opaque color with drawAlpha 128 gives 255
        // * 128 / 255 = 128.
        paint.setAlpha(Color.alpha(paint.getColor()) * drawAlpha / 255);
        paint.setColorFilter(drawColorFilter);

        int left = leftMargin + progressPx;
        // The pill keeps its fixed width and is shifted as a whole from leftMargin by progressPx.
        int right = leftMargin + progressPx + width;
        RectF rectF = new RectF(left, 0, right, height);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        paint.reset();
        paint.setColor(Color.parseColor(textColor));
        paint.setAlpha(Color.alpha(paint.getColor()) * drawAlpha / 255);
        paint.setColorFilter(drawColorFilter);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        // The text starts 8 dp inside the pill's left edge, and its baseline sits 2 dp above the
        // pill's bottom.
        canvas.drawText(timeText, textStartX + progressPx, height - textBottomPadding, paint);

        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size covers the pill alone, not the distance it travels.
        return width;
    }

    @Override
    public void setAlpha(int alpha) {
        drawAlpha = alpha;
        // draw resets the paint, so drawAlpha, not this paint alpha, is what takes effect when
        // drawing.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawColorFilter = colorFilter;
        // Stored because draw resets the paint and has to reapply the filter for both the pill and
        // the text.
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reports translucent because the pill has rounded corners and a settable alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
