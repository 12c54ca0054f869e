/*
 * A ViewPager for an image set that passes page selection and scroll-state changes to one
 * PageChangeListener and drops scroll offsets. It can be told to stop intercepting touches so its
 * children keep them. It also holds a page count set by callers through setValue, which
 * CommonViewPager reads to decide when to hand swipes back.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import cn.com.obrafen.listener.PageChangeListener;

/**
 * 图集的ViewPager
 */
public class AtlasViewPager extends ViewPager {

    public AtlasViewPager(Context context) {
        this(context, null);
    }

    /**
     * Null until setListener is called; the forwarding callbacks check for null, so page events
     * before then are dropped.
     */
    private PageChangeListener listener;

    /**
     * Changed only through setValue, not derived from the adapter.
     */
    private int totalNum = 0;

    public int getTotalNum() {
        return totalNum;
    }

    public AtlasViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    private boolean intercept = false;

    /**
     * 是否拦截事件
     *
     * @param isIntercept
     */
    public void setIntercept(boolean isIntercept) {
        this.intercept = isIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When true, this pager never takes a gesture from its children; when false, ViewPager's
        // normal drag detection applies.
        if (intercept)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    public void setListener(PageChangeListener listener) {
        this.listener = listener;
        // Fires onPageSelected(0) at once so the new listener starts on the first page; passing
        // null throws here.
        listener.onPageSelected(0);
    }

    public void setValue(int num) {
        this.totalNum = num;
    }
}
