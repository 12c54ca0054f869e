/*
 * Gallery that takes a touch gesture away from its children once the gesture becomes a mostly
 * horizontal drag longer than the system touch slop, so child views can still handle taps and
 * vertical moves. The down position is stored on ACTION_DOWN and compared against on each later
 * move.
 */
package cn.com.obrafen.businessweek.pursuits.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class PursuitsGallery extends Gallery {
    private float downX;
    private float downY;
    private float touchSlop;
    private boolean isDregging;

    public PursuitsGallery(Context context) {
        super(context);
    }

    public PursuitsGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PursuitsGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Read again on each call, so the value always follows the current context's scaled slop.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(); // 获得该值用于过滤的手势动作

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:

                downX = ev.getX();

                downY = ev.getY();

                isDregging = false;

                break;

            case MotionEvent.ACTION_MOVE:

                // Example: with a slop of 16, a move of dx 20 and dy 5 is intercepted, but dx 20
                // and dy 25 is not.
                float dx = ev.getX() - downX;

                float dy = ev.getY() - downY;

                // 如果X方向本次移动距离大于Y方向，认为用户希望水平滚动，拦截事件

                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > touchSlop) {

                    isDregging = true;

                    // Returning true claims the gesture, so the following events go to this
                    // Gallery's own onTouchEvent and the child receives a cancel.
                    return true;

                }


                break;

            case MotionEvent.ACTION_UP:



                isDregging = false;

                break;

        }

        // Every case that does not claim the gesture defers to Gallery's own intercept logic.
        return super.onInterceptTouchEvent(ev);

    }
}
