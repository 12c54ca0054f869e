/*
 * Fills a vertical layout with one row per stock entry that has a current price. Each row is
 * inflated from the stock item layout, given a background by the sign of its change, and opens the
 * single-stock screen through an intent action when tapped. fillStockList calls createStockView
 * for each entry and reports whether any row was added.
 */
package cn.com.obrafen.views.index.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.obrafen.model.StockListEntry.StockEntry;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.views.R;
import cn.com.drararel.util.ListUtils;

import java.util.List;

public class StockListBuilder {

    private Context context;

    public StockListBuilder(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the entry is null or has no current price; the row is inflated without a
     * parent and gets its layout params when added to the list.
     */
    public View createStockView(final StockEntry stockEntry, ViewGroup parentLayout) {
        View stockView = null;
        if (stockEntry != null && !TextUtils.isEmpty(stockEntry.currentPrice)) {
            StockViewHolder stockViewHolder = new StockViewHolder();
            stockView = LayoutInflater.from(context).inflate(R.layout.recommend_stock_list_item, null);
            stockViewHolder.bindViews(stockView);
            stockView.setTag(stockViewHolder);
            stockViewHolder.titleView.setText(stockEntry.name);
            stockViewHolder.codeView.setText(stockEntry.proCode);
            // Shown with two decimals: a price of "12.3" becomes "12.30".
            stockViewHolder.currentPriceView.setText(String.format("%.2f", ListUtils.toDouble(stockEntry.currentPrice)));
            stockViewHolder.currentPriceView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(stockEntry.changePercentage)) {
                double dPercentage = ListUtils.toDouble(stockEntry.changePercentage);
                stockViewHolder.percentageView.setVisibility(View.VISIBLE);
                // Zero or positive values get a leading "+", so "1.5" shows "+1.5%"; negative
                // strings already carry their minus sign. The raw string is shown, not the parsed
                // number.
                if (dPercentage >= 0) {
                    stockViewHolder.percentageView.setText("+" + stockEntry.changePercentage + "%");
                } else {
                    stockViewHolder.percentageView.setText(stockEntry.changePercentage + "%");
                }
                // Strictly positive changes get one background on price, percentage and indicator;
                // zero and negative changes share the other.
                if (dPercentage > 0) {
                    stockViewHolder.currentPriceView.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
                    stockViewHolder.percentageView.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
                    stockViewHolder.indexColorView.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
                } else {
                    stockViewHolder.currentPriceView.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
                    stockViewHolder.percentageView.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
                    stockViewHolder.indexColorView.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
                }
            } else {
                // With no change value the percentage is hidden, the price background cleared and
                // the indicator set to a neutral background.
                stockViewHolder.percentageView.setVisibility(View.GONE);
                stockViewHolder.currentPriceView.setBackgroundColor(Color.TRANSPARENT);
                stockViewHolder.indexColorView.setBackgroundColor(Color.parseColor("#FFE8E8E8"));

            }
        }
        return stockView;
    }

    /**
     * Returns true only if at least one row was added. A null layout returns false untouched;
     * otherwise old rows are removed first, even when the new list is empty.
     */
    public boolean fillStockList(LinearLayout listview, List<StockEntry> stockList) {
        boolean hasStockItems = false;
        if (listview == null) {
            return hasStockItems;
        }
        listview.removeAllViews();
        if (stockList == null || stockList.isEmpty()) {
            return hasStockItems;
        }
        int index = 0;
        for (int i = 0; i < stockList.size(); i++) {
            final StockEntry stockEntry = stockList.get(i);
            // Entries without a price give null and are skipped, so index counts only rows
            // actually added.
            View stockView = createStockView(stockEntry, listview);
            if (stockView != null) {
                // Each listener captures its own entry, which is passed as a Serializable extra
                // under "stockEntry".
                stockView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("cn.com.obrafen.businessweek.singlestock.launch.action");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("stockEntry", stockEntry);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        ActivityHelper.afterStartActivity(context);
                    }
                });
                listview.addView(stockView);
                index++;
            }
        }
        if (index > 0) {
            hasStockItems = true;
        }
        return hasStockItems;
    }
}
