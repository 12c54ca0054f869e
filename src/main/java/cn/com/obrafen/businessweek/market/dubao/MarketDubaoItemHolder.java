/*
 * Looks up and keeps the date, title, description and headset icon views of one list row;
 * initViewHolder must run on the inflated row before any field is used.
 */
package cn.com.obrafen.businessweek.market.dubao;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class MarketDubaoItemHolder {
	public TextView date;
	public TextView title;
	public TextView desc;
    public ImageView headset_img;

	public void initViewHolder(View view) {
		date = (TextView) view.findViewById(R.id.shang_jilu_date);
		title = (TextView) view.findViewById(R.id.shang_jilu_title);
		desc = (TextView) view.findViewById(R.id.shang_jilu_desc);
        headset_img = (ImageView) view.findViewById(R.id.style5_headset_img);

	}
}
