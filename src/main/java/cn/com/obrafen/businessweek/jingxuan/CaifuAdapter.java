/*
 * Binds a list of articles to rows built from the item_shang_caifu layout. A row is inflated only
 * when no recycled view is given, and its child views are cached in a ViewHolder stored as the
 * row's tag. Each bind cancels any pending image load, resets the placeholder, and then loads the
 * first thumbnail, or else the first picture. The title gets an icon prefix for some articles, and
 * the category and formatted input time fill the other fields.
 */
package cn.com.obrafen.businessweek.jingxuan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.UserUtils;

import java.util.List;

public class CaifuAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept as passed; getCount, getItem and getView all read it directly.
	 */
	private List<ArticleItem> articleItems;

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView img;
		public TextView title, tag, time;
	}

	public CaifuAdapter(Context context, List<ArticleItem> articleItems) {
		this.context = context;
		this.articleItems = articleItems;
	}

	@Override
	public int getCount() {
		return articleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return articleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleItem articleItem = articleItems.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shang_caifu, null);

			holder.img = (ImageView) convertView.findViewById(R.id.shang_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.shang_title);
			holder.tag = (TextView) convertView.findViewById(R.id.shang_tag);
			holder.time = (TextView) convertView
					.findViewById(R.id.shang_inputtime);
		} else {
			// A recycled row carries the holder that was stored in its tag when it was first
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(holder);
		// Stops a load still pending for this recycled view from placing the previous row's image
		// here. The placeholder then shows until the new load completes.
		ImageLoader.getInstance().cancelDisplayTask(holder.img);
		holder.img.setImageResource(R.drawable.new_img_holder_fang);
		holder.img.setBackgroundColor(Color.parseColor("#f9f9f9"));
		// Thumbnails win over pictures, and with neither list filled the placeholder stays. The
		// chosen URL is kept in the view's tag and passed to displayImage.
		if (articleItem.getThumbList() != null
				&& articleItem.getThumbList().size() > 0) {
			holder.img.setTag(articleItem.getThumbList().get(0).getUrl());
			holder.img.setId(articleItem.getArticleId());
			ImageLoader.getInstance().displayImage((String) holder.img.getTag(),
					holder.img);

		} else if (articleItem.getPicList() != null
				&& articleItem.getPicList().size() > 0) {
			holder.img.setTag(articleItem.getPicList().get(0).getUrl());
			holder.img.setId(articleItem.getArticleId());
			ImageLoader.getInstance().displayImage((String) holder.img.getTag(),
					holder.img);
		}
		// Paid-level articles get a prefix icon drawn over placeholder text
		if (articleItem.getProperty().getLevel() != 0
				|| UserUtils.hasReadLevel(context, 6)) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.caijin_title_prefix);
			// These bounds make the icon 80 px wide and 44 px tall, drawn 4 px above the span's
			// top.
			drawable.setBounds(0, -4, 80, 40);
			ImageSpan span = new ImageSpan(drawable);
			SpannableString spannableString = new SpannableString(
					"  ssssssssss  ");
			// The span covers characters 0 to 11 of the 14-character text, so the icon replaces
			// them. The two trailing spaces are left as a gap before the title appended next.
			spannableString.setSpan(span, 0, 12,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.title.setText(spannableString);
			holder.title.append(articleItem.getTitle());
		} else {
			holder.title.setText(articleItem.getTitle());
		}
		holder.tag.setText(articleItem.getCatName());
		holder.time.setText(DateUtil.formatDotDate(articleItem
				.getInputtime()));

		return convertView;
	}

}
