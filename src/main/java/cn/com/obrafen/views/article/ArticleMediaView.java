/*
 * Fills one multimedia article row from an ArticleItem, using views looked up by string key in the
 * inherited viewMap. bindArticle stores the row index and runs the inherited bind helpers for
 * text, ads, counts, labels, tags and clicks. It then picks a header from the first picture: video
 * when that picture has a video link, otherwise an animated or still image chosen by the URL's
 * .gif suffix. showGifImage and showImage switch visibility among sibling keyed views. onBind
 * reports the stored index.
 */
package cn.com.obrafen.views.article;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.ConfigHelper;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.obrafen.widget.GifView;
import cn.com.obrafen.widget.LoadingImage;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.ListUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 多媒体文章view
 */
public class ArticleMediaView extends BaseArticleView {
    /**
     * Holds the index from the most recent bindArticle call; onBind forwards it to
     * ActivityHelper.notifyPosition.
     */
    private int position;

    public ArticleMediaView(Context context, HashMap<String, View> viewMap, List<View> clickViewList,
            List<View> ninePatchViewList) {
        super(context, viewMap, clickViewList, ninePatchViewList);
    }

    public void bindArticle(ArticleItem articleItem, int currentIndex, CommonArticleActivity.ListType type) {
        // The index is stored before the guard, so a call that returns early for a null item or an
        // empty map still records its position.
        this.position = currentIndex;
        if (viewMap == null || viewMap.isEmpty() || articleItem == null)
            return;
        bindTitle(articleItem, null);
        // 摘要
        bindDesc(articleItem, 0, null);
        bindCategory(articleItem);
        bindAuthor(articleItem, 0, null);
        // 广告
        if (articleItem.getAdvSource() != null) {
            if (articleItem.isAdv() == 1) {
                bindAdv(articleItem);
            } else if (articleItem.isAdv() == 2) {
                bindWebAdv(articleItem);
            } else if (articleItem.isAdv() == 4) {
                bindVideo(articleItem, true, null);
            }
        }
        // 评论
        bindComment(articleItem);
        bindFlag(articleItem);
        bindCount(articleItem, 0, null);
        bindLabel(articleItem, 0, null);
        bindTagList(articleItem, 0, null);
        applyNinePatch();
        // 模板
        bindClickViews(articleItem, type);
        // 扩展字段
        bindExtra(articleItem);
        // Only the first picture decides the header, and a non-empty video link wins over its URL:
        // a first picture with both a link and a .jpg URL is shown as video.
        if (ListUtils.isNotEmpty(articleItem.getPicList())) {
            String videoUrl = articleItem.getPicList().get(0).getVideolink();
            if (!TextUtils.isEmpty(videoUrl)) {
                // 视频文章
                bindVideo(articleItem, false, null);
            } else {
                // 头图
                String url = articleItem.getPicList().get(0).getUrl();
                // An empty URL shows nothing; the suffix check is case-sensitive, so "x.GIF" is
                // loaded as a still image.
                if (!TextUtils.isEmpty(url))
                    if (url.endsWith(".gif")) {
                        // 动态图
                        showGifImage(url);
                    } else {
                        // 显示单张图片
                        showImage(url);
                    }
            }
        }
    }

    private void setLoadingImageUrl(String str, LoadingImage loadingImage) {
        loadingImage.setUrl(str);
    }

    /**
     * 动态图
     * 
     * @param url
     */
    private void showGifImage(String url) {
        // Without a gif_img view nothing changes, and every other header view keeps its
        // visibility.
        if (!ListUtils.containsKey(viewMap, "gif_img")) {
            return;
        }
        View gifImage = viewMap.get("gif_img");
        // Only the ad image is hidden here; the video and web ad views keep their current
        // visibility.
        if (ListUtils.containsKey(viewMap, "adv_image")) {
            viewMap.get("adv_image").setVisibility(View.GONE);
        }

        gifImage.setVisibility(View.VISIBLE);
        // loadGif runs only for a GifView; a view of any other type under this key is made visible
        // but gets no content.
        if (gifImage instanceof GifView) {
            ImageHelper.loadGif((GifView) gifImage, url);
        }
    }

    /**
     * 显示单张图片
     * 
     * @param url
     */
    private void showImage(String url) {
        if (!ListUtils.containsKey(viewMap, "image")) {
            return;
        }
        View image = viewMap.get("image");
        // Hides the gif, web ad and video views, each only if present, so a row that showed one of
        // them before now shows only the still image.
        if (ListUtils.containsKey(viewMap, "gif_img")) {
            viewMap.get("gif_img").setVisibility(View.GONE);
        }
        if (ListUtils.containsKey(viewMap, "adv_webview")) {
            viewMap.get("adv_webview").setVisibility(View.GONE);
        }
        if (ListUtils.containsKey(viewMap, "video")) {
            viewMap.get("video").setVisibility(View.GONE);
        }
        image.setVisibility(View.VISIBLE);
        // The view type picks the loader; a view that is neither type is made visible with no
        // content.
        if (image instanceof ImageView) {
            loadImageInto(url, (ImageView) image);
        } else if (image instanceof LoadingImage) {
            setLoadingImageUrl(url, (LoadingImage) image);
        }
    }

    private void loadImageInto(String str, ImageView img) {
        // A String tag under img_placeholder sets a centered placeholder before the real load;
        // without that tag the scale type is left unchanged.
        if (img.getTag(R.id.img_placeholder) instanceof String) {
            img.setScaleType(ImageView.ScaleType.CENTER);
            ImageHelper.setPlaceholder(img,
                    img.getTag(R.id.img_placeholder).toString());
        }
        ImageHelper.loadImage(img, str);
    }

    @Override
    protected void onBind(ArticleItem articleItem) {
        super.onBind(articleItem);
        // For app type 20, ConfigHelper.init also runs on each bind.
        ActivityHelper.notifyPosition(context, position);
        if (AppConfig.getAppType() == 20) {
            ConfigHelper.init(context);
        }
    }
}
