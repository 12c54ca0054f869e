/*
 * Caches the views of one market-analysis list row, so MarketAnalysisListAdapter looks them up by
 * id only when a row is first inflated and reuses them on recycled rows. initViewHolder must run
 * before any field is read, and resetViewHolder does nothing.
 */
package cn.com.obrafen.businessweek.market.analysis;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class MarketAnalysisItemHolder {
    public ImageView stockIm;
    public ImageView stockMarkIm;
    public ImageView stockShareIm;
    public TextView titleTv;
    public TextView summaryTv;
    /**
     * Null when the inflated layout has no style5_headset_img view; the adapter checks for null
     * before touching it.
     */
    public ImageView headsetIconImg;

    public void resetViewHolder() {

    }

    public void initViewHolder(View convertView) {
        stockIm = (ImageView) convertView.findViewById(R.id.stock_im);
        stockMarkIm = (ImageView) convertView.findViewById(R.id.stock_mark_im);
        stockShareIm = (ImageView) convertView.findViewById(R.id.stock_share_im);
        titleTv = (TextView) convertView.findViewById(R.id.stock_title_tv);
        summaryTv = (TextView) convertView.findViewById(R.id.stock_summary_tv);
        headsetIconImg = (ImageView) convertView.findViewById(R.id.style5_headset_img);
    }
}
