/*
 * ImageSpan that centres its drawable on the text's midline instead of the baseline; getSize grows
 * the line metrics to fit it, and draw places it there, both using the drawable's current bounds.
 */
package cn.com.obrafen.views.attr;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 标题前的图标(专享、推广等)：与文字垂直居中对齐的 ImageSpan。drawable 需已 setBounds。
 */
public class DrawableSpan extends ImageSpan {

    public DrawableSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int center = pfm.ascent + fontHeight / 2;
            // Centres the line box on the font midline and makes it as tall as the taller of text
            // and drawable: ascent -30 and descent 10 give centre -10, and a 60px drawable gives
            // ascent -40, descent 20.
            fm.ascent = fm.top = center - Math.max(fontHeight, rect.height()) / 2;
            fm.descent = fm.bottom = center + Math.max(fontHeight, rect.height()) / 2;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 文字中线：基线 y 加上 (ascent + descent) / 2
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
