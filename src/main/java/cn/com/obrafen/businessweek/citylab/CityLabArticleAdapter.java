/*
 * Shows article items as list rows, each with a thumbnail, a title, a reading-time line and an
 * optional headset icon that opens the listening player. Items arrive through setItems, which
 * swaps in the list and redraws. Rows are recycled: an ArticleItemHolder is bound once when a row
 * is inflated and is then read back from the row's tag. Because of this, every view in the holder
 * must be reset on each call so nothing from a previous item carries over.
 */
package cn.com.obrafen.businessweek.citylab;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.green.ArticleItemHolder;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CityLabArticleAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ArticleItem> articles = new ArrayList<ArticleItem>();

	public CityLabArticleAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept by reference. A caller can therefore mutate the same list and pass it
	 * again, and the notify call redraws the rows.
	 */
	public void setItems(List<ArticleItem> articles) {
		this.articles = articles;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		return ListUtils.isNotEmpty(articles) ? articles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArticleItem item = articles.get(position);
		ArticleItemHolder holder;
		// A new row is inflated and bound only when there is nothing to recycle. A recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new ArticleItemHolder();
			convertView = inflater.inflate(R.layout.citylab_sub_article_item_big, null);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ArticleItemHolder) convertView.getTag();
		}

		List<ArticleItem.Picture> images = item.getThumbList();
		if (ListUtils.isNotEmpty(images)) {
			String url = images.get(0).getUrl();
			ImageLoader.getInstance().displayImage(url, holder.image, DeviceInfo.createDisplayOptions());
		} else {
			// A recycled image view may still have a load running for an earlier item. Cancelling
			// that load and clearing the drawable stops an old picture from staying or arriving
			// late.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageDrawable(null);
		}
		holder.title.setText(item.getTitle());
		// The text reads "needs N minutes to finish reading", where N is the item's reading time.
		holder.readInfo.setText("阅读完需" + String.valueOf(item.getReadtime()) + "分钟");
		// The layout may lack the headset view. When it exists, it is hidden first so a recycled
		// row never keeps a visible icon from an audio item.
		if (holder.headsetImage != null) {
			holder.headsetImage.setVisibility(View.GONE);
			if (item.isHasAudio()) {
				holder.headsetImage.setVisibility(View.VISIBLE);
				// The listener is attached only for audio items. It captures the final item, so
				// each click opens the player for that row's article.
				holder.headsetImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ListeningPlayerActvity.class);
						intent.putExtra("currentItem", item);
						// The player receives the article together with autoPlay set to true.
						intent.putExtra("autoPlay", true);
						context.startActivity(intent);
					}
				});

			} else {
				holder.headsetImage.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
