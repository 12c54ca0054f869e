package cn.com.obrafen.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Builds styled text pieces: a size in sp, a color and optional bold over the whole text.
 */
public class SpannableHelper {

    /**
     * text in sizeSp sp and the color given as "#rrggbb" (or "#aarrggbb"), bold when bold is
     * true.
     */
    public static Spannable createSpannable(String text, int sizeSp, String color, boolean bold) {
        return createColorSpannable(text, sizeSp, Color.parseColor(color), bold);
    }

    /**
     * text in sizeSp sp and the color given as an int, bold when bold is true.
     */
    public static Spannable createColorSpannable(String text, int sizeSp, int color, boolean bold) {
        String value = text == null ? "" : text;
        SpannableString spannable = new SpannableString(value);
        int end = value.length();
        spannable.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
