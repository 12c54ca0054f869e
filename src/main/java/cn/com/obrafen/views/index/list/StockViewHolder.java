/*
 * Holds the text views and colour indicator of one stock row, found once by id in bindViews; the
 * builder keeps the holder as the row's tag and writes to its fields directly.
 */
package cn.com.obrafen.views.index.list;

import android.view.View;
import android.widget.TextView;

import cn.com.obrafen.views.R;

public class StockViewHolder {
    public TextView titleView;
    public TextView codeView;
    public TextView currentPriceView;
    public TextView percentageView;
    public View indexColorView;

    public void bindViews(View view) {
        indexColorView = view.findViewById(R.id.stock_index_color_view);
        titleView = (TextView) view.findViewById(R.id.stock_title_tv);
        codeView = (TextView) view.findViewById(R.id.stock_code_tv);
        currentPriceView = (TextView) view.findViewById(R.id.stock_current_tv);
        percentageView = (TextView) view.findViewById(R.id.stock_percentage_tv);
    }

    public void recycle() {
    }
}
