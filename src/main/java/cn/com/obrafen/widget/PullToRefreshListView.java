package cn.com.obrafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

/**
 * List with an optional pull-down-to-refresh header (PullToRefreshHeader) and an optional
 * pull-up-to-load footer (PullToLoadFooter). The list passes its touches to them, and they report
 * to the OnRefreshListener.
 */
public class PullToRefreshListView extends CheckScrollListview {

    /** Reports of the header and the footer. */
    public interface OnRefreshListener {
        /** The pull header went from "pull" to "release" or back. */
        void onPullStateChanged();

        /** The header was released past its height: reload, then call stopRefresh. */
        void onRefresh();

        /** The header finished hiding after stopRefresh. */
        void onHeaderHidden();

        /** The footer was released past its height: load the next page. */
        void onLoadMore();
    }

    private OnRefreshListener refreshListener;
    private PullToRefreshHeader header;
    private PullToLoadFooter footer;
    private boolean refreshEnabled;
    private boolean loadMoreEnabled;
    private int firstItemIndex;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns pull-to-refresh and pull-to-load on or off. The header and the footer are added the
     * first time they are turned on.
     */
    public void setRefreshEnabled(boolean refresh, boolean loadMore) {
        this.refreshEnabled = refresh;
        this.loadMoreEnabled = loadMore;
        if (refresh && header == null) {
            header = new PullToRefreshHeader(getContext(), this);
        }
        if (loadMore && footer == null) {
            footer = new PullToLoadFooter(getContext(), this);
        }
    }

    /**
     * Header look: whether the last-update line shows, and the header background colour.
     */
    public void setHeadRes(boolean showLastUpdated, int backgroundColor) {
        if (header != null) {
            header.setLastUpdatedVisible(showLastUpdated);
            header.setHeaderBackground(backgroundColor);
        }
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public OnRefreshListener getRefreshListener() {
        return refreshListener;
    }

    /**
     * Ends a refresh: hides the header (animated when smooth) and ends a pull-up load. catId is
     * passed to the header when it is not -1.
     */
    public void stopRefresh(boolean smooth, int catId) {
        if (header != null) {
            header.hideHeader(smooth);
            if (catId != -1) {
                header.onCategoryChanged(catId);
            }
        }
        if (footer != null) {
            footer.resetState();
        }
    }

    /** True while the header shows a running refresh (released, before stopRefresh). */
    public boolean isRefreshing() {
        return header != null && header.isRefreshing();
    }

    public boolean canPullRefresh() {
        return refreshEnabled && header != null;
    }

    /** First visible position, as last reported by onScroll. */
    public int getFirstItemIndex() {
        return firstItemIndex;
    }

    /** Number of rows of the adapter, without header and footer views. */
    public int getItemCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        firstItemIndex = firstVisibleItem;
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshEnabled && header != null) {
            header.onTouchEvent(ev);
        }
        if (loadMoreEnabled && footer != null) {
            footer.onTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (header != null) {
            header.onDetached();
        }
        if (footer != null) {
            footer.onDetach();
        }
    }
}
