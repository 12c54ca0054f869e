/*
 * Feeds a list view the sub-categories of one IndustryList category, each row showing the
 * sub-category's name in the platform's one-line text layout.
 */
package cn.com.ralrinix.vip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sub-categories of one industry category by name (nothing for a null category).
 */
public class IndustryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<IndustryList.ParentCategory> items;

    public IndustryAdapter(Context context, IndustryList.ParentCategory category) {
        inflater = LayoutInflater.from(context);
        // A null category or null items list gives an empty list, so getCount is 0. Otherwise the
        // category's own list is used, not a copy, so later changes to it show after
        // notifyDataSetChanged.
        items = category == null || category.items == null
                ? new ArrayList<IndustryList.ParentCategory>() : category.items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IndustryList.ParentCategory getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since a sub-category carries only a name and items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).name);
        return convertView;
    }
}
