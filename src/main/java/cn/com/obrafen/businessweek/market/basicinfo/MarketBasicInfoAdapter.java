/*
 * Builds one row view per market entry directly into a LinearLayout; this is not an Android
 * adapter. updateList clears the layout and calls createItemView for each entry in order. Each row
 * shows a stock on the left and, when the entry carries an article, that article's title, keyword
 * and read time on the right. Entries with market code "O", "N" or "A" use the oversea layout,
 * which shows the Chinese index name and puts the English name where the time would go. Tapping
 * the left side opens the stock screen by intent action; tapping the right side opens the article
 * activity.
 */
package cn.com.obrafen.businessweek.market.basicinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.MarketBasicInfosEntry;
import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.views.article.BaseArticleView;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.drararel.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketBasicInfoAdapter {

	/**
	 * updateList replaces this by reference rather than copying, and getItems returns that same
	 * list.
	 */
	private List<MarketBasicInfosEntry.MarketBasicInfoEntry> items = new ArrayList<MarketBasicInfosEntry.MarketBasicInfoEntry>();
	private Context context;
	public ArticleStore favManager;
	String userId;

	public MarketBasicInfoAdapter(Context context) {
		this.context = context;
		favManager = ArticleStore.getInstance(context);
		userId = UserUtils.getUid(context);
		if (TextUtils.isEmpty(userId))
			userId = "0";
	}

	public List<MarketBasicInfosEntry.MarketBasicInfoEntry> getItems() {
		return items;
	}

	/**
	 * A new view and holder are built on every call with no reuse, and the entry's stockEntry must
	 * be non-null.
	 */
	public View createItemView(LinearLayout parent, final MarketBasicInfosEntry.MarketBasicInfoEntry marketBasicInfo) {
		View view = null;
		MarketInfoViewHolder holder = new MarketInfoViewHolder();
		LayoutInflater inflater = LayoutInflater.from(context);
		boolean isOversea = false;
		
		int layoutId = R.layout.market_basic_info_item_view;
		String enFinanceMic = marketBasicInfo.stockEntry.enFinanceMic;
		
		// The match is exact and case-sensitive: "O" selects the oversea layout, while "o", null
		// or any other code keeps the default one.
		if("O".equals(enFinanceMic)||"N".equals(enFinanceMic)
				||"A".equals(enFinanceMic)){
			layoutId = R.layout.market_basic_info_oversea_item;
			isOversea = true;
		}
		
		view = inflater.inflate(layoutId, parent,
				false);
		
		holder.bindViews(view);
		view.setTag(holder);

		
		StockListEntry.StockEntry stockEntry = marketBasicInfo.stockEntry;		
		
		boolean visible = true;
		// The change line is hidden when either text is empty; for example, changeInfo "1.20" with
		// an empty percentage still hides it and the line takes a third tint.
		if (TextUtils.isEmpty(stockEntry.changeInfo)
				|| TextUtils.isEmpty(stockEntry.changePercentage)) {
			visible = false;
		}

		
		if (!visible) {
			holder.stockLine.setBackgroundColor(Color.parseColor("#FFE8E8E8"));
			holder.stockChange.setVisibility(View.GONE);
			holder.changeIm.setVisibility(View.GONE);
		} else {
			holder.stockChange.setVisibility(View.VISIBLE);
			holder.changeIm.setVisibility(View.VISIBLE);
			// The numeric change field picks the tint and icon, not the text. A change of 0.0 is
			// treated the same as a positive change.
			if(stockEntry.change >= 0.0){
				holder.stockLine.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
				holder.changeIm.setImageResource(R.drawable.stock_up_down);
				holder.stockChange.setBackgroundColor(Color.parseColor("#FFFFC3C2"));
			}
			else{
				holder.stockLine.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
				holder.changeIm.setImageResource(R.drawable.stock_up_arrow);
				holder.stockChange.setBackgroundColor(Color.parseColor("#FFD6F9F0"));
			}
			// The two texts are joined by one space, in that order.
			holder.stockChange.setText(stockEntry.changeInfo + " " + stockEntry.changePercentage);
		}

		//设置股票名和价格
		if(isOversea) {
			holder.stockIndexName.setText(stockEntry.indexCNName);
		} else {
			holder.stockIndexName.setText(stockEntry.name);
		}

		// Oversea rows show the name in the index field. Other rows show the current price, and
		// the field is hidden when the price is empty.
		if (isOversea) {
			holder.stockIndex.setVisibility(View.VISIBLE);
			holder.stockIndex.setText(stockEntry.name);
		} else if (!TextUtils.isEmpty(stockEntry.currentPrice)) {
			holder.stockIndex.setVisibility(View.VISIBLE);
			holder.stockIndex.setText(stockEntry.currentPrice);
		} else {
			holder.stockIndex.setVisibility(View.GONE);
		}

		//设置股票趋势时间
		if(isOversea) {
			holder.stockTime.setText(marketBasicInfo.stockEntry.indexENName);
		} else {
			holder.stockTime.setText(marketBasicInfo.stockEntry.time);
		}

		final ArticleItem article = marketBasicInfo.articleItem;
		//有文章时才填充文章区域
		if(article!=null) {
			holder.infoTv.setText("");
			int prefix = article.getPrefix();
			if (prefix > 0 && article.getLevel() != 0) {
				try {
					Drawable d = context.getResources().getDrawable(BaseArticleView.getTitlePrefix(prefix));
					// This prefix icon is scaled to 80%; a 40x20 minimum size gives 32x16 bounds.
					d.setBounds(0, 0, (int) (d.getMinimumWidth() * 0.8f),
							(int) (d.getMinimumHeight() * 0.8f));
					DrawableSpan span = new DrawableSpan(d);
					SpannableString spanStr = new SpannableString(" 专享  ");
					// The drawable covers the first four characters and leaves one space before
					// the title.
					spanStr.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.infoTv.append(spanStr);
					holder.infoTv.append(article.getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				holder.infoTv.setText(article.getTitle());

			String cateName = article.getKeywordTag();
			if (TextUtils.isEmpty(cateName)) {
				if (!TextUtils.isEmpty(article.getKeywords()))
					cateName = article.getKeywords();
			}
			
			holder.cateNameTv.setText("");
			if (!TextUtils.isEmpty(cateName)) {
				holder.cateNameTv.setText(cateName);
			}
			holder.timeTv.setText(article.getReadtimeStr());
			// The headset view may be absent from a layout. It is shown only for audio articles
			// and starts the player activity by class name.
			if(holder.headsetIm != null) {
				holder.headsetIm.setVisibility(View.GONE);
				if (article.isHasAudio()) {
					holder.headsetIm.setVisibility(View.VISIBLE);
					holder.headsetIm
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent().setClassName(context, "cn.com.obrafen.views.listening.ListeningPlayerActvity");
									intent.putExtra("currentItem", article);
									intent.putExtra("autoPlay", true);
									context.startActivity(intent);
								}
							});
				} else
					holder.headsetIm.setVisibility(View.GONE);
			}
		}

		// The entry is serialised under "stockEntry" and sent by action only; startActivity throws
		// if no activity handles that action.
		holder.leftLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StockListEntry.StockEntry stock = marketBasicInfo.stockEntry;
				Intent intent = new Intent();
				intent.setAction("cn.com.obrafen.businessweek.stock.launch.action");
				Bundle bundle = new Bundle();
				bundle.putSerializable("stockEntry",
						stock);
				intent.putExtras(bundle);
				context.startActivity(intent);
				ActivityHelper.onStockOpened(context);
			}
		});
		
		holder.rightLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when the entry has no article. Otherwise the id goes as a string,
				// with source "GREEN".
				final ArticleItem articleItem = marketBasicInfo.articleItem;
				if (articleItem == null){
					return;
				}
				Intent intent = new Intent(context, CommonApplication.articleActivityClass);
				intent.putExtra("key_push_article_id", "" + articleItem.getArticleId());
				intent.putExtra("key_push_article_source", "GREEN");
				intent.putExtra("key_push_article", articleItem);
				context.startActivity(intent);
				ActivityHelper.onMarketArticleOpened(context);
			}
		});
		return view;
	}

	/**
	 * All children are removed first, so repeated calls do not stack rows; a null list throws at
	 * size().
	 */
	public void updateList(LinearLayout listView, List<MarketBasicInfosEntry.MarketBasicInfoEntry> items) {
		this.items = items;
		int size = items.size();

		listView.removeAllViews();
		for (int i = 0; i < size; i++) {
			View item = createItemView(listView, items.get(i));
			listView.addView(item);
		}
	}	
}
