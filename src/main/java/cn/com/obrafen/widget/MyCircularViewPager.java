/*
 * Article pager that builds its page adapter from the view tag and a stored size, and lets an
 * optional interceptor stop it from taking touch gestures. The size reaches the adapter only when
 * the adapter is created, so setSize must be called before createAdapter; until then both values
 * are zero.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.com.obrafen.adapter.ArticleItemAdapter;
import cn.com.obrafen.adapter.BasePagerAdapter;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.widget.zoom.ViewInterceptor;

import java.util.List;

/**
 * 文章list viewpager
 */
public class MyCircularViewPager extends CircularViewPager<ArticleItem> {
    private int width = 0;
    private int height = 0;

    public MyCircularViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BasePagerAdapter<ArticleItem> createAdapter(Context context,
            List<ArticleItem> list) {
        // A missing tag becomes an empty string, so the adapter always receives a non-null tag.
        String tag = getTag() == null ? "" : getTag().toString();
        ArticleItemAdapter adapter = new ArticleItemAdapter(context, list, tag,
                width, height);
        // Gives the adapter a back-reference to this pager.
        adapter.setViewPager(this);
        return adapter;
    }

    private ViewInterceptor onViewIntercept;

    public ViewInterceptor getOnViewIntercept() {
        return onViewIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the interceptor claims the event, returning false keeps the pager from taking the
        // gesture, so its children keep receiving it; otherwise the pager's normal intercept logic
        // decides.
        if (onViewIntercept != null && onViewIntercept.onIntercept(event)) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setOnViewIntercept(ViewInterceptor onViewIntercept) {
        this.onViewIntercept = onViewIntercept;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }
}
