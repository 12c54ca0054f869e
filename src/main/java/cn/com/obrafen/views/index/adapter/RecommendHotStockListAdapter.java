/*
 * Fills a LinearLayout with one freshly inflated stock row per entry, forming a non-scrolling
 * list. updateHotStockList clears the container, builds each row with getView and a
 * StockItemHolder, and attaches a click that opens the single-stock screen for that entry. Each
 * update inflates every row again.
 */
package cn.com.obrafen.views.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.model.StockListEntry.StockEntry;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.views.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendHotStockListAdapter {
    private Context context;

    public RecommendHotStockListAdapter(Context mContext) {
        this.context = mContext;
    }

    public void updateHotStockList(LinearLayout listview, List<StockEntry> stockList) {
        int stockListSize = stockList.size();
        // Clearing first keeps repeated updates from stacking old rows under new ones; an empty
        // list leaves the container empty.
        listview.removeAllViews();
        for (int i = 0; i < stockListSize; i++) {
            // Each loop pass declares its own final entry, so each row's listener opens the stock
            // it was built from.
            final StockEntry stockEntry = stockList.get(i);
            View convertView = getView(stockEntry, listview);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The target is found by this action string alone, and the entry travels
                    // serialized under the "stockEntry" key, which the receiving screen must read.
                    intent.setAction("cn.com.obrafen.businessweek.singlestock.launch.action");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("stockEntry", stockEntry);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    // Logging runs only after startActivity returns, so if no activity handles the
                    // action the exception skips the log.
                    ActivityHelper.logMarketsHomeTrendsDetailClick(context);
                }
            });
            listview.addView(convertView);
        }
    }

    private List<StockEntry> stockList = new ArrayList<StockListEntry.StockEntry>();

    /**
     * Price and change arrive as strings and are parsed here; a null or non-numeric value throws
     * before any row is returned.
     */
    public View getView(final StockListEntry.StockEntry stock, ViewGroup parent) {
        StockItemHolder stockViewHolder = new StockItemHolder();
        View convertView;
        convertView = LayoutInflater.from(context).inflate(R.layout.recommend_stock_list_item, null);
        stockViewHolder.initViewHolder(convertView);
        convertView.setTag(stockViewHolder);

        stockViewHolder.stockTitleTv.setText(stock.name);
        stockViewHolder.stockCodeTv.setText(stock.proCode);
        double currentPrice = Double.parseDouble(stock.currentPrice);
        // Rounds for display, e.g. "12.3456" becomes "12.35".
        String currentPriceStr = String.format("%.2f", currentPrice);
        stockViewHolder.stockCurrentTv.setText(currentPriceStr);
        double currentChangePercentage = Double.parseDouble(stock.changePercentage);
        // Zero counts as non-negative, so "0" shows "+0%" and "1.5" shows "+1.5%"; "-0.8" keeps
        // its own sign as "-0.8%".
        if (currentChangePercentage >= 0) {
            stockViewHolder.stockPercentageTv.setText("+" + stock.changePercentage + "%");
        } else {
            stockViewHolder.stockPercentageTv.setText(stock.changePercentage + "%");
        }
        // TODO bg color 问题，需要确定边界参考值。目测大于0红，小于0绿
        if (Double.parseDouble(stock.changePercentage) > 0) {
            // This test is strict, so an exact zero change takes the else branch; price,
            // percentage and index line always share one color.
            stockViewHolder.stockCurrentTv.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
            stockViewHolder.stockPercentageTv.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
            stockViewHolder.stockIndexLine.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
        } else {
            stockViewHolder.stockCurrentTv.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
            stockViewHolder.stockPercentageTv.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
            stockViewHolder.stockIndexLine.setBackgroundColor(Color.parseColor("#FFD6F9F0"));

        }

        return convertView;
    }

}
