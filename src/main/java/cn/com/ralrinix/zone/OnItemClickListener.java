/*
 * Callbacks for a tap and a long press on a list item, with the item and its position.
 */
package cn.com.ralrinix.zone;

import android.view.View;
import android.view.ViewGroup;

/**
 * Item 的点击事件的监听
 */
public interface OnItemClickListener<T>
{
    void onItemClick(ViewGroup parent, View view, T t, int position);

    boolean onItemLongClick(ViewGroup parent, View view, T t, int position);
}
