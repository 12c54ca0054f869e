/*
 * Shows search-history strings in a list, one TextView row per string, using the
 * search_history_item layout through ViewHolder.
 */
package cn.com.obrafen.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.obrafen.views.R;
import cn.com.drararel.view.ViewHolder;

import java.util.List;

/**
 *搜索历史
 */
public class SearchHistoryAdapter extends ArrayAdapter<String> {
	private Context context;

	public SearchHistoryAdapter(Context context) {
		super(context, 0);
		this.context = context;
	}

	/**
	 * Replaces the whole contents by clearing and then adding each string in order. Duplicates are
	 * kept as separate rows, and the list refreshes once at the end.
	 */
	public void replaceItems(List<String> items) {
		clear();
		for (String item : items) {
			add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = ViewHolder.get(context, convertView,
				R.layout.search_history_item);
		final TextView text = (TextView) holder
				.getView(R.id.search_history_item_text);
		// The row text is simply the string at this position.
		text.setText(getItem(position));
		return holder.getRootView();
	}

}
