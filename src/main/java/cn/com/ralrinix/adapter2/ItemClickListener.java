package cn.com.ralrinix.adapter2;

import android.view.View;
import android.view.ViewGroup;

/**
 * Row taps of a BaseRecyclerAdapter: parent is the RecyclerView, view the row, item its data.
 */
public interface ItemClickListener<T> {

    void onItemClick(ViewGroup parent, View view, T item, int position);

    /** True when the long press was handled. */
    boolean onItemLongClick(ViewGroup parent, View view, T item, int position);
}
