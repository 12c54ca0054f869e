/*
 * Backs an expandable list in which each group is a header string and each child is an article row
 * with a date, title, description and optional headset button. The children list is indexed in
 * step with groups, so children.get(g) holds the rows under groups.get(g). setData swaps both
 * lists, expands every group and posts a scroll back toward where the old last group ended.
 * setListView must be called first, because that step posts through the list view. Rows and
 * headers reuse recycled views and reset every field they bind.
 */
package cn.com.obrafen.businessweek.market.dubao;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.DeviceInfo;

import java.util.ArrayList;

public class DubaoExpandableAdapter extends BaseExpandableListAdapter
{

    private Context context;

    private ArrayList<String> groups = new ArrayList<String>();
    private ArrayList<ArrayList<ArticleItem>> children = new ArrayList<ArrayList<ArticleItem>>();
    private final LayoutInflater inflater;

    /**
     * This host list is used only to expand groups and move the selection after the data changes.
     */
    private ExpandableListView listView;

    public DubaoExpandableAdapter(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * Receives the group count and the last group's child count from before the change;
     * notifyDataSetChanged runs before the groups are expanded so the list already knows the new
     * groups.
     */
    public void expandAllAndSelect(final int group, final int child)
    {
        int count = getGroupCount();
        super.notifyDataSetChanged();
        for (int i = 0; i < count; i++)
        {
            if (null != listView)
            {
                listView.expandGroup(i);
            }
        }
        // Scroll back near the child that was last before the data changed
        listView.post(new Runnable() {

            public void run()
            {
                // The selection only moves when the old data had at least one group and its last
                // group had at least four children. For example, old data with 3 groups whose last
                // group had 10 children selects child 6 of group 2, four rows above the old end.
                if (group > 0 && child > 0)
                {

                    if (child - 4 >= 0)
                    {
                        listView.setSelectedChild(group - 1, child - 4, true);
                    }
                }
            }
        });
    }

    public void setListView(ExpandableListView mHostListView)
    {
        listView = mHostListView;
    }

    public void setData(ArrayList<String> groups, ArrayList<ArrayList<ArticleItem>> children)
    {
        // The old sizes are read before clearing; with no groups yet, oldGroup is 0 and
        // getChildrenCount(-1) returns 0, so no selection is made.
        int oldGroup = getGroupCount();
        int oldChild = getChildrenCount(oldGroup - 1);
        // Both argument lists are copied into the adapter's own lists, so they must be non-null
        // and of matching length for the child lookups to stay in range.
        this.groups.clear();
        this.groups.addAll(groups);
        this.children.clear();
        this.children.addAll(children);
        expandAllAndSelect(oldGroup, oldChild);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are only child positions and repeat across groups, which fits hasStableIds returning
        // false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent)
    {
        final ArticleItem item = children.get(groupPosition).get(childPosition);
        DubaoViewHolder holder = null;
        if (null == convertView)
        {
            holder = new DubaoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.market_dubao_item_view, parent, false);
            holder.initViews(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (DubaoViewHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        // The description is cleared first so an empty one does not leave the recycled row's old
        // text.
        holder.desc.setText("");
        if (!TextUtils.isEmpty(item.getDesc()))
        {
            holder.desc.setText(item.getDesc());
        }
        // Cleared first because the prefixed branch appends to whatever text the recycled view
        // already holds.
        holder.title.setText("");
        holder.title.clearComposingText();
        // Level 0 shows the plain title; any other level appends the same 80%-scaled icon span
        // over the first four characters of a padding string, then the title.
        if (item.getProperty().getLevel() == 0)
        {
            holder.title.setText(item.getTitle());
        }
        else
        {
            try
            {
                Drawable drawable = context.getResources().getDrawable(
                        R.drawable.caijin_title_prefix);
                drawable.setBounds(
                        0,
                        0,
                        (int) (drawable.getMinimumWidth() * 0.8F),
                        (int) (drawable.getMinimumHeight() * 0.8F));
                DrawableSpan span = new DrawableSpan(drawable);
                SpannableString spannable = new SpannableString(" 专享  ");
                spannable.setSpan(span, 0, 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.append(spannable);
                holder.title.append(item.getTitle());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        if (null != holder.headsetIcon)
        {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout for rows without
            // audio.
            holder.headsetIcon.setVisibility(View.INVISIBLE);
            if (item.isHasAudio())
            {
                holder.headsetIcon.setVisibility(View.VISIBLE);
                // A recycled row keeps its earlier listener, but the button stays hidden unless
                // the new item has audio, and in that case the listener is replaced.
                holder.headsetIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent().setClassName(context, "cn.com.obrafen.views.listening.ListeningPlayerActvity");
                        i.putExtra("currentItem", item);
                        i.putExtra("autoPlay", true);
                        context.startActivity(i);
                    }
                });
            }

        }
        // The input time is treated as seconds and scaled to milliseconds, and the long literal
        // keeps the product from overflowing int; "MM/dd" renders month and day, such as 03/07.
        holder.date.setText(DateUtil.format2(item.getInputtime() * 1000L, "MM/dd"));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        if (null == children)
        {
            return 0;
        }
        // Out-of-range positions, including the -1 that setData passes on an empty adapter, give 0
        // instead of throwing.
        if (groupPosition >= children.size() || groupPosition < 0)
        {
            return 0;
        }

        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        if (null == groups)
        {
            return 0;
        }
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent)
    {

        if (null == convertView)
        {
            convertView = inflater.inflate(R.layout.market_dubao_group_year_item, parent,
                    false);
        }
        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.markets_dubao_header_root_ll);
        if (null != layout && null != layout.getLayoutParams())
        {
            // The cast assumes the header root sits in a LinearLayout. The margin is reset to 0
            // because a recycled header may have come from group 0, and only the first group gets
            // the 21dp top gap.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.topMargin = 0;
            if (groupPosition == 0)
            {
                params.topMargin = DeviceInfo.dpToPx(context, 21.0F);
            }
            layout.setLayoutParams(params);
        }

        String year = groups.get(groupPosition);
        TextView yearTextView = (TextView) convertView.findViewById(R.id.markets_dubao_header_tv);
        // The header shows the group string followed by ". ".
        yearTextView.setText(year + ". ");
        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

}
