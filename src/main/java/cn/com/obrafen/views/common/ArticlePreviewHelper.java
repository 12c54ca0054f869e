/*
 * Builds a preview for one article inside a caller's container and makes the container open that
 * article when tapped. The image URL and optional video link come from the first matching source:
 * the "bannerAvd" tag, then a banner video URL, then the first picture. A non-empty video link
 * gives an autoplaying FullVideoView. Otherwise the URL gives a gif or a cropped image at the
 * given size, or, when the size is not positive, an image that ImageLoadListener and
 * BitmapLayoutTask add later, once the bitmap's proportions are known.
 */
package cn.com.obrafen.views.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.AdvHelper;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.obrafen.widget.GifView;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.listener.OnVideoReleaseListener;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;
import cn.jzvd.JZVideoPlayer;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fills a container with an article's video, gif or image preview and opens the article on click.
 */
public class ArticlePreviewHelper {

    /**
     * Both width and height must be positive for a static image to be added at once; if either is
     * zero or negative, only width is used later, and the height comes from the bitmap.
     */
    public static void addPreview(final Context context, final ArticleItem article, final ViewGroup container, int width, int height) {
        // The preview URL and an empty video link stay in place when none of the three branches
        // match, so such an article can only get a static image.
        String url = article.getPreviewUrl();
        String videoUrl = "";
        // The checks run in order, so the first match wins. An article with both a banner video
        // URL and a picture list uses the banner video and the AdvUtils image, and ignores the
        // pictures.
        if ("bannerAvd".equals(article.getSourceFromTag())) {
            url = AdvUtils.getImageUrl(article);
            videoUrl = article.getVideoLink();
        } else if (!TextUtils.isEmpty(article.getBannerVideoUrl())) {
            url = AdvUtils.getImageUrl(article);
            videoUrl = article.getBannerVideoUrl();
        } else if (ListUtils.isNotEmpty(article.getPicList())) {
            // Only the first picture counts, and both values are replaced from it. If its video
            // link is empty, the image path below is taken.
            url = ((ArticleItem.Picture) article.getPicList().get(0)).getUrl();
            videoUrl = ((ArticleItem.Picture) article.getPicList().get(0)).getVideolink();
        }
        // A video link wins over any image URL; url itself is not used in this branch.
        if (!TextUtils.isEmpty(videoUrl)) {
            JZVideoPlayer.setVideoImageDisplayType(2);
            FullVideoView videoView = new FullVideoView(context);
            videoView.setNeedAuto(true);
            videoView.setNeedPauseAdv(false);
            videoView.setCityLabAdv(true, article.getSlateLink());
            videoView.setBannerVideo(false);
            // Hiding the fullscreen button keeps the preview inline in the container.
            videoView.fullscreenButton.setVisibility(View.GONE);
            videoView.setData("from_custom_video", "0", new OnVideoReleaseListener() {

                @Override
                public void onRelease() {
                    Log.e("hhjj", "---onVideoAutoComplete---");
                }

            }, false, article, -1, 0, new FullVideoView.OnVideoStartListener() {

                @Override
                public void onVideoStart(boolean isStart) {
                }
            });
            // The video is sized straight from width and height, without the positive-size check
            // that the image branch applies.
            container.addView(videoView, new LinearLayout.LayoutParams(width, height));
        } else if (!TextUtils.isEmpty(url)) {
            ImageView imageView = new ImageView(context);
            if (width > 0 && height > 0) {
                // The gif test is a case-sensitive suffix match, so a URL ending in ".GIF" is
                // loaded as a plain image.
                if (url.endsWith(".gif")) {
                    GifView gifView = new GifView(context);
                    ImageHelper.loadGif(gifView, url);
                    container.addView(gifView, new FrameLayout.LayoutParams(width, height));
                } else {
                    ImageView view = new ImageView(context);
                    ImageLoader.getInstance().displayImage(url, view, DeviceInfo.createDisplayOptions());
                    // CENTER_CROP fills the whole width-by-height box and trims whatever
                    // overflows.
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    container.addView(view, new FrameLayout.LayoutParams(width, height));
                }
            } else {
                // Size unknown: load the bitmap first and size the view from its aspect ratio
                ImageLoader.getInstance().loadImage(url, DeviceInfo.createDisplayOptions(), new ImageLoadListener(container, width, imageView));
            }
        }
        // The listener is set even when neither a video nor an image was added.
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ad articles go through AdvUtils with their slate link, and each click is
                // reported.
                if ("bannerAvd".equals(article.getSourceFromTag())) {
                    AdvUtils.onAdvClick(context, article.getSlateLink());
                    AdvHelper.reportClick(article);
                } else if (article.getProperty().getType() == 6) {
                    String internalWebLink = (String) article.getSlateLinkList().get(0);
                    LinkRouter.openLink(context, internalWebLink, true, "", true);
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is set because the given context may not be an
                    // Activity, and Android requires the flag when starting an activity from one.
                    Intent intent = new Intent(context, CommonApplication.articleActivityClass);
                    intent.putExtra("key_push_article_id", "" + article.getArticleId());
                    intent.putExtra("key_push_article_source", "GREEN");
                    intent.putExtra("key_push_article", article);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }
}
