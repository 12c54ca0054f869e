/*
 * A list view that registers itself as its own scroll listener. It passes each scroll callback to
 * two optional receivers: the adapter, when it implements OnScrollListener, and one external
 * listener. Callers observe scrolling through setCheckScrollView, since the view already fills its
 * own OnScrollListener slot.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;

/**
 * 判断listview的可滑动性
 */
public class CheckScrollListview extends HeadPagerListView
        implements AbsListView.OnScrollListener {

    /**
     * Kept only to test whether the adapter also wants scroll callbacks.
     */
    private Adapter wrappedAdapter;
    private OnScrollListener externalScrollListener;

    public CheckScrollListview(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public CheckScrollListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The adapter is notified first, then the external listener; either may be absent.
        if (this.wrappedAdapter instanceof OnScrollListener) {
            ((OnScrollListener) this.wrappedAdapter).onScroll(view,
                    firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (this.externalScrollListener != null) {
            this.externalScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.wrappedAdapter instanceof OnScrollListener) {
            ((OnScrollListener) this.wrappedAdapter).onScrollStateChanged(view,
                    scrollState);
        }
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 设置listview的滚动监听(滚动状态的改变和滚动的动作)
     *
     * @param scrollListener
     */
    public void setCheckScrollView(OnScrollListener scrollListener) {
        // Replaces any earlier listener; null stops external notification.
        this.externalScrollListener = scrollListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.wrappedAdapter = adapter;
        super.setAdapter(adapter);
    }
}
