/*
 * Shows issues, each held as a tag, as rows of the issue_list_item layout through ViewHolder.
 * addData appends a TagInfoList's entries through ArrayAdapter. getView labels each row with the
 * first non-empty name it finds and makes a tap open IssueListDetailActivity for that tag.
 */
package cn.com.obrafen.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.drararel.view.ViewHolder;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.views.IssueListDetailActivity;
import cn.com.obrafen.views.R;

/**
 * Rows of the issue list: the issue's name; a tap opens the issue's articles
 * (IssueListDetailActivity, extra "issue_taginfo").
 */
public class IssueAdapter extends ArrayAdapter<TagInfo> {
    private final Context context;

    public IssueAdapter(Context context) {
        // Resource id 0 is passed because getView builds its own rows and never uses
        // ArrayAdapter's default row layout.
        super(context, 0);
        this.context = context;
    }

    /** Appends the tags of the list. */
    public void addData(TagInfoList list) {
        if (list != null) {
            // ArrayAdapter.addAll notifies the list of the change itself, so callers need no extra
            // notify.
            addAll(list.getList());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TagInfo info = getItem(position);
        ViewHolder holder = ViewHolder.get(context, convertView, R.layout.issue_list_item);
        TextView name = holder.getView(R.id.issue_item_name);
        // Label fallback order: cname, then the property name, then the tag name. For example, an
        // empty cname with name "Weekly" shows "Weekly".
        String title = info.getColumnProperty().getCname();
        if (TextUtils.isEmpty(title)) {
            title = info.getColumnProperty().getName();
        }
        name.setText(TextUtils.isEmpty(title) ? info.getTagName() : title);
        // The listener is set again on every bind so that a recycled row opens the issue it now
        // shows, not the one it showed before.
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IssueListDetailActivity.class);
                intent.putExtra("issue_taginfo", info);
                context.startActivity(intent);
            }
        });
        return holder.getRootView();
    }
}
