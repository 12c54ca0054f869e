/*
 * Builds a list of hot stocks inside a LinearLayout, without an AdapterView.
 * updateHotStockListAdapter-style rebuilding happens in updateHotStockList, which clears the
 * container and adds one freshly inflated row per stock entry, so each call recreates every row.
 * getView fills a row with the stock's name, code, price and change, coloring it by the sign of
 * the change. Tapping a row sends an intent with a custom action carrying the entry, then logs the
 * tap.
 */
package cn.com.obrafen.businessweek.market.basicinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.stock.StockItemHolder;
import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.util.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class HotStockListAdapter {

    private Context context;
    private List<StockListEntry.StockEntry> stockList = new ArrayList<StockListEntry.StockEntry>();

    public void updateHotStockList(LinearLayout hotStocksView, List<StockListEntry.StockEntry> stockEntries) {
        // Rows are replaced, not reused: the container is emptied before the loop, and an empty
        // list leaves it empty.
        final int size = stockEntries.size();
        hotStocksView.removeAllViews();
        for (int i = 0; i < size; i++) {
            final StockListEntry.StockEntry stockEntry = stockEntries.get(i);
            View view = getView(stockEntry, hotStocksView);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("cn.com.obrafen.businessweek.singlestock.launch.action");
                    Bundle bundle = new Bundle();
                    // The entry is passed as a Serializable under "stockEntry" for whichever
                    // activity answers the action.
                    bundle.putSerializable("stockEntry", stockEntry);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    ActivityHelper.logMarketsHomeTrendsDetailClick(context);
                }

            });
            hotStocksView.addView(view);
        }
    }

    public HotStockListAdapter(Context context) {
        this.context = context;
    }


    /**
     * A new holder and view are made on every call; inflating with a null parent means the row's
     * layout params come from addView rather than the XML root.
     */
    public View getView(final StockListEntry.StockEntry stockEntry, ViewGroup parent) {
        StockItemHolder holder = new StockItemHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.stock_list_item, null);
        holder.initViewHolder(view);
        view.setTag(holder);
        holder.stockTitleTv.setText(stockEntry.name);
        holder.stockCodeTv.setText(stockEntry.proCode);
        // currentPrice and changePercentage must be numeric strings, or parseDouble throws and the
        // whole rebuild stops; for example "12.3456" is shown as "12.35".
        holder.stockCurrentTv.setText(String.format("%.2f", Double.parseDouble(stockEntry.currentPrice)));

        // Zero or above gets a leading "+", so "1.5" shows as "+1.5%" and "0" as "+0%".
        if (Double.parseDouble(stockEntry.changePercentage) >= 0) {
            holder.stockPercentageTv.setText("+" + stockEntry.changePercentage + "%");
        } else {
            holder.stockPercentageTv.setText(stockEntry.changePercentage + "%");
        }

        // Only a strictly positive change gets the first color; a zero change takes the second
        // color even though its text shows "+".
        if (Double.parseDouble(stockEntry.changePercentage) > 0) {
            holder.stockCurrentTv.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
            holder.stockPercentageTv.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
            holder.stockIndexLine.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
        } else {
            holder.stockCurrentTv.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
            holder.stockPercentageTv.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
            holder.stockIndexLine.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
        }
        return view;
    }


}
