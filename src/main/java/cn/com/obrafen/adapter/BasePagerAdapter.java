package cn.com.obrafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's view pagers: one page per item, built by createView. Looping pagers
 * (LoopPagerAdapter, CircularViewPager) hand it the loop position and the real position through
 * setPrimaryItem(container, position, realPosition, object).
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    protected Context context;
    protected List<T> items;

    public BasePagerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<T>() : items;
    }

    /** Builds the page of one item. */
    public abstract View createView(T item);

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(items.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        setPrimaryItem(container, position, position, object);
    }

    /**
     * Called when a page becomes the current one; position is the pager position (a loop position
     * inside a looping pager) and realPosition the index in items.
     */
    public void setPrimaryItem(ViewGroup container, int position, int realPosition, Object object) {
    }
}
