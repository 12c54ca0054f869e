/*
 * Feeds a ListView with StockEntry rows. Each row shows the name, the code, the price to two
 * decimals and a signed change percentage, with backgrounds chosen by whether the change is above
 * zero. Rows are recycled through a StockListItemHolder stored as the view's tag, so the child
 * views are looked up only when a row is first inflated.
 */
package cn.com.obrafen.businessweek.stock;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.StockListEntry.StockEntry;

import java.util.ArrayList;
import java.util.List;

public class StockListAdapter extends BaseAdapter {
	private Context context;
	private List<StockEntry> stocks = new ArrayList<>();

	public StockListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the field itself, not a copy; changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public List<StockEntry> getStocks() {
		return stocks;
	}

	public void setStocks(List<StockEntry> stocks) {
		// Keeps the caller's list by reference and refreshes the attached list view.
		this.stocks = stocks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return stocks.size();
	}

	@Override
	public Object getItem(int position) {
		return stocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StockEntry stockEntry = stocks.get(position);
		StockListItemHolder listItemHolder;
		View mView = null;
		if (convertView == null) {
			listItemHolder = new StockListItemHolder();
			// Inflated with a null parent, so the layout params on the row's root element in XML
			// are not applied.
			mView = LayoutInflater.from(context).inflate(
					R.layout.stock_list_item, null);
			listItemHolder.bindViews(mView);
			mView.setTag(listItemHolder);
		} else {
			listItemHolder = (StockListItemHolder) convertView.getTag();
			mView = convertView;
		}

		listItemHolder.titleText.setText(stockEntry.name);
		listItemHolder.codeText.setText(stockEntry.proCode);
		// currentPrice is a string; for example, "12.3" is parsed and shown as "12.30".
		listItemHolder.priceText.setText(String.format(
				"%.2f",
				Double.parseDouble(stockEntry.currentPrice)));
		// Zero counts as non-negative, so "0" shows "+0%", "1.5" shows "+1.5%" and "-2.3" stays
		// "-2.3%".
		if (Double.parseDouble(stockEntry.changePercentage) >= 0.0) {
			listItemHolder.percentText.setText("+"
					+ stockEntry.changePercentage + "%");
		} else {
			listItemHolder.percentText.setText(stockEntry.changePercentage
					+ "%");
		}
		// Only values strictly above zero get the rise colour; zero and falls share the other one.
		// So "0" gets the "+" sign above but the fall background here.
		if (Double.parseDouble(stockEntry.changePercentage) > 0.0) {
			// 红色
			listItemHolder.priceText.setBackgroundColor(Color
					.parseColor("#FFFFC3C2"));
			listItemHolder.percentText.setBackgroundColor(Color
					.parseColor("#FFFFC3C2"));
			listItemHolder.colorView.setBackgroundColor(Color
					.parseColor("#FFFFC3C2"));

		} else {
			// 绿色
			listItemHolder.priceText.setBackgroundColor(Color
					.parseColor("#FFD6F9F0"));
			listItemHolder.percentText.setBackgroundColor(Color
					.parseColor("#FFD6F9F0"));
			listItemHolder.colorView.setBackgroundColor(Color
					.parseColor("#FFD6F9F0"));
		}
		return mView;
	}

}
