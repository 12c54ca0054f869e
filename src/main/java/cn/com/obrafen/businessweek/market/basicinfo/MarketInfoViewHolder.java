/*
 * Holds the views of one market row for MarketBasicInfoAdapter, which fills a new holder for each
 * row and keeps it in the view's tag. bindViews must run on the inflated row first. The domestic
 * and oversea layouts are read through the same ids, so a view missing from a layout is left null.
 */
package cn.com.obrafen.businessweek.market.basicinfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class MarketInfoViewHolder {
	View stockLine;
	TextView stockIndexName;
	TextView stockIndex;
	TextView stockChange;
	ImageView changeIm;
	TextView stockTime;
	TextView cateNameTv;
	TextView infoTv;
	TextView timeTv;
	ImageView headsetIm;
	
	/**
	 * The two tap targets: the left opens the stock, the right opens the article.
	 */
	View leftLl;
	View rightLl;
	
	
	public void bindViews(View view){
		stockLine = view.findViewById(R.id.stockLine);
		stockIndexName = (TextView) view.findViewById(R.id.stockIndexName);
		stockIndex = (TextView) view.findViewById(R.id.stockIndex);
		stockChange = (TextView) view.findViewById(R.id.stockChange);
		changeIm = (ImageView) view.findViewById(R.id.stockChangeIm);
		stockTime = (TextView) view.findViewById(R.id.stockTime);
		cateNameTv = (TextView) view.findViewById(R.id.market_cate_name_tv);
		infoTv = (TextView) view.findViewById(R.id.market_info_tv);
		timeTv = (TextView) view.findViewById(R.id.market_time_tv);
		headsetIm = (ImageView) view.findViewById(R.id.style5_headset_img);
		leftLl = view.findViewById(R.id.market_info_left_ll);
		rightLl = view.findViewById(R.id.market_info_right_ll);
	}
	
	public void release(){
		
	}
}
