/*
 * Shows articles in an expandable list, with one group per header string and one child row per
 * article. setduBaoDatas records the old group count and the old last group's child count, then
 * replaces both lists. It then calls the two-argument notifyDataSetChanged, which expands every
 * group on the host list and posts a scroll back to rows seen before the update. Without a host
 * list set through setHostListView, only the base refresh runs.
 */
package cn.com.obrafen.businessweek.market.dubao;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.DeviceInfo;

import java.util.ArrayList;

public class MarketDubaoListAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater mInflater;
    /**
     * Group titles and, at the same index, that group's article rows; the two lists are kept
     * parallel.
     */
    private ArrayList<String> mGroup = new ArrayList<String>();
    private ArrayList<ArrayList<ArticleItem>> mItemList = new ArrayList<ArrayList<ArticleItem>>();
    private Context mContext;
    /**
     * Optional; when null, groups are not expanded and no scroll is posted.
     */
    private ExpandableListView mHostListView;

    public MarketDubaoListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setHostListView(ExpandableListView view) {
        this.mHostListView = view;
    }

    public void setduBaoDatas(ArrayList<String> group,
            ArrayList<ArrayList<ArticleItem>> itemList) {
        // Counts are taken before the data is replaced. With no groups the index -1 makes
        // getChildrenCount return 0, so no scroll follows. Both arguments must be non-null, as
        // addAll reads them.
        int lastGroupCount = getGroupCount();
        int lastChildCount = getChildrenCount(lastGroupCount - 1);
        this.mGroup.clear();
        this.mGroup.addAll(group);
        this.mItemList.clear();
        this.mItemList.addAll(itemList);
        notifyDataSetChanged(lastGroupCount, lastChildCount);
    }

    public void notifyDataSetChanged(final int lastGroupCount, final int lastChildCount) {
        int newCount = getGroupCount();
        super.notifyDataSetChanged();
        // Expands every new group so all rows show without tapping headers.
        for (int i = 0; i < newCount; i++) {
            if (mHostListView != null) {
                mHostListView.expandGroup(i);
            }
        }
        if (mHostListView == null) {
            return;
        }
        // keep the previous position visible after new data is appended
        mHostListView.post(new Runnable() {
            
            // Run through post so the selection happens after the list has processed the refresh
            // and the expansions above.
            @Override
            public void run() {
                if (lastGroupCount > 0 && lastChildCount > 0) {
                    // Selects the fourth-last child of the old last group. With 3 old groups and
                    // 10 children in the last, child 6 of group 2 is selected; with 3 children pos
                    // is -1 and nothing moves.
                    int pos = lastChildCount - 4;
                    if (pos >= 0) {
                        mHostListView.setSelectedChild(lastGroupCount - 1, lastChildCount - 4, true);
                    }
                }
            }
        });
    }

    @Override
    public int getGroupCount() {
        return mGroup == null ? 0 : mGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mItemList == null) {
            return 0;
        }
        // Out-of-range positions, including -1 from an empty adapter, give 0 rather than throwing.
        if (groupPosition >= mItemList.size() || groupPosition < 0) {
            return 0;
        }
        return mItemList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mItemList.get(groupPosition).get(childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.market_dubao_group_year_item,
                    parent, false);
        }
        
        RelativeLayout view = (RelativeLayout) convertView.findViewById(R.id.markets_dubao_header_root_ll);
        // The params are cast to LinearLayout params, so the root must sit in a LinearLayout. Only
        // the first group gets a 21 dp top margin; it is reset to 0 first because header views are
        // recycled.
        if (null != view && null != view.getLayoutParams()) {
            LinearLayout.LayoutParams  layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = 0;
            if (groupPosition == 0) {
                layoutParams.topMargin = DeviceInfo.dpToPx(mContext, 21);
            }
            view.setLayoutParams(layoutParams);
        }
        
        // Header text is the group string followed by a period and a space, e.g. "A" shows "A. ".
        String title = mGroup.get(groupPosition);
        ((TextView) (convertView.findViewById(R.id.markets_dubao_header_tv)))
                .setText(title + ". ");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        final ArticleItem articleItem = mItemList.get(groupPosition).get(
                childPosition);

        MarketDubaoItemHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MarketDubaoItemHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.market_dubao_item_view, parent, false);
            viewHolder.initViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MarketDubaoItemHolder) convertView.getTag();
        }
        convertView.setTag(viewHolder);

        // Cleared first so a recycled row shows nothing when the item has no description.
        viewHolder.desc.setText("");
        if (!TextUtils.isEmpty(articleItem.getDesc())) {
            viewHolder.desc.setText(articleItem.getDesc());
        }
        // Emptied before the append calls below; level 0 shows the plain title, and any other
        // level gets the prefix drawable at 80% size.
        viewHolder.title.setText("");
        viewHolder.title.clearComposingText();
        if (articleItem.getProperty().getLevel() == 0) {
            viewHolder.title.setText(articleItem.getTitle());
        } else {
            try {
                Drawable d = mContext.getResources().getDrawable(R.drawable.caijin_title_prefix);
                d.setBounds(0, 0, (int) (d.getMinimumWidth() * 0.8f), (int) (d.getMinimumHeight() * 0.8f));
                DrawableSpan ivs = new DrawableSpan(d);
                SpannableString ss = new SpannableString(" 专享  ");
                ss.setSpan(ivs, 0, 4, 33);
                viewHolder.title.append(ss);
                viewHolder.title.append(articleItem.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ( viewHolder.headset_img != null ){
            // Made invisible rather than gone, so it keeps its space in the row; only audio items
            // show it and open the player on tap.
            viewHolder.headset_img.setVisibility(View.INVISIBLE);
            if (articleItem.isHasAudio()){
                viewHolder.headset_img.setVisibility(View.VISIBLE);
                viewHolder.headset_img.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent().setClassName(mContext, "cn.com.obrafen.views.listening.ListeningPlayerActvity");
                        intent.putExtra("currentItem", articleItem);
                        intent.putExtra("autoPlay", true);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
        // Input time is scaled by 1000 to milliseconds before formatting as month/day.
        viewHolder.date.setText(DateUtil.format2(
                articleItem.getInputtime() * 1000L, "MM/dd"));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group only, so children of different groups share
        // ids.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
}
