package cn.com.obrafen.views.adapter;

import android.view.View;

import cn.com.ralrinix.widget.SearchKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a tag cloud (TagSearchKey): getView builds the view of one item; notifyDataChanged
 * tells the cloud to rebuild.
 */
public abstract class TagAdapter<T> {
    /** The cloud that shows this adapter's items. */
    public interface OnDataChangeListener {
        void onDataChanged();
    }

    private final List<T> items;
    private OnDataChangeListener onDataChangeListener;

    public TagAdapter(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /** The view of the item at position, for the cloud parent. */
    public abstract View getView(SearchKey parent, int position, T item);

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.onDataChangeListener = listener;
    }

    public void notifyDataChanged() {
        if (onDataChangeListener != null) {
            onDataChangeListener.onDataChanged();
        }
    }
}
