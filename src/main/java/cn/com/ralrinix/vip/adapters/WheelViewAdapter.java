package cn.com.ralrinix.vip.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * wheel view 的数据适配器
 *
 */
public interface WheelViewAdapter {
	// 获取 item 个数
	public int getItemsCount();

	// 获取指定位置的 item
	public View getItem(int index, View convertView, ViewGroup parent);

	// 获取空的 item
	public View getEmptyItem(View convertView, ViewGroup parent);

	// 注册
	public void registerDataSetObserver(DataSetObserver observer);

	// 结束注册
	public void unregisterDataSetObserver(DataSetObserver observer);

}
