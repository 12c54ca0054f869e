/*
 * Caches the colour bar and four text views of a stock row, so each id lookup runs once per
 * inflated row. Every field stays null until initViewHolder is given the row view.
 */
package cn.com.obrafen.businessweek.stock;

import android.view.View;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class StockItemHolder {
	public TextView stockCodeTv;
	public TextView stockCurrentTv;
	public TextView stockPercentageTv;
	public TextView stockTitleTv;
	public View stockIndexLine;
	
	public void initViewHolder(View view){
		stockIndexLine=view.findViewById(R.id.stock_index_color_view);
		stockTitleTv=(TextView) view.findViewById(R.id.stock_title_tv);
		stockCodeTv=(TextView)view.findViewById(R.id.stock_code_tv);
		stockCurrentTv=(TextView)view.findViewById(R.id.stock_current_tv);
		stockPercentageTv=(TextView)view.findViewById(R.id.stock_percentage_tv);
	}
	
	public void resetViewHolder(){
		
	}
}
