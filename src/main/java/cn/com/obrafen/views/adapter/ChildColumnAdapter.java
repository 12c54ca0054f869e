package cn.com.obrafen.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.views.R;
import cn.com.drararel.view.ViewHolder;
import cn.com.ralrinix.adapter.BaseListAdapter;

import java.util.List;

/**
 * Sub-columns of one parent column in the column chooser: name and a check mark. A tap on a row
 * subscribes or unsubscribes the sub-column (fixed sub-columns stay subscribed). The rows are the
 * chooser's working objects, so a tap changes the working column list.
 */
public class ChildColumnAdapter extends BaseListAdapter<TagInfo> {
    private final Context context;

    public ChildColumnAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /** Appends the sub-columns; null adds nothing. */
    public void addData(List<TagInfo> children) {
        if (children != null) {
            addAll(children);
        }
    }

    private static boolean isSubscribed(TagInfo info) {
        return info.getIsFix() == 1 || info.getHasSubscribe() == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TagInfo info = getItem(position);
        ViewHolder holder = ViewHolder.get(context, convertView, R.layout.select_child_column_list_item);
        TextView name = holder.getView(R.id.select_child_column_item_name);
        ImageView select = holder.getView(R.id.select_child_column_item_select);
        name.setText(info.getColumnProperty().getCname());
        select.setImageResource(isSubscribed(info) ? R.drawable.subscribe_checked
                : R.drawable.subscribe_check);
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.getIsFix() == 1) {
                    return;
                }
                info.setHasSubscribe(info.getHasSubscribe() == 1 ? 0 : 1);
                notifyDataSetChanged();
            }
        });
        return holder.getRootView();
    }
}
