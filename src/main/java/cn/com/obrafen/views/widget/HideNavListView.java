package cn.com.obrafen.views.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.obrafen.widget.CheckFooterListView;

/**
 * List of a home column (IndexListPage): pull-to-refresh, the click/auto load-more footer, and
 * the scroll fan-out the column uses to hide the navigation bar while the list scrolls.
 */
public class HideNavListView extends CheckFooterListView {

    public HideNavListView(Context context) {
        super(context);
    }

    public HideNavListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ends a load-more: with more pages the footer stays (and comes back if it was removed),
     * without it is removed.
     */
    public void setHasMore(boolean hasMore) {
        finishLoad(hasMore);
        if (hasMore) {
            addFooter();
        }
    }
}
