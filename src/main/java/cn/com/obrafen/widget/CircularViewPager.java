package cn.com.obrafen.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.obrafen.adapter.BasePagerAdapter;
import cn.com.obrafen.listener.PageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager that loops through its items: setDataForPager wraps the adapter from createAdapter in
 * a LoopPagerAdapter and starts in the middle, so it can be swiped either way without end. The
 * PageChangeListener always gets item indexes (0 .. size-1), whether or not the pager loops.
 */
public class CircularViewPager<T> extends ViewPager {

    private PageChangeListener listener;
    private List<T> list = new ArrayList<T>();

    public CircularViewPager(Context context) {
        this(context, null);
    }

    public CircularViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(toRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Builds the adapter of the pages of the given items for setDataForPager. A pager whose owner
     * sets the adapter itself (CommonViewPager) keeps this null.
     */
    public BasePagerAdapter<T> createAdapter(Context context, List<T> list) {
        return null;
    }

    public void setListener(PageChangeListener listener) {
        this.listener = listener;
    }

    /** Items of the pages, for a caller that sets its own adapter. */
    public void setList(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Shows the items: with more than one item the pages loop, starting on item 0. The listener
     * is told the item shown.
     */
    public void setDataForPager(List<T> data) {
        setList(data);
        BasePagerAdapter<T> adapter = createAdapter(getContext(), list);
        if (adapter == null) {
            return;
        }
        int start = 0;
        if (list.size() > 1) {
            LoopPagerAdapter loop = new LoopPagerAdapter(adapter);
            setAdapter(loop);
            int middle = loop.getCount() / 2;
            start = middle - middle % list.size();
        } else {
            setAdapter(adapter);
        }
        int before = getCurrentItem();
        setCurrentItem(start, false);
        // ViewPager reports no selection when the position did not change.
        if (listener != null && !list.isEmpty() && start == before) {
            listener.onPageSelected(0);
        }
    }

    /** Scrolls to the next page (used by auto-scrolling banners). */
    public void showNextPage() {
        PagerAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 1) {
            int next = getCurrentItem() + 1;
            setCurrentItem(next < adapter.getCount() ? next : 0, true);
        }
    }

    /** Item index of a pager position. */
    public int toRealPosition(int position) {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof LoopPagerAdapter) {
            int count = ((LoopPagerAdapter) adapter).getRealCount();
            return count > 0 ? position % count : position;
        }
        return position;
    }
}
