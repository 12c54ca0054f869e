/*
 * Builds one line from four fixed pieces appended in order; a single helper records where each
 * piece starts and ends and puts the given click and colour spans on exactly that range. What a
 * tap does is decided by the three spans the caller passes.
 */
package cn.com.obrafen.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds the agreement line under a buy button: "我已阅读并同意《用户协议》和《隐私声明》".
 */
public class TextSpanUtils {
    private static final String PREFIX = "我已阅读并同意";
    private static final String AGREEMENT = "《用户协议》";
    private static final String AND = "和";
    private static final String PRIVACY = "《隐私声明》";
    private static final int LINK_COLOR = Color.parseColor("#4ba7ed");

    /**
     * The prefix carries toggleSpan (ticking the agreement box); the two titles carry
     * agreementSpan and privacySpan and are drawn in the link colour.
     */
    public static SpannableStringBuilder combineSpans(ClickableSpan agreementSpan, ClickableSpan privacySpan,
                                                      ClickableSpan toggleSpan) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        append(builder, PREFIX, toggleSpan, null);
        // Each title gets its own ForegroundColorSpan, because setting the same span object again
        // in one builder moves it instead of adding a second copy.
        append(builder, AGREEMENT, agreementSpan, new ForegroundColorSpan(LINK_COLOR));
        append(builder, AND, null, null);
        append(builder, PRIVACY, privacySpan, new ForegroundColorSpan(LINK_COLOR));
        return builder;
    }

    private static void append(SpannableStringBuilder builder, String text, ClickableSpan click,
                               ForegroundColorSpan color) {
        // Start is read before the append and end after it, so the ranges are 0–7 (prefix), 7–13,
        // 13–14 and 14–20; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
        // span, and a null span is skipped.
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        if (click != null) {
            builder.setSpan(click, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (color != null) {
            builder.setSpan(color, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
