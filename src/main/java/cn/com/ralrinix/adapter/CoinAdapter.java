/*
 * Renders a list of point-task rules into rows of the item_coin_task layout. setTaskList stores
 * the list and refreshes, getCount reports its size, and getView fills each row's group title,
 * name, points, status and description from the rule at that position. Every row is drawn at
 * reduced opacity with its status text hidden.
 */
package cn.com.ralrinix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drararel.view.ViewHolder;
import cn.com.ralrinix.R;
import cn.com.ralrinix.model.PointListOutEntry;

import java.util.List;

public class CoinAdapter extends BaseAdapter {
    private Context mContext;
    private List<PointListOutEntry.PointListOutEntry2.RulesBean> rules;

    public CoinAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Null or empty input is ignored instead of clearing, so once a list is set this method cannot
     * empty the adapter; the list is kept by reference, not copied.
     */
    public void setTaskList(List<PointListOutEntry.PointListOutEntry2.RulesBean> rules) {
        if (rules == null || rules.size() == 0) {
            return;
        }
        this.rules = rules;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Stays 0 until setTaskList gets a non-empty list, which keeps the list view empty before
        // then.
        return rules == null ? 0 : rules.size();
    }

    @Override
    public Object getItem(int position) {
        // Rules are not exposed through getItem or getItemId; callers needing a rule must use
        // their own reference to the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView may carry a previous row's state, so each visibility and color
        // below is set on both branches.
        ViewHolder holder = ViewHolder.get(mContext, convertView,
                R.layout.item_coin_task);
        TextView item_coin_task_group_tv = (TextView) holder.getView(R.id.item_coin_task_group_tv);
        TextView item_coin_task_name_tv = (TextView) holder.getView(R.id.item_coin_task_name_tv);
        TextView item_coin_task_num_tv = (TextView) holder.getView(R.id.item_coin_task_num_tv);
        TextView item_coin_task_status_tv = (TextView) holder.getView(R.id.item_coin_task_status_tv);
        TextView item_coin_task_desc_tv = (TextView) holder.getView(R.id.item_coin_task_desc_tv);
        ImageView item_coin_task_divider_iv = (ImageView) holder.getView(R.id.item_coin_task_divider_iv);

        PointListOutEntry.PointListOutEntry2.RulesBean rulesBean = rules.get(position);

        if (rulesBean.isShowTitle()) {
            item_coin_task_group_tv.setVisibility(View.VISIBLE);
        } else {
            item_coin_task_group_tv.setVisibility(View.GONE);
        }

        if (rulesBean.isShowDivider()) {
            item_coin_task_divider_iv.setVisibility(View.VISIBLE);
        } else {
            item_coin_task_divider_iv.setVisibility(View.GONE);
        }

        // A null or empty group name falls back to the literal "测试任务".
        item_coin_task_group_tv.setText(TextUtils.isEmpty(rulesBean.getGroupName()) ? "测试任务" : rulesBean.getGroupName());
        item_coin_task_name_tv.setText(rulesBean.getRuleTitle());
        item_coin_task_num_tv.setText(rulesBean.getPointnumDesc());
        item_coin_task_status_tv.setText(rulesBean.getStatusDesc());
        item_coin_task_desc_tv.setText(rulesBean.getDesc());

        // Status 1 selects btn_cancel_color; every other status value uses user_center_head.
        if (rulesBean.getStatus() == 1) {
            item_coin_task_status_tv.setTextColor(mContext.getResources().getColor(R.color.btn_cancel_color));
        } else {
            item_coin_task_status_tv.setTextColor(mContext.getResources().getColor(R.color.user_center_head));
        }
        // The status view is hidden yet still takes its space, and the whole row is set to 30%
        // opacity whatever the rule's data.
        item_coin_task_status_tv.setVisibility(View.INVISIBLE);
        holder.getRootView().setAlpha(0.3f);
        return holder.getRootView();
    }
}
