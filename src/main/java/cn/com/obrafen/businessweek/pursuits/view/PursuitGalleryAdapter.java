/*
 * Builds the pages of a looping header pager from a list of articles and routes taps on them.
 * instantiateItem wraps the pager position into the list, then createItemView picks one of three
 * page kinds: an auto-playing video player when the item carries a video link, a GIF view when the
 * preview URL ends in ".gif", or a center-cropped image loaded through Universal Image Loader.
 * Every page gets the size held in itemWidth and itemHeight, so both setters must run before pages
 * are created. A click opens an ad link, a routed link or the article screen, and then records the
 * article click.
 */
package cn.com.obrafen.businessweek.pursuits.view;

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
import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.adapter.BasePagerAdapter;
import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AdvHelper;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.obrafen.widget.GifView;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.listener.OnVideoReleaseListener;
import cn.com.drararel.util.DeviceInfo;
import cn.jzvd.JZVideoPlayer;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class PursuitGalleryAdapter extends BasePagerAdapter<ArticleItem> {

    /**
     * Last position passed to setPrimaryItem; -1 before any page has become primary.
     */
    private int currentPosition = -1;
    private HashMap<String, View> viewCache;
    private Context mContext;
    private CommonArticleActivity.ListType articleType;

    /**
     * Page size in pixels for every child view; if left at 0, the pages are laid out with zero
     * width and height.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;

    public PursuitGalleryAdapter(Context context, List<ArticleItem> pursuits, CommonArticleActivity.ListType articleType) {
        super(context, pursuits);
        this.mContext = context;
        this.articleType = articleType;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, int realPosition, Object object) {
        if (currentPosition == position) {
        } else {
            currentPosition = position;
        }

    }

    /**
     * t is final because the click listener below reads it after this method returns.
     */
    public View createItemView(final ArticleItem t, int position) {
        FrameLayout frameLayout = new FrameLayout(context);
        String previewUrl = t.getPreviewUrl();
        String videoUrl = "";
        boolean isbannerVideo = false;
        // Ad items take their image from AdvUtils and their video from getVideoLink, and are not
        // flagged as banner video. Other items with a banner video URL are flagged as banner
        // video. Items matching neither keep the plain preview URL and an empty video URL, which
        // sends them to the image branch.
        if ("bannerAvd".equals(t.getSourceFromTag())) {
            previewUrl = AdvUtils.getImageUrl(t);
            videoUrl = t.getVideoLink();
            isbannerVideo = false;
        } else if (!TextUtils.isEmpty(t.getBannerVideoUrl())) {
            previewUrl = AdvUtils.getImageUrl(t);
            videoUrl = t.getBannerVideoUrl();
            isbannerVideo = true;
        }
        // A non-empty video URL takes precedence, so the GIF and image views are built only when
        // there is no video.
        if (!TextUtils.isEmpty(videoUrl)) {
            JZVideoPlayer.setVideoImageDisplayType(2);
            FullVideoView videoView = new FullVideoView(context);
            videoView.setNeedAuto(true);
            videoView.setCityLabAdv(true,t.getSlateLink());
            videoView.setBannerVideo(isbannerVideo);
            videoView.setNeedPauseAdv(false);
            videoView.setData("from_custom_video", "0", new OnVideoReleaseListener() {
                @Override
                public void onRelease() {

                }
            }, false, t, -1, 0, new FullVideoView.OnVideoStartListener() {
                @Override
                public void onVideoStart(boolean hasLevel) {
                }
            });
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // The player sits in a vertical LinearLayout of the page size, and that layout is
            // placed in the FrameLayout at the same size.
            linearLayout.addView(videoView, new LinearLayout.LayoutParams(itemWidth, itemHeight));
            frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(
                    itemWidth, itemHeight));
        } else {
            // Only the suffix decides the GIF path, and the check is case-sensitive, so a URL
            // ending in ".GIF" is loaded as a still image.
            if (previewUrl.endsWith(".gif")) {
                Log.e("hhjj", "previewUrl previewUrl=" + previewUrl);
                GifView gifView = new GifView(context);
                ImageHelper.loadGif(gifView, previewUrl);
                frameLayout.addView(gifView, new FrameLayout.LayoutParams(itemWidth, itemHeight));
            } else {
                ImageView image = new ImageView(context);
                ImageLoader.getInstance().displayImage(
                        previewUrl, image,
                        DeviceInfo.createDisplayOptions());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frameLayout.addView(image, new FrameLayout.LayoutParams(
                        itemWidth, itemHeight));
            }
        }
        // The listener sits on the outer FrameLayout, so it covers the whole page whichever child
        // was added.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("bannerAvd".equals(t.getSourceFromTag())) {
                    AdvUtils.onAdvClick(mContext, t.getSlateLink());
                    AdvHelper.reportClick(t);
                } else if (t.getProperty().getType() == 6) {
                    String link = t.getSlateLinkList().get(0);
                    LinkRouter.openLink(mContext, link, true, "", true);
                } else {
                    // Any other item opens the article screen, passing its id as a string, a fixed
                    // source tag and the item itself.
                    Intent intent = new Intent(mContext, CommonApplication.articleActivityClass);
                    intent.putExtra("key_push_article_id", t.getArticleId() + "");
                    intent.putExtra("key_push_article_source", "GREEN");
                    intent.putExtra("key_push_article", t);
                    mContext.startActivity(intent);
                }
                // Runs after each of the three branches, so ad clicks are counted here too.
                ActivityHelper.onArticleClick(mContext, t.getArticleId());

            }
        });

        return frameLayout;
    }

    public void setItemHeight(int bigGalleryItemHeight) {
        this.itemHeight = bigGalleryItemHeight;
    }

    public void setItemWidth(int bigGalleryItemWidth) {
        this.itemWidth = bigGalleryItemWidth;
    }


    /**
     * indexOf compares with equals and returns the first match, so a duplicate item gets the
     * earlier index and an item not in the list gets -1.
     */
    @Override
    public View createView(ArticleItem item) {
        return createItemView(item, items.indexOf(item));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Only when the app id is 20, each instantiated page is also logged as a header-view show.
        if (AppConfig.getAppId() == 20) {
            ActivityHelper.logHeadviewShow(mContext);
        }

        // Positions past the end wrap around: with 3 items, position 7 maps to index 1. The list
        // must not be empty, because a remainder by zero throws.
        int i = position % items.size();

        ArticleItem t = items.get(i);
        View v = createItemView(t, i);

        // The same view is added to the container and returned as the page key.
        container.addView(v);
        return v;
    }

}
