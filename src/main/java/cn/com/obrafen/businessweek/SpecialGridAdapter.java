/*
 * Binds a list of TagInfo issues to grid cells, each showing a cover image, a title, a month-day
 * date range and a paid marker. getView inflates a new item_special row on every call and fills a
 * fresh ViewHolder from it. It then tags the row with its TagInfo. getCount and getItem read the
 * same list that was passed to the constructor.
 */
package cn.com.obrafen.businessweek;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SpecialGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<TagInfo> tags;
	private ViewHolder viewHolder;
	private Context context;

	public SpecialGridAdapter(Context context, List<TagInfo> list) {
		this.viewHolder = null;
		this.tags = new ArrayList<TagInfo>();
		this.context = context;
		// The caller's list replaces the empty one created just above, so the adapter shares that
		// list object with the caller.
		tags = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public TagInfo getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = mInflater.inflate(R.layout.item_special, null);
		TagInfo tag = tags.get(position);
		viewHolder = new ViewHolder();

		viewHolder.img = (ImageView) convertView
				.findViewById(R.id.item_wangqi_cover);
		viewHolder.title = (TextView) convertView
				.findViewById(R.id.item_wangqi_title);
		viewHolder.date = (TextView) convertView
				.findViewById(R.id.item_wangqi_date);
		// The second picture is used for the cover when it exists and is non-empty, otherwise the
		// first one is used. For example, ["a", "b"] shows "b" and ["a", ""] shows "a". With a
		// null or empty picture list no image is requested. The chosen URL is stored as the
		// ImageView tag and read back for the load.
		if (tag.getIssueProperty().getPictureList() != null
				&& tag.getIssueProperty().getPictureList().size() > 0) {
			if (tag.getIssueProperty().getPictureList().size() > 1
					&& tag.getIssueProperty().getPictureList().get(1) != null
					&& !tag.getIssueProperty().getPictureList().get(1).isEmpty()) {
				viewHolder.img.setTag(tag.getIssueProperty().getPictureList()
						.get(1));
			} else {
				viewHolder.img.setTag(tag.getIssueProperty().getPictureList()
						.get(0));
			}
			ImageLoader.getInstance().displayImage((String) viewHolder.img.getTag(),
					viewHolder.img);
		}
		viewHolder.title.setText(tag.getIssueProperty().getTitle());
		String start = DateUtil.formatMonthDay(tag
				.getIssueProperty().getStartTime());
		String end = DateUtil.formatMonthDay(tag
				.getIssueProperty().getEndTime());
		viewHolder.date.setText(start + "-" + end);
		viewHolder.logo = (ImageView) convertView
				.findViewById(R.id.special_pay_logo);
		// Any isPay value other than 0 shows the paid logo.
		if (tag.getIsPay() == 0) {
			viewHolder.logo.setVisibility(View.GONE);
		} else {
			viewHolder.logo.setVisibility(View.VISIBLE);
		}

		// The row carries the bound TagInfo itself as its tag, not the holder, so code holding the
		// view can read which item it shows.
		convertView.setTag(tag);
		return convertView;
	}

	static class ViewHolder {
		public TextView date;
		public ImageView img;
		public ImageView logo;
		public TextView title;
	}
}
