/*
 * Binds one favorite ArticleItem onto the views stored under the keys "title", "image" and "desc"
 * in the inherited map, then registers clicks that open the article. setData fills each view and
 * then calls registerClick from the base class. Clicks are handled by the onClick override here: a
 * view tagged "back" finishes the host Activity, and any other view starts PushArticleActivity for
 * the item. The title color depends on the adapter's selected position, so setData needs the
 * adapter that only the five-argument constructor supplies.
 */
package cn.com.obrafen.views.xmlparse.fav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.newtag.mainprocess.TagProcessManage;
import cn.com.obrafen.util.LogHelper;
import cn.com.obrafen.views.PushArticleActivity;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.adapter.FavAdapter;
import cn.com.obrafen.views.util.V;
import cn.com.obrafen.views.xmlparse.BaseXMLDataSet;
import cn.com.drararel.unit.ParseUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 收藏item数据实体类
 */
public class XMLDataSetForFav extends BaseXMLDataSet {
	/**
	 * Supplies the selected row position for title coloring; stays null with the three-argument
	 * constructor, and then setData returns at once.
	 */
	private FavAdapter adapter;

	public XMLDataSetForFav(Context context,
			HashMap<String, View> viewContentMap, List<View> itemClickList,
			List<View> ninePatchList, FavAdapter adapter) {
		super(context, viewContentMap, itemClickList, ninePatchList);
		this.adapter = adapter;
	}

	/**
	 * Leaves adapter null, so instances built this way are only useful through setDataForNavBar.
	 */
	public XMLDataSetForFav(Context context,
			HashMap<String, View> viewContentMap, List<View> itemClickList) {
		super(context, viewContentMap, itemClickList, null);
	}

	/**
	 * 设置左上角返回按钮的响应
	 */
	public void setDataForNavBar() {
		// Registers clicks with no item or type, so onClick only has a sensible path here for
		// views whose click tag is "back"; every other path reads the item's article id.
		registerClick(null, null);
	}

	public void setData(final ArticleItem item, int position) {
		// Any missing piece aborts the whole bind, leaving every view with whatever it showed
		// before.
		if (map == null || map.isEmpty() || item == null || adapter == null)
			return;
		title(item, position);
		img(item);
		desc(item);
		registerClick(item, CommonArticleActivity.ArticleType.Fav);
	}

	private void title(final ArticleItem item, int position) {
		if (!map.containsKey("title"))
			return;
		View v = map.get("title");
		if (!(v instanceof TextView))
			return;
		TextView w = (TextView) v;
		w.setText(item.getTitle());
		// Only the row whose position equals adapter.getSelectPosition() gets the select_color
		// tag; all other rows get unselect_color.
		boolean isSelect = position == adapter.getSelectPosition();
		if (isSelect) {
			// The tag must be a color string that Color.parseColor accepts, such as "#FF0000"; a
			// missing or non-String tag leaves the current text color unchanged.
			if (w.getTag(R.id.select_color) instanceof String) {
				w.setTextColor(Color.parseColor(w.getTag(R.id.select_color)
						.toString()));
			}

		} else {
			if (w.getTag(R.id.unselect_color) instanceof String) {
				w.setTextColor(Color.parseColor(w.getTag(R.id.unselect_color)
						.toString()));
			}
		}
	}

	private void img(final ArticleItem item) {
		if (!map.containsKey("image"))
			return;
		View v = map.get("image");
		if (!(v instanceof ImageView))
			return;
		ImageView w = (ImageView) v;
		// Only the first thumbnail is shown; an empty or null list leaves the image view
		// untouched.
		if (ParseUtil.listNotNull(item.getThumbList())) {
			V.setImage(w, item.getThumbList().get(0).getUrl());
		}
	}

	private void desc(final ArticleItem item) {
		if (!map.containsKey("desc"))
			return;
		View v = map.get("desc");
		if (!(v instanceof TextView))
			return;
		TextView w = (TextView) v;
		w.setText(item.getDesc());
	}

	@Override
	protected void onClick(View v, final ArticleItem item,
			final CommonArticleActivity.ArticleType type) {
		// A String click tag equal to "back" marks the navigation-bar back button, which needs no
		// item.
		Object tag = v.getTag(R.id.click);
		if (tag instanceof String
				&& TextUtils.equals(v.getTag(R.id.click).toString(), "back")) {// 返回
			((Activity) mContext).finish();
			return;
		}
		LogHelper.logOpenArticleFromFavoriteArticleList(mContext, item
				.getArticleId()
				+ "", "");
		Intent intent = new Intent(mContext, PushArticleActivity.class);
		intent.putExtra("is_fav", true);

		// A cache key is attached only when caching returns one; with null, the receiver gets only
		// the id.
		String key = TagProcessManage.cacheArticleItem(item);
		if (key != null) {
			intent.putExtra("key_push_article_cache_key", key);
		}

		intent.putExtra("key_push_article_id", item
				.getArticleId()
				+ "");
		// Records the launching screen as the context's simple class name.
		intent.putExtra("key_push_article_source", mContext
				.getClass().getSimpleName());
		mContext.startActivity(intent);
	}
}
