package cn.com.obrafen.views.index.list;

import android.view.View;
import android.widget.TextView;

import cn.com.obrafen.views.ResIds;

/**
 * Views of one stock row. bindViews must run before any field is read, otherwise they are null.
 */
public class StockViewHolder {
    public TextView titleView;
    public TextView codeView;
    public TextView currentPriceView;
    public TextView percentageView;
    public View indexColorView;

    public void bindViews(View view) {
        indexColorView = view.findViewById(ResIds.IdRes.stock_index_color_view);
        titleView = (TextView) view.findViewById(ResIds.IdRes.stock_title_tv);
        codeView = (TextView) view.findViewById(ResIds.IdRes.stock_code_tv);
        currentPriceView = (TextView) view.findViewById(ResIds.IdRes.stock_current_tv);
        percentageView = (TextView) view.findViewById(ResIds.IdRes.stock_percentage_tv);
    }

    public void recycle() {
    }
}
