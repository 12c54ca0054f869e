package cn.com.obrafen.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages are stacked vertically and flipped by vertical swipes. The pages are laid
 * out by ViewPager side by side and moved under each other by a page transformer; swipes are
 * turned by swapping the touch axes. The page margin is the vertical gap between pages. A
 * ScrollListener hears the vertical distance scrolled through the pages (in pixels).
 */
public class VerticalViewPager extends ViewPager {

    /** Vertical scrolling of the pages. */
    public interface ScrollListener {
        void onScroll(int h);
    }

    private ScrollListener scrollListener;
    /** While set (until the first scroll callback), scrolls are not reported. */
    private boolean init;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int width = page.getWidth();
                int height = page.getHeight();
                if (width == 0) {
                    return;
                }
                // position is in page widths (without the margin): undo the horizontal layout
                // and stack the page under the previous one, one page height plus gap apart.
                float pages = position * width / (float) (width + getPageMargin());
                page.setTranslationX(-position * width);
                page.setTranslationY(pages * (height + getPageMargin()));
            }
        });
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (init) {
            init = false;
            return;
        }
        if (scrollListener == null || getChildCount() == 0) {
            return;
        }
        View page = getChildAt(0);
        int width = page.getWidth() + getPageMargin();
        int height = page.getHeight() + getPageMargin();
        if (width <= 0) {
            return;
        }
        scrollListener.onScroll((int) (l * (height / (float) width)));
    }

    /** Turns a vertical swipe into the horizontal one ViewPager understands. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width == 0 || height == 0) {
            return ev;
        }
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
