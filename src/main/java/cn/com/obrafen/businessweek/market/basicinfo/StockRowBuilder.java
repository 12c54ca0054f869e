/*
 * Turns stock entries into tappable rows of a LinearLayout for market pages. fillStockList clears
 * the layout and asks createStockView for a row per entry, skipping entries with no current price.
 * It gives each row a click listener that opens the single-stock screen, and returns whether any
 * row was added. Each row shows the name, the code, the price to two decimals and a signed change
 * percentage tinted by its sign.
 */
package cn.com.obrafen.businessweek.market.basicinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.stock.StockListItemHolder;
import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.drararel.util.ListUtils;

import java.util.List;

/**
 * Create Stock view for market pages
 */

public class StockRowBuilder {

	private Context context;

	public StockRowBuilder(Context context) {
		this.context = context;
	}

	public View createStockView(final StockListEntry.StockEntry stock, ViewGroup parentView) {
		// Returns null for a null entry or an empty price, and fillStockList treats that as a row
		// to skip.
		if (stock == null || TextUtils.isEmpty(stock.currentPrice))
			return null;
		View view = null;
		StockListItemHolder itemHolder = new StockListItemHolder();
		// Inflated without a parent, so the root's layout_ attributes are not applied.
		view = LayoutInflater.from(context).inflate(R.layout.stock_list_item, null);
		itemHolder.bindViews(view);
		view.setTag(itemHolder);

		itemHolder.titleText.setText(stock.name);
		itemHolder.codeText.setText(stock.proCode);
		double per = ListUtils.toDouble(stock.currentPrice);
		// Two decimals in the default locale; for example, "12.5" shows as "12.50".
		itemHolder.priceText.setText(String.format("%.2f", per));
		itemHolder.priceText.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(stock.changePercentage)) {
			double change = ListUtils.toDouble(stock.changePercentage);
				itemHolder.percentText.setVisibility(View.VISIBLE);
				
				// Zero and positive values get a "+": "1.3" shows "+1.3%", "0" shows "+0%" and
				// "-0.8" shows "-0.8%".
				if (change >= 0)
					itemHolder.percentText.setText("+" + stock.changePercentage
						+ "%");
				else 
					itemHolder.percentText.setText(stock.changePercentage
						+ "%");

				// Here zero takes the same tint as a negative change, unlike the sign test above.
				if (change > 0) {
					itemHolder.priceText.setBackgroundColor(Color
							.parseColor("#FFFFC3C2"));
					itemHolder.percentText.setBackgroundColor(Color
							.parseColor("#FFFFC3C2"));
					itemHolder.colorView.setBackgroundColor(Color
							.parseColor("#FFFFC3C2"));
				} else {
					itemHolder.priceText.setBackgroundColor(Color
							.parseColor("#FFD6F9F0"));
					itemHolder.percentText.setBackgroundColor(Color
							.parseColor("#FFD6F9F0"));
					itemHolder.colorView.setBackgroundColor(Color
							.parseColor("#FFD6F9F0"));
				}
		} else {
			// With no percentage, the percent is hidden, the price gets no background and the bar
			// takes a third tint.
			itemHolder.percentText.setVisibility(View.GONE);
			itemHolder.priceText.setBackgroundColor(Color.TRANSPARENT);
			itemHolder.colorView.setBackgroundColor(Color.parseColor("#FFE8E8E8"));
		}
		return view;
	}

	public boolean fillStockList(LinearLayout listview,
			List<StockListEntry.StockEntry> stockList) {
		// A null layout returns false untouched. A null or empty list clears the layout first,
		// then returns false.
		if (listview == null)
			return false;
		listview.removeAllViews();
		if (stockList == null || stockList.isEmpty())
			return false;

		// Counts only rows actually added, so skipped entries do not count; the result is true
		// when at least one row was added.
		int count = 0;
		for (int index = 0; index < stockList.size(); index++) {
			final StockListEntry.StockEntry stock = stockList.get(index);
			View view = createStockView(stock, listview);
			if (view != null) {
				// Each listener captures its own entry and sends it under "stockEntry" with the
				// single-stock action.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("cn.com.obrafen.businessweek.singlestock.launch.action");
						Bundle bundle = new Bundle();
						bundle.putSerializable("stockEntry",
								stock);
						intent.putExtras(bundle);
						context.startActivity(intent);
						ActivityHelper.onSingleStockOpened(context);
					}
				});
				listview.addView(view);
				count++;
			}
		}
		
		if(count > 0)
			return true;
		else 
			return false;
	}
}
