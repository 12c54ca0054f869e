/*
 * Looks up and holds the child views of one stock row, so callers set them by field instead of
 * searching the row again.
 */
package cn.com.obrafen.views.index.adapter;

import android.view.View;
import android.widget.TextView;

import cn.com.obrafen.views.R;

public class StockItemHolder {
    public View stockIndexLine;
    public TextView stockTitleTv;
    public TextView stockCodeTv;
    public TextView stockCurrentTv;
    public TextView stockPercentageTv;

    /**
     * Call once per inflated row before using any field; an id missing from the layout leaves that
     * field null.
     */
    public void initViewHolder(View convertView) {
        stockIndexLine = convertView.findViewById(R.id.stock_index_color_view);
        stockTitleTv = ((TextView) convertView.findViewById(R.id.stock_title_tv));
        stockCodeTv = ((TextView) convertView.findViewById(R.id.stock_code_tv));
        stockCurrentTv = ((TextView) convertView.findViewById(R.id.stock_current_tv));
        stockPercentageTv = ((TextView) convertView.findViewById(R.id.stock_percentage_tv));
    }

    public void resetViewHolder() {
    }
}
