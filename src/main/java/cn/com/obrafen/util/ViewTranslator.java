package cn.com.obrafen.util;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view horizontally, e.g. the indicator bar under a head gallery moving to the current
 * page. The view stays at the end position.
 */
public class ViewTranslator {
    private static final int DURATION = 300;

    /** Moves v from x offset from to x offset to (pixels, relative to its layout position). */
    public static void translate(View v, int from, int to) {
        if (v == null) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }
}
