/*
 * Gallery that turns each fling into a single d-pad key press, so a swipe moves the selection by
 * one item instead of coasting. It also keeps a scroll flag that touch events set and that callers
 * can read or reset.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 分页显示gallery
 */
public class PageGallery extends Gallery {
    private boolean scroll = false;

    public PageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Flings missing either event fall back to the normal Gallery fling.
        if (e1 == null || e2 == null) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        int kcode;
        // A rightward or zero-distance swipe (e2.x >= e1.x) maps to DPAD_LEFT, the previous item;
        // a leftward swipe maps to DPAD_RIGHT, the next item.
        if (e2.getX() >= e1.getX())
            kcode = KeyEvent.KEYCODE_DPAD_LEFT;
        else
            kcode = KeyEvent.KEYCODE_DPAD_RIGHT;
        KeyEvent event = new KeyEvent(e2.getAction(), kcode);
        return onKeyDown(kcode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event sets the flag and only ACTION_CANCEL clears it, so after ACTION_UP it
        // stays true until setScroll(false) is called.
        scroll = true;
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            scroll = false;
        }
        return super.onTouchEvent(event);
    }

    public boolean getScroll() {
        return scroll;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

}
