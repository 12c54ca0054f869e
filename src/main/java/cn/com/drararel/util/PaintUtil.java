/*
 * Measures text drawn with a Paint and returns pixel sizes truncated to int.
 */
package cn.com.drararel.util;

import android.graphics.Paint;

public class PaintUtil {
    /**
     * 返回paint绘制时的字体高度
     */
    public static int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = fm.bottom - fm.top;
        float thalftop = height / 2;
        // Equals 1.5 × (bottom − top) − bottom; with top −20 and bottom 5 it gives 32.5, returned
        // as 32.
        float textheight = height + (thalftop - fm.bottom);
        return ((int) (textheight));
    }

    /**
     * 返回paint绘制字符串时显示的长度
     */
    public static int getTextWidth(Paint paint, String text) {
        return ((int) (paint.measureText(text)));
    }
}
