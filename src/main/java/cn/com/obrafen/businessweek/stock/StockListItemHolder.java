/*
 * Caches the five child views of one stock list row so that StockListAdapter can refill a recycled
 * row without looking them up again; bindViews must run on a freshly inflated row before any field
 * is read.
 */
package cn.com.obrafen.businessweek.stock;

import android.view.View;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class StockListItemHolder {
	public TextView titleText;
	public TextView codeText;
	public TextView priceText;
	public TextView percentText;
	public View colorView;

	public void reset() {
	}

	public void bindViews(View mView) {
		colorView = mView.findViewById(R.id.stock_index_color_view);
		titleText = (TextView) mView.findViewById(R.id.stock_title_tv);
		codeText = (TextView) mView.findViewById(R.id.stock_code_tv);
		priceText = (TextView) mView.findViewById(R.id.stock_current_tv);
		percentText = (TextView) mView.findViewById(R.id.stock_percentage_tv);
	}
}
