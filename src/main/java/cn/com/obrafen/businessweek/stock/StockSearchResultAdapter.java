/*
 * Lists stock search results, one row per StockEntry showing its name, full code and hqTypeCode.
 * setResults replaces the adapter's contents as a whole, and getView reuses rows through the
 * ViewHolder helper keyed on the row layout.
 */
package cn.com.obrafen.businessweek.stock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.StockListEntry;
import cn.com.drararel.view.ViewHolder;

import java.util.List;

public class StockSearchResultAdapter extends ArrayAdapter<StockListEntry.StockEntry> {

    private Context context;

    public StockSearchResultAdapter(Context context) {
        // Resource id 0 is passed because getView is overridden and inflates its own rows.
        super(context, 0);
        this.context = context;
    }

    public void setResults(List<StockListEntry.StockEntry> stocks) {
        // Clearing first keeps results from piling up across searches; an empty list leaves the
        // adapter empty, while a null list throws in the loop.
        clear();
        for (StockListEntry.StockEntry stockEntry : stocks) {
            add(stockEntry);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, R.layout.stock_search_result_item);
        TextView titleTextView = (TextView) holder.getView(R.id.stock_title_tv);
        TextView codeTextView = (TextView) holder.getView(R.id.stock_code_tv);
        // Despite its id, this view shows the hqTypeCode, not a title.
        TextView codeType = (TextView) holder.getView(R.id.stock_title_tv1);
        StockListEntry.StockEntry stockEntry = getItem(position);
        titleTextView.setText(stockEntry.name);
        codeTextView.setText(stockEntry.allCode);
        codeType.setText(stockEntry.hqTypeCode);
        return holder.getRootView();
    }

}
