/*
 * Backs a list view of stock-news articles. setItems copies the list and redraws, and getView
 * inflates a row or reuses one whose StockNewsViewHolder is kept in the view's tag. Each row shows
 * a title, a keyword line, a preview image loaded by ImageLoader and, when the article has audio,
 * an audio button. The share and mark buttons call openArticle and toggleMark. The mark icon is
 * read from ArticleStore for the user id fixed at construction, which is "0" when the uid is
 * empty.
 */
package cn.com.obrafen.businessweek.market.analysis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.share.SharePopup;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.ArticleActions;
import cn.com.obrafen.views.article.BaseArticleView;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.obrafen.views.fav.FavoriteHandler;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.UserUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StockNewsAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 before setItems. getItems hands out this live list, so
	 * changes made through it show only after a redraw.
	 */
	private List<ArticleItem> items = new ArrayList<ArticleItem>();
	private Context context;
	/**
	 * Passed to the ActivityHelper share and favourite events; null until setNewsType is called.
	 */
	String newsType;
	public ArticleStore favManager;
	String userId;

	public StockNewsAdapter(Context context) {
		this.context = context;
		favManager = ArticleStore.getInstance(context);
		// Read once, so a later change of user does not reach this adapter.
		userId = UserUtils.getUid(context);
		if (TextUtils.isEmpty(userId))
			userId = "0";
	}

	public List<ArticleItem> getItems() {
		return items;
	}

	public String getNewsType() {
		return newsType;
	}

	/**
	 * Keeps a copy of the given list and redraws: the caller may add to its own list before it calls
	 * again (a list layout in between would find a changed count). The list must be non-null.
	 */
	public void setItems(List<ArticleItem> items) {
		this.items = new ArrayList<ArticleItem>(items);
		this.notifyDataSetChanged();
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ArticleItem article = items.get(position);
		StockNewsViewHolder holder;
		// The row is inflated against the parent but not attached to it, so the list can add it
		// itself.
		if (convertView == null) {
			holder = new StockNewsViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.stock_news_item, parent, false);
			holder.bindViews(view);
			view.setTag(holder);
		} else {
			holder = (StockNewsViewHolder) convertView.getTag();
		}

		// A reused row still holds its old text, and the prefix branch only appends, so the title
		// is cleared first.
		holder.titleTv.setText("");
		int prefix = article.getPrefix();
		if (prefix > 0 && article.getLevel() != 0) {
			try {
				Drawable d = context.getResources().getDrawable(
						BaseArticleView.getTitlePrefix(prefix));
				// The prefix icon is scaled to 75%; a 40x20 minimum size gives 30x15 bounds.
				d.setBounds(0, 0, (int) (d.getMinimumWidth() * 0.75f),
						(int) (d.getMinimumHeight() * 0.75f));
				DrawableSpan span = new DrawableSpan(d);
				SpannableString spanStr = new SpannableString(" 专享  ");
				// The drawable replaces the first four characters (space, two characters, space),
				// which leaves one space before the title.
				spanStr.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.titleTv.append(spanStr);
				holder.titleTv.append(article.getTitle());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			holder.titleTv.setText(article.getTitle());

		// The keyword tag is preferred and the keywords are the fallback; if both are empty the
		// summary stays blank.
		String describeStr = article.getKeywordTag();
		if (TextUtils.isEmpty(describeStr)) {
			if (!TextUtils.isEmpty(article.getKeywords()))
				describeStr = article.getKeywords();
		}
		
		
		holder.summaryTv.setText("");
		if (!TextUtils.isEmpty(describeStr)) {
			holder.summaryTv.setText(describeStr);
		}
		
		// Listeners are set again on every bind, so a reused row acts on its current article.
		holder.shareIm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				openArticle(article);
			}
		});
		
		holder.markIm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMark(article, (ImageView)v);
			}
		});
		
		// The favourite state is looked up in ArticleStore on each bind.
		if(favManager.isFavorited(article.getArticleId(), userId)){
			holder.markIm.setImageResource(R.drawable.stock_marked_icon);
		}else{
			holder.markIm.setImageResource(R.drawable.stock_mark_icon);
		}
		// The placeholder is set before the load starts, so a reused row does not show its
		// previous image while the new one loads.
		holder.imageView.setImageResource(R.drawable.new_img_holder_fang);
		holder.imageView.setBackgroundColor(Color.parseColor("#f9f9f9"));
		holder.imageView.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(article.getPreviewUrl(),
				holder.imageView, DeviceInfo.createDisplayOptions());
		// The headset view is null when the layout lacks it. It is hidden by default and shown
		// only for audio articles; a tap starts the player activity by class name with the article
		// and autoPlay set.
		if(holder.headsetIm != null) {
			holder.headsetIm.setVisibility(View.GONE);
			if (article.isHasAudio()) {
				holder.headsetIm.setVisibility(View.VISIBLE);
				holder.headsetIm
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent().setClassName(context, "cn.com.obrafen.views.listening.ListeningPlayerActvity");
								intent.putExtra("currentItem", article);
								intent.putExtra("autoPlay", true);
								context.startActivity(intent);
							}
						});
			} else
				holder.headsetIm.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Reports the share event under newsType, then constructs a SharePopup for the article.
	 */
	public void openArticle(ArticleItem articleItem) {
		ActivityHelper.onShareClicked(context, newsType);
		new SharePopup(context, articleItem);
	}

	/**
	 * The icon and the reported event follow what ArticleStore holds after addFavorite returns.
	 * Adding and removing are told apart by that state read back, not by a flag.
	 */
	public void toggleMark(ArticleItem articleItem, ImageView markIm) {
		ArticleActions.addFavorite(context, articleItem, userId, new FavoriteHandler(
				context));
		if (articleItem != null) {
			
			if (favManager.isFavorited(articleItem.getArticleId(),
					userId)) {
				ActivityHelper.onFavoriteAdded(context, newsType);
				
				//收藏文章
				markIm.setImageResource(R.drawable.stock_marked_icon);
			} else {
				ActivityHelper.onFavoriteRemoved(context, newsType);
				markIm.setImageResource(R.drawable.stock_mark_icon);
			}

		}
	}
	
}
