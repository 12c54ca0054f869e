/*
 * Fills the header of a picture-atlas article: for each page, bindItem sets the title and
 * description and bindImage loads the picture, while createDots builds one indicator dot per page.
 * A "head_anim" view acts as a progress bar whose horizontal offset moves page by page, with
 * previousOffset remembering where the last move ended. Views are looked up by key in viewMap, and
 * each setter does nothing when its key is absent or the view has the wrong type.
 */
package cn.com.obrafen.views.article.atlas;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ViewTranslator;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.article.BaseArticleView;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.obrafen.widget.AtlasViewPager;
import cn.com.obrafen.widget.LoadingImage;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.ListUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 文章头部，包括图片 和简短信息
 */

public class AtlasHeaderView extends BaseArticleView {
    /**
     * Offset where the last head_anim move ended. It starts at 0, so the first move animates from
     * the left edge.
     */
    private int previousOffset;
    private int currentOffset;


    public AtlasHeaderView(Context context, HashMap<String, View> viewMap, List<View> clickViewList, List<View> ninePatchViewList) {
        super(context, viewMap, clickViewList, ninePatchViewList);
    }

    /**
     * Dispatches on view type; a view of any other type is left untouched.
     */
    private void loadImage(String url) {
        if (!ListUtils.containsKey(viewMap, "image")) {
            return;
        }
        View view = viewMap.get("image");
        if (view instanceof ImageView) {
            loadImageView(url, (ImageView) view);
        } else if (view instanceof LoadingImage) {
            loadLoadingImage(url, (LoadingImage) view);
        }
    }

    private void loadImageView(String url, ImageView imageView) {
        // The placeholder is shown as the background with CENTER scaling until ImageHelper loads
        // the url.
        if (imageView.getTag(R.id.img_placeholder) instanceof String) {
            // 先把占位图设置到imageview里
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            ImageHelper.setBackgroundByName(imageView, imageView.getTag(R.id.img_placeholder).toString());
        }
        ImageHelper.loadImage(imageView, url);
    }

    private void loadLoadingImage(String url, LoadingImage loadingImage) {
        loadingImage.setUrl(url);
    }

    private void setTitle(String title) { //设置图集标题
        if (!viewMap.containsKey("title")) {
            return;
        }
        View view = viewMap.get("title");
        if (!(view instanceof TextView)) {
            return;
        }
        ((TextView) view).setText(title);
    }

    private void setDesc(String text) { //设置图集描述
        if (!viewMap.containsKey("desc")) {
            return;
        }
        View view = viewMap.get("desc");
        if (!(view instanceof TextView)) {
            return;
        }
        ((TextView) view).setText(text);
    }

    public AtlasViewPager getAtlasViewPager() {
        // Never returns null: a missing key or a non-pager view yields a new AtlasViewPager that
        // is not part of the layout.
        if (!viewMap.containsKey(AtlasPagerKeys.viewPagerKey)) {
            return new AtlasViewPager(context);
        }
        View view = viewMap.get(AtlasPagerKeys.viewPagerKey);
        return view instanceof AtlasViewPager ? (AtlasViewPager) view : new AtlasViewPager(context);
    }

    public void resetHeadAnim(List<ArticleItem.PhonePageList> list) {
        if (!ListUtils.containsKey(viewMap, "head_anim")) {
            return;
        }
        View animView = viewMap.get("head_anim");

        // Only a single-page atlas is handled here, moving the bar straight to full screen width;
        // longer lists are left to moveHeadAnim.
        if (list.size() == 1) {
            ViewTranslator.translate(animView, 0, SlateApplication.screenWidth);
        }
    }

    public void bindItem(ArticleItem.PhonePageList item, ArticleItem article) {
        setTitle(item.getTitle());
        setDesc(item.getDesc());
        bindArticle(article);
    }

    public void bindImage(ArticleItem.PhonePageList item) {
        loadImage(item.getUrl());
    }


    public void moveHeadAnim(List<ArticleItem.PhonePageList> mList, int position) { //头部动画，从上一位置移到当前页位置
        if (!ListUtils.containsKey(viewMap, "head_anim")) {
            return;
        }
        View animView = viewMap.get("head_anim");
        if (!ListUtils.isNotEmpty(mList)) {
            return;
        }
        // 移动距离 (屏幕宽度 * (pager当前位置 + 1) / pager总数量)
        currentOffset = Math.round(SlateApplication.screenWidth * (position + 1) / mList.size());
        // With a 1080 px screen and 4 pages, position 1 gives 1080 * 2 / 4 = 540, so the bar
        // slides from the previous 270 to 540. The last page always reaches full width.
        ViewTranslator.translate(animView, previousOffset, currentOffset); // 从上一页的位置移到当前页的位置
        // Kept so the next move starts from here rather than from 0.
        previousOffset = currentOffset;
    }

    public void createDots(List<ArticleItem.PhonePageList> itemList, List<ImageView> mDots) {
        if (!viewMap.containsKey("head_dot")) {
            return;
        }
        View dotsView = viewMap.get("head_dot");
        if (!(dotsView instanceof LinearLayout)) {
            return;
        }
        LinearLayout headDot = (LinearLayout) dotsView;
        // Cleared first so repeated calls don't stack dots. mDots is only appended to, so its
        // indices match page positions only when it starts empty.
        headDot.removeAllViews();

        int widthHeight;
        // A dot_size Integer tag overrides the default dimension and sets both width and height;
        // each dot also gets a 5 px left margin.
        if (headDot.getTag(R.id.dot_size) instanceof Integer) {
            widthHeight = (int) headDot.getTag(R.id.dot_size);
        } else {
            widthHeight = context.getResources().getDimensionPixelOffset(R.dimen.atlas_dot_size);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthHeight, widthHeight);
        lp.leftMargin = 5;
        for (int i = 0; i < itemList.size(); i++) {
            ImageView imageView = new ImageView(context);
            if (i == 0) { // 默认选中第一个
                imageView.setImageResource(R.drawable.dot_active);
            } else {
                imageView.setImageResource(R.drawable.dot);
            }
            headDot.addView(imageView, lp);
            mDots.add(imageView);
        }
    }
}
