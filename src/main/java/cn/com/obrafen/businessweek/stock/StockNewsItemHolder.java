/*
 * Holds the image and text views of one stock news row, looked up once by bindViews from the
 * inflated row so they can be reused. The fields stay null until bindViews runs, and reset changes
 * nothing.
 */
package cn.com.obrafen.businessweek.stock;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class StockNewsItemHolder {
	public ImageView imageView;
	public ImageView markImage;
	public ImageView shareImage;
	public ImageView headsetImage;
	public TextView titleText;
	public TextView summaryText;

	public void reset() {
	}

	public void bindViews(View mView) {
		imageView = (ImageView) mView.findViewById(R.id.stock_im);
		markImage = (ImageView) mView.findViewById(R.id.stock_mark_im);
		shareImage = (ImageView) mView.findViewById(R.id.stock_share_im);
		headsetImage = (ImageView) mView.findViewById(R.id.style5_headset_img);

		titleText = (TextView) mView.findViewById(R.id.stock_title_tv);
		summaryText = (TextView) mView.findViewById(R.id.stock_summary_tv);
	}

}
