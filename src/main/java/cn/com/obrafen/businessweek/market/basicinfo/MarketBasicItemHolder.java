/*
 * Caches the views of one market overview row, so MarketBasicListAdapter looks each one up by id
 * once and then binds through these fields. The same holder serves both row layouts, so a view
 * missing from one layout is null. initViewHolder must run before any field is read, and
 * resetViewHolder does nothing.
 */
package cn.com.obrafen.businessweek.market.basicinfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class MarketBasicItemHolder {
	View stockLine;
	TextView stockIndex;
	TextView marketCateNameTv;
	TextView marketInfoTv;
	TextView marketTimeTv;
	TextView name;
	TextView stockChange;
	TextView stockTime;
	ImageView stockChangeIm;
	/**
	 * Null when the inflated layout has no style5_headset_img view; the adapter checks for null
	 * before using it.
	 */
	ImageView headsetIconImg;
	/**
	 * The left and right halves of the row; the adapter puts the stock tap on the left one and the
	 * article tap on the right one.
	 */
	View market_info_left_ll;
	View market_info_right_ll;

	public void resetViewHolder() {

	}

	public void initViewHolder(View convertView) {
		stockLine = convertView.findViewById(R.id.stockLine);
		name = (TextView) convertView.findViewById(R.id.stockIndexName);
		stockIndex = (TextView) convertView.findViewById(R.id.stockIndex);
		stockChange = (TextView) convertView.findViewById(R.id.stockChange);
		stockChangeIm = (ImageView) convertView.findViewById(R.id.stockChangeIm);
		stockTime = (TextView) convertView.findViewById(R.id.stockTime);
		marketCateNameTv = (TextView) convertView.findViewById(R.id.market_cate_name_tv);
		marketInfoTv = (TextView) convertView.findViewById(R.id.market_info_tv);
		marketTimeTv = (TextView) convertView.findViewById(R.id.market_time_tv);
		headsetIconImg = (ImageView) convertView.findViewById(R.id.style5_headset_img);
		market_info_left_ll = convertView.findViewById(R.id.market_info_left_ll);
		market_info_right_ll = convertView.findViewById(R.id.market_info_right_ll);
	}
}
