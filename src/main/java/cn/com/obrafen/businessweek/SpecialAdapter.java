/*
 * Turns a list of tag entries into list rows that show a cover image, a title, a date range and a
 * pay marker. getView inflates a new row on every call and never reuses convertView, so each row
 * is built from scratch and keeps nothing from an earlier item. The row's tag is set to the entry
 * itself rather than to a holder, so code holding the row can read the entry back.
 */
package cn.com.obrafen.businessweek;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.model.TagInfoList;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SpecialAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<TagInfoList.TagInfo> items = new ArrayList<TagInfoList.TagInfo>();
	/**
	 * Overwritten on every getView call, so it only holds the views of the row built most
	 * recently.
	 */
	private ViewHolder holder = null;

	public SpecialAdapter(Context context, List<TagInfoList.TagInfo> strList) {
		this.context = context;
		// The caller's list replaces the empty default and is kept by reference. It must not be
		// null, because getCount calls size on it.
		this.items = strList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public TagInfoList.TagInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated each time, which is why the ViewHolder lint warning is suppressed.
		// Because the row is new, it never shows a stale cover.
		convertView = inflater.inflate(R.layout.item_special, null);
		TagInfoList.TagInfo info = items.get(position);

		holder = new ViewHolder();

		holder.cover = (ImageView) convertView.findViewById(R.id.item_wangqi_cover);
		holder.title = (TextView) convertView.findViewById(R.id.item_wangqi_title);
		holder.date = (TextView) convertView.findViewById(R.id.item_wangqi_date);
		// The cover is loaded only when at least one picture exists. Otherwise the image view
		// keeps whatever the layout gives it.
		if (info.getIssueProperty().getPictureList() != null && info.getIssueProperty().getPictureList().size() > 0) {
			// prefer the second picture when it is present
			if (info.getIssueProperty().getPictureList().size() > 1
					&& info.getIssueProperty().getPictureList().get(1) != null
					&& !((String) info.getIssueProperty().getPictureList().get(1)).isEmpty()) {
				holder.cover.setTag(info.getIssueProperty().getPictureList().get(1));
			} else {
				holder.cover.setTag(info.getIssueProperty().getPictureList().get(0));
			}
			// The URL is read back from the tag, so both branches above share this one display
			// call.
			ImageLoader.getInstance().displayImage((String) holder.cover.getTag(), holder.cover);
		}
		holder.title.setText(info.getIssueProperty().getTitle());
		// Start and end dates are each formatted as month-day and joined with a hyphen.
		holder.date.setText(DateUtil.formatMonthDay(info.getIssueProperty().getStartTime()) + "-"
				+ DateUtil.formatMonthDay(info.getIssueProperty().getEndTime()));
		holder.payLogo = (ImageView) convertView.findViewById(R.id.special_pay_logo);
		// An isPay value of 0 hides the pay logo; any other value shows it.
		if (info.getIsPay() == 0) {
			holder.payLogo.setVisibility(View.GONE);
		} else {
			holder.payLogo.setVisibility(View.VISIBLE);
		}
		// The tag holds the TagInfo, not the ViewHolder.
		convertView.setTag(info);
		return convertView;
	}

	@SuppressLint("ViewHolder")
	static class ViewHolder {
		public ImageView cover, payLogo;
		public TextView title, date;
	}
}
