/*
 * Holds the views of one stock-news row, so StockNewsAdapter can rebind a reused row without
 * searching its layout again; bindViews must run once on a freshly inflated row.
 */
package cn.com.obrafen.businessweek.market.analysis;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class StockNewsViewHolder {
	
	public TextView titleTv;
	public TextView summaryTv;
	public ImageView imageView;
	public ImageView markIm;
	public ImageView headsetIm;
	public ImageView shareIm;
	
	
	public void bindViews(View view){
		imageView = (ImageView) view.findViewById(R.id.stock_im);
		markIm = (ImageView) view.findViewById(R.id.stock_mark_im);
		shareIm = (ImageView) view.findViewById(R.id.stock_share_im);
		titleTv = (TextView) view.findViewById(R.id.stock_title_tv);
		summaryTv = (TextView)view.findViewById(R.id.stock_summary_tv);
		// This stays null when the layout has no headset view.
		headsetIm = (ImageView) view.findViewById(R.id.style5_headset_img);
	}
	
	public void release(){
		
	}
}
