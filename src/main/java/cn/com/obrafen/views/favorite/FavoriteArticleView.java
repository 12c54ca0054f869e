/*
 * Binds one favorite-article list row: it fills the title, description and thumbnail views held in
 * the shared viewMap from an ArticleItem, then wires the click views through the base class.
 * bindItem is the per-row entry point and does nothing when the map is empty or no adapter was
 * given, so rows built with the three-argument constructor never bind. A click either closes the
 * hosting activity for a view tagged "back" or opens the article screen with extras marking it as
 * a favorite.
 */
package cn.com.obrafen.views.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.home.CacheKeyUtil;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.views.PushArticleActivity;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.adapter.ArticleAdapter;
import cn.com.obrafen.views.article.BaseArticleView;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.drararel.util.ListUtils;

import java.util.HashMap;
import java.util.List;

public class FavoriteArticleView extends BaseArticleView {

    /**
     * Supplies the selected position that decides the title color; it stays null when the
     * three-argument constructor is used.
     */
    private ArticleAdapter adapter;

    public FavoriteArticleView(Context context, HashMap<String, View> viewMap,
            List<View> clickViewList, List<View> defaultPictureViews, ArticleAdapter adapter) {
        super(context, viewMap, clickViewList, defaultPictureViews);
        this.adapter = adapter;
    }

    public FavoriteArticleView(Context context, HashMap<String, View> viewMap,
            List<View> clickViewList) {
        // Passes no default picture views and leaves adapter null, so bindItem returns before
        // touching any view.
        super(context, viewMap, clickViewList, null);
    }

    private void updateTitle(ArticleItem article, int position) {
        if (!viewMap.containsKey("title")) {
            return;
        }
        View view = viewMap.get("title");
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        textView.setText(article.getTitle());
        // The row whose position equals the adapter's selected position uses the select_color tag,
        // and every other row uses unselect_color. For example, with position 3 selected, row 3
        // takes select_color and row 4 takes unselect_color. A tag that is not a String leaves the
        // current text color unchanged.
        boolean isReadTitle = position == adapter.getSelectedPosition();
        if (isReadTitle) {
            if (textView.getTag(R.id.select_color) instanceof String) {
                textView.setTextColor(Color.parseColor(textView.getTag(
                        R.id.select_color).toString()));
            }
        } else {
            if (textView.getTag(R.id.unselect_color) instanceof String) {
                textView.setTextColor(Color.parseColor(textView.getTag(
                        R.id.unselect_color).toString()));
            }
        }
    }

    /**
     * 更新描述
     * 
     * @param article
     */
    private void updateDesc(ArticleItem article) {
        if (!viewMap.containsKey("desc")) {
            return;
        }
        View view = viewMap.get("desc");
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        textView.setText(article.getDesc());
    }

    private void updateImage(ArticleItem article) {
        if (!viewMap.containsKey("image")) {
            return;
        }
        View view = viewMap.get("image");
        if (!(view instanceof ImageView)) {
            return;
        }
        ImageView imageView = (ImageView) view;
        // Only the first thumbnail is loaded. When the list is empty, the ImageView keeps whatever
        // image it already held.
        if (ListUtils.isNotEmpty(article.getThumbList())) {
            ImageHelper.loadImage(imageView, ((ArticleItem.Picture) article.getThumbList().get(0)).getUrl());
        }
    }

    public void refresh() {
        // Rebinds the click views with no article and no list type.
        bindClickViews(null, null);
    }

    @Override
    protected void handleClick(View v, final ArticleItem articleItem, final CommonArticleActivity.ListType type) {

        // A view whose R.id.click tag is "back" finishes the context, which this cast requires to
        // be an Activity, and skips the navigation below.
        if (v.getTag(R.id.click) instanceof String
                && TextUtils.equals(v.getTag(R.id.click).toString(), "back")) {
            // 处理返回按钮
            ((Activity) context).finish();
            return;
        }
        // 跳转到文章页
        ActivityHelper.logArticleOpen(context, "" + articleItem.getArticleId(), "");
        Intent intent = new Intent(context, PushArticleActivity.class);
        intent.putExtra("is_fav", true);
        String cacheKey = CacheKeyUtil.getArticleCacheKey(articleItem);
        // The cache key extra is added only when a key exists, while the id and the source class
        // name are always sent.
        if (cacheKey != null) {
            intent.putExtra("key_push_article_cache_key", cacheKey);
        }
        intent.putExtra("key_push_article_id", "" + articleItem.getArticleId());
        intent.putExtra("key_push_article_source", context.getClass().getSimpleName());
        context.startActivity(intent);
    }

    public void bindItem(ArticleItem article, int position) {
        if (viewMap == null || viewMap.isEmpty()) {
            return;
        }
        if (article == null || adapter == null) {
            return;
        }
        updateTitle(article, position);
        updateImage(article);
        updateDesc(article);
        // Runs after the content views are filled and tags the clicks with the Fav list type.
        bindClickViews(article, CommonArticleActivity.ListType.Fav);
    }

}
