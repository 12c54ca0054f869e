/*
 * An adapter that shows one row per rules entry of the coin task data. It binds group title, name,
 * points text, status text and description onto a recycled item_coin_task layout. setRules
 * replaces the list and refreshes, and getView reads each row straight from the list by position.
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

/**
 * 金币任务列表适配器
 */
public class CoinListAdapter extends BaseAdapter {

    private Context context;
    private List<PointListOutEntry.PointListOutEntry2.RulesBean> rules;

    public CoinListAdapter(Context context) {
        this.context = context;
    }

    public void setRules(List<PointListOutEntry.PointListOutEntry2.RulesBean> rules) {
        // Null or empty input is ignored, so the previous rules stay on screen; the list cannot be
        // cleared through this method.
        if (rules != null && rules.size() != 0) {
            this.rules = rules;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // There are zero rows before the first non-empty setRules call.
        return rules == null ? 0 : rules.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data, so row data must be taken from the rules list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get reuses convertView when one is given, so every property below is set on
        // each bind to avoid values left over from an earlier row.
        ViewHolder holder = ViewHolder.get(context, convertView, R.layout.item_coin_task);
        TextView groupTV = (TextView) holder.getView(R.id.item_coin_task_group_tv);
        TextView nameTV = (TextView) holder.getView(R.id.item_coin_task_name_tv);
        TextView cent = (TextView) holder.getView(R.id.item_coin_task_num_tv);
        TextView desc = (TextView) holder.getView(R.id.item_coin_task_status_tv);
        TextView subDesc = (TextView) holder.getView(R.id.item_coin_task_desc_tv);
        ImageView divider = (ImageView) holder.getView(R.id.item_coin_task_divider_iv);
        PointListOutEntry.PointListOutEntry2.RulesBean bean = rules.get(position);
        groupTV.setVisibility(bean.isShowTitle() ? View.VISIBLE : View.GONE);
        divider.setVisibility(bean.isShowDivider() ? View.VISIBLE : View.GONE);
        // The group title shows the fixed fallback text when the group name is empty or null;
        // isShowTitle decides whether the title is shown at all.
        groupTV.setText(TextUtils.isEmpty(bean.getGroupName()) ? "测试任务" : bean.getGroupName());
        nameTV.setText(bean.getRuleTitle());
        cent.setText(bean.getPointnumDesc());
        desc.setText(bean.getStatusDesc());
        subDesc.setText(bean.getDesc());
        desc.setTextColor(bean.getStatus() == 1 ?
                context.getResources().getColor(R.color.btn_cancel_color)
                : context.getResources().getColor(R.color.user_center_head));
        desc.setVisibility(View.INVISIBLE);
        holder.getRootView().setAlpha(0.3f);
        return holder.getRootView();
    }
}
