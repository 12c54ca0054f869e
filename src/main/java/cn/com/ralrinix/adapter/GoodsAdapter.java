/*
 * An adapter for the coin page that shows two sections in one list: all action rules first, then
 * all goods. Positions below the rule count map to ruleList, and later positions map to goodsList
 * shifted by that count. Two view types keep the layouts apart during recycling. Each goods row
 * checks orderList to show whether it was already exchanged, and its button opens
 * NewCoinActivity's exchange dialog for goods not yet exchanged.
 */
package cn.com.ralrinix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.obrafen.util.ActivityHelper;
import cn.com.drararel.view.ViewHolder;
import cn.com.ralrinix.R;
import cn.com.ralrinix.NewCoinActivity;
import cn.com.ralrinix.model.ActionRuleList;
import cn.com.ralrinix.model.Goods;
import cn.com.ralrinix.model.Order;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    private Context context;
    private List<Goods.GoodsItem> goodsList;
    private List<Order.OrderItem> orderList;
    private List<ActionRuleList.ActionRuleItem> ruleList;

    public GoodsAdapter(Context context) {
        this.context = context;
    }

    /** 该商品是否兑换过 */
    private boolean hasExchanged(Goods.GoodsItem good) {
        // Matching is by text: the order's goods id is turned into a string and compared with the
        // goods id, so 42 and "42" match. No orders means nothing is exchanged.
        if (orderList == null || orderList.size() == 0) return false;
        for (Order.OrderItem order : orderList) {
            if (TextUtils.equals(order.getGoodsid() + "", good.getId())) return true;
        }
        return false;
    }

    public void setGoodsList(List<Goods.GoodsItem> goodsList) {
        // All three setters ignore null or empty lists and keep the previous data, so no section
        // can be cleared through them.
        if (goodsList == null || goodsList.size() == 0) return;
        this.goodsList = goodsList;
        notifyDataSetChanged();
    }

    public void setOrderList(List<Order.OrderItem> orderList) {
        if (orderList == null || orderList.size() == 0) return;
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    public void setRuleList(List<ActionRuleList.ActionRuleItem> ruleList) {
        if (ruleList == null || ruleList.size() == 0) return;
        this.ruleList = ruleList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int r = ruleList == null ? 0 : ruleList.size();
        int d = goodsList == null ? 0 : goodsList.size();
        // For example, 3 rules and 5 goods give 8 rows: positions 0–2 are rules and 3–7 are goods.
        return r + d;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make ListView recycle rule rows and goods rows separately, so convertView
        // always matches the layout requested in getView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null ruleList makes every position a goods row.
        if (ruleList != null && position < ruleList.size()) return 0;
        else return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            ViewHolder holder = ViewHolder.get(context, convertView, R.layout.item_my_coin_rule);
            View title = holder.getView(R.id.item_coin_rule_title);
            TextView name = (TextView) holder.getView(R.id.item_coin_task_name_tv);
            TextView cent = (TextView) holder.getView(R.id.item_coin_rule_cent);
            TextView status = (TextView) holder.getView(R.id.item_coin_rule_status);
            ActionRuleList.ActionRuleItem bean = ruleList.get(position);
            // The section title appears only on the first rule row.
            title.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            name.setText(bean.getTitle());
            cent.setText("+" + bean.getCent());
            status.setText(bean.getRulestatusmessage());
            // Status 0 uses the green colour and any other value uses the notice colour; the
            // colour is set on each bind because rows are recycled.
            if (bean.getRulestatus() == 0) status.setTextColor(context.getResources()
                    .getColor(R.color.my_coin_green_color));
            else status.setTextColor(context.getResources()
                    .getColor(R.color.my_coin_notice_color));
            return holder.getRootView();
        } else {
            ViewHolder holder = ViewHolder.get(context, convertView, R.layout.item_my_coin_goods);
            View title = holder.getView(R.id.item_coin_good_title);
            TextView name = (TextView) holder.getView(R.id.item_coin_good_time);
            TextView cent = (TextView) holder.getView(R.id.item_coin_good_price);
            TextView operate = (TextView) holder.getView(R.id.item_coin_good_exchange_btn);
            // The goods index is position minus the rule count: with 3 rules, position 4 reads
            // goodsList index 1, and the goods title shows at position 3.
            final Goods.GoodsItem good = goodsList.get(position - (ruleList == null ? 0 : ruleList.size()));
            title.setVisibility(position == (ruleList == null ? 0 : ruleList.size()) ? View.VISIBLE : View.GONE);
            name.setText(good.getName());
            cent.setText("" + good.getPrice());
            final boolean isExchanged = hasExchanged(good);
            // Background and label are both reset on each bind, so a recycled row never keeps
            // another item's exchanged state.
            if (isExchanged) {
                operate.setBackgroundColor(context.getResources().getColor(R.color.my_coin_notice_color));
                operate.setText(R.string.has_exchanged);
            } else {
                operate.setBackgroundResource(R.drawable.black_btn_bg);
                operate.setText(R.string.exchange);
            }
            operate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap is logged. The dialog opens only for goods not yet exchanged, and
                    // only when the adapter is hosted by NewCoinActivity.
                    ActivityHelper.logGoodEvent(context, "exchange_click", good.getId());
                    if (!isExchanged && context instanceof NewCoinActivity) {
                        ((NewCoinActivity) context).showExchangeDialog(good);
                    }
                }
            });
            return holder.getRootView();
        }
    }
}
