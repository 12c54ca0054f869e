/*
 * An ArrayAdapter base that tracks list scrolling. Rows come from the subclass getView, since the
 * resource id passed up is 0, and isScrolling lets subclasses defer costly work during a fling.
 */
package cn.com.ralrinix.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

public class BaseListAdapter<T> extends ArrayAdapter<T> implements
        AbsListView.OnScrollListener {

    protected boolean isScrolling = false;
    /** Set by a subclass once its rows are filled; cleared while new data is taken in. */
    protected boolean ready = false;

    public BaseListAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling sets isScrolling, while touch-scroll and idle clear it. Reaching idle
        // redraws the rows so that work skipped during the fling can run now. This takes effect
        // only when the adapter is registered as the list's OnScrollListener.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                isScrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isScrolling = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isScrolling = false;
                notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
}
