package cn.com.obrafen.widget.zoom;

import android.view.MotionEvent;

/**
 * Lets a child claim a touch gesture from the pager that holds it (MyCircularViewPager).
 */
public interface ViewInterceptor {

    /** True when the gesture belongs to the child, so the pager must not page on it. */
    boolean onIntercept(MotionEvent event);
}
