package cn.com.obrafen.views.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.views.index.IndexPagerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home index: one column page (IndexPagerItem) per column, made when first shown and
 * kept while the adapter lives. The page that leaves the screen is paused and the shown page
 * resumed and loaded (onPageSelected).
 */
public class ListAdapter extends PagerAdapter {

    /** A page told when it leaves (onPause) or comes onto (onResume) the screen. */
    public interface ItemActionListener {
        void onPause();

        void onResume();
    }

    private final Context context;
    private final List<TagInfo> columns = new ArrayList<TagInfo>();
    private final SparseArray<IndexPagerItem> items = new SparseArray<IndexPagerItem>();
    private int current = -1;

    public ListAdapter(Context context, List<TagInfo> columns) {
        this.context = context;
        if (columns != null) {
            this.columns.addAll(columns);
        }
    }

    public TagInfo getColumn(int position) {
        return columns.get(position);
    }

    /** The page of the position, made on first use. */
    public IndexPagerItem getItem(int position) {
        IndexPagerItem item = items.get(position);
        if (item == null) {
            item = new IndexPagerItem(context, columns.get(position), this);
            items.put(position, item);
        }
        return item;
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof IndexPagerItem && ((IndexPagerItem) object).getView() == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        IndexPagerItem item = getItem(position);
        View view = item.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof IndexPagerItem) {
            container.removeView(((IndexPagerItem) object).getView());
        }
    }

    /** The page of position comes onto the screen: the last one pauses, this one loads. */
    public void onPageSelected(int position) {
        if (position < 0 || position >= columns.size()) {
            return;
        }
        if (current != position && current >= 0 && items.get(current) != null) {
            items.get(current).onPause();
        }
        current = position;
        IndexPagerItem item = getItem(position);
        item.loadData("", false, false, null, null);
        item.onResume();
    }

    /** Releases every page (the index is gone). */
    public void destroy() {
        for (int i = 0; i < items.size(); i++) {
            items.valueAt(i).destroy();
        }
        items.clear();
    }
}
