/*
 * Binds a list of ArticleItem to rows inflated from stock_news_item, each reusing one
 * MarketAnalysisItemHolder kept in the view's tag. getView fills the title (with an optional
 * prefix image), the summary, a share button, a favourite toggle, an optional audio icon and a
 * preview image. The uid is resolved once in the constructor and drives both the favourite lookup
 * in ArticleStore and addFav, which writes a favourite and then re-reads the store to pick the
 * icon. setArticleItems swaps the whole list and triggers a redraw.
 */
package cn.com.obrafen.businessweek.stock;

import android.content.Context;
import android.content.Intent;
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
import cn.com.obrafen.businessweek.market.analysis.MarketAnalysisItemHolder;
import cn.com.obrafen.share.SharePopup;
import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ArticleActions;
import cn.com.obrafen.views.fav.FavoriteHandler;
import cn.com.obrafen.views.article.BaseArticleView;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.UserUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StockNewsListAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 until setArticleItems is called.
	 */
	private List<ArticleItem> articleItems = new ArrayList<ArticleItem>();
	private Context context;
	public ArticleStore db;
	/**
	 * Set once in the constructor, with "0" used when no user id is stored, so favourite lookups
	 * never get an empty uid.
	 */
	String uid;
	public List<ArticleItem> getArticleItems() {
		return articleItems;
	}

	public void setArticleItems(List<ArticleItem> articleItems) {
		// The caller's list itself is stored, not a copy; passing null makes the next getCount
		// throw NullPointerException.
		this.articleItems = articleItems;
		notifyDataSetChanged();
	}

	public StockNewsListAdapter(Context context) {
		this.context = context;
		db=ArticleStore.getInstance(context);
		uid = UserUtils.getUid(context);
		if (TextUtils.isEmpty(uid)) {
			uid = "0";
		}
	}

	public int getCount() {
		return articleItems.size();
	}

	public Object getItem(int position) {
		return articleItems.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it doesn't follow an item when the list is replaced.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ArticleItem articleItem = articleItems.get(position);
		MarketAnalysisItemHolder holder;
		View view;
		// On first use a row is inflated and its holder tagged onto it; a recycled convertView
		// must carry a MarketAnalysisItemHolder tag or the cast below fails.
		if (convertView == null) {
			holder = new MarketAnalysisItemHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.stock_news_item, parent, false);
			holder.initViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MarketAnalysisItemHolder) view.getTag();
		}
		// Cleared because the prefix branch builds the title with append; if the prefix drawable
		// can't be loaded, the row is left with no title.
		holder.titleTv.setText("");
			// 设置标题
			int prefix=articleItem.getPrefix();
			// The prefix image is used only when prefix is positive and level is non-zero;
			// otherwise the plain title is set.
			if(prefix>0&&articleItem.getLevel()!=0){
				Drawable drawable = null;
				try {
					drawable = context.getResources()
							.getDrawable(
									BaseArticleView
											.getTitlePrefix(prefix));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (drawable != null) {
					// Shrinks the image to three quarters of its minimum size, e.g. 40x20 becomes
					// 30x15.
					drawable.setBounds(0, 0,
							(int) (drawable.getMinimumWidth() * 0.75f),
							(int) (drawable.getMinimumHeight() * 0.75f));
					DrawableSpan span = new DrawableSpan(drawable);
					SpannableString spannableString = new SpannableString(" 专享  ");
					// The span replaces the first four characters (space, two characters, space)
					// with the drawable, leaving the last space between the image and the title.
					spannableString.setSpan(span, 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.titleTv.append(spannableString);
					holder.titleTv.append(articleItem.getTitle());
				}
				}else{
					holder.titleTv.setText(articleItem.getTitle());
				}
		holder.summaryTv.setText(articleItem.getSubtitle());
		// Listeners are set again on every bind, so a recycled row acts on the item now shown and
		// not on an earlier one.
		holder.stockShareIm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 分享
				showShare(articleItem);
			}
		});
		holder.stockMarkIm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 收藏
				addFav(articleItem, (ImageView)v);
			}
		});
		if (articleItem != null) {
			// The icon reflects the favourite state stored for this uid, so a recycled row never
			// keeps another item's marked icon.
			if (db.isFavorited(articleItem
					.getArticleId(), uid)) {
				holder.stockMarkIm.setImageResource(R.drawable.stock_marked_icon);
			} else {
				holder.stockMarkIm.setImageResource(R.drawable.stock_mark_icon);
			}
		}
		// 设置语音图标
		if (holder.headsetIconImg != null) {
			// Hidden first so a recycled row doesn't keep the icon; it is shown only for items
			// that have audio.
			holder.headsetIconImg.setVisibility(View.GONE);
			if (articleItem.isHasAudio()) {
				holder.headsetIconImg.setVisibility(View.VISIBLE);
				holder.headsetIconImg
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The player activity is named by class string and gets the item
								// plus autoPlay=true as extras.
								Intent intent = new Intent().setClassName(context, "cn.com.obrafen.views.listening.ListeningPlayerActvity");
								intent.putExtra("currentItem", articleItem);
								intent.putExtra("autoPlay", true);
								context.startActivity(intent);
							}
						});
			} else {
				holder.headsetIconImg.setVisibility(View.GONE);
			}
		}
		
		holder.stockIm.setVisibility(View.VISIBLE);
		// Universal Image Loader loads the preview asynchronously into the row's image view, using
		// the display options from DeviceInfo.
		ImageLoader.getInstance().displayImage(
				articleItem.getPreviewUrl(), holder.stockIm,
				DeviceInfo.createDisplayOptions());
		return view;
	}

	public void showShare(final ArticleItem articleItem) {
		 // The popup is built from the context and item, and no reference to it is kept.
		 new SharePopup(context, articleItem);
	}

	public void addFav(ArticleItem articleItem, ImageView stockMarkIm) {
		// After the favourite is written, the store is queried again, so the icon shows whatever
		// state it holds right after the call.
		ArticleActions.addFavorite(context, articleItem, uid,
				new FavoriteHandler(context));
		if (articleItem != null) {
			if (db.isFavorited(articleItem.getArticleId(),
					uid)) {
				stockMarkIm.setImageResource(R.drawable.stock_marked_icon);
			} else {
				stockMarkIm.setImageResource(R.drawable.stock_mark_icon);
			}
		}
	}

}
