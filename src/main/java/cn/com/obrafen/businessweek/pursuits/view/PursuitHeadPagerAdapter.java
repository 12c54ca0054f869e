/*
 * Builds the pages of the pursuits header pager. Each page is a FrameLayout holding a
 * FullVideoView, a GifView or a center-cropped ImageView, chosen from the article's ad tag, banner
 * video URL and preview URL, and sized by the width and height set beforehand. Positions map onto
 * the list by modulo, so the pager can run past the list's end. A tap opens the ad link, an
 * external link or the article screen, and every tap is logged.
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
import cn.com.obrafen.adapter.MyPagerAdapter;
import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.AdvTools;
import cn.com.obrafen.util.ConstData;
import cn.com.obrafen.util.LogHelper;
import cn.com.obrafen.util.UriParse;
import cn.com.obrafen.util.WeeklyLogEvent;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.obrafen.widget.GifView;
import cn.com.drararel.listener.VideoAutoCompleteListener;
import cn.com.drararel.unit.SystemUtil;
import cn.jzvd.JZVideoPlayer;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class PursuitHeadPagerAdapter extends MyPagerAdapter<ArticleItem> {
    private HashMap<String, View> currViewMap;
    /**
     * Starts at -1 so the first setPrimaryItem call always records a position.
     */
    private int currentPosition = -1;
    private Context context;
    private CommonArticleActivity.ArticleType articleType;// 判断文章是in还是经典文章

    public PursuitHeadPagerAdapter(Context context, List<ArticleItem> list,
                                   CommonArticleActivity.ArticleType articleType) {
        super(context, list);
        this.context = context;
        this.articleType = articleType;
    }

    /**
     * Both sizes start at 0 and are read when each page is built, so the two setters must be
     * called before pages are instantiated, or those pages get 0 by 0 layout params.
     */
    private int bigGalleryItemWidth = 0;
    private int bigGalleryItemHeight = 0;// 大幻灯片的高度

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The show count is logged only when ConstData.getAppId() returns 20, once for each page
        // the pager instantiates.
        if (ConstData.getAppId() == 20) {
            WeeklyLogEvent.logAndroidColumnHeadviewShowCount(context);
        }

        // With three articles, pager position 7 maps to index 1; the list must not be empty, since
        // a modulo by zero throws ArithmeticException.
        int index = position % list.size();
        View v = fetchView(list.get(index), index);
        container.addView(v);
        return v;
    }

    public View fetchView(final ArticleItem articleItem, int index) {
        FrameLayout layout = new FrameLayout(mContext);
        // Ad and banner-video items replace this with AdvUtils.getImageUrl below, so the article's
        // own preview URL is used only for other items.
        String previewUrl = articleItem.getPreviewUrl();
        String videoLink = "";
        boolean bannerVideo = false;
        // Ad items take both image and video link from the ad; items with a banner video URL also
        // set bannerVideo, which reaches the player through setBannerVideo.
        if (articleItem != null && "bannerAvd".equals(articleItem.getSourceFromTag())
        ) {//广告类型
            previewUrl = AdvUtils.getImageUrl(articleItem);
            videoLink = articleItem.getVideoLink();
        } else if (articleItem != null && !TextUtils.isEmpty(articleItem.getBannerVideoUrl())) {//banner视频
            previewUrl = AdvUtils.getImageUrl(articleItem);
            videoLink = articleItem.getBannerVideoUrl();
            bannerVideo = true;
        }

        // A non-empty video link wins over the image branches, so an ad or banner with video shows
        // a player instead of its preview image.
        if (!TextUtils.isEmpty(videoLink)) {//有视频的切口
            JZVideoPlayer.setVideoImageDisplayType(2);
            FullVideoView mPlayerView = new FullVideoView(mContext);
            mPlayerView.setNeedAuto(true);
            mPlayerView.setCityLabAdv(true, articleItem.getSlateLink());
            mPlayerView.setBannerVideo(bannerVideo);
            mPlayerView.setNeedPauseAdv(false);
            mPlayerView.setData("from_custom_video", "0", new VideoAutoCompleteListener() {
                        @Override
                        public void onVideoAutoComplete() {

                        }
                    }, false,
                    articleItem, -1, 0, new FullVideoView.OnVideoStartListener() {
                        @Override
                        public void onHasLevel(boolean hasAudioLevel) {

                        }
                    });
            LinearLayout mRlVideoLayout = new LinearLayout(mContext);
            mRlVideoLayout.setOrientation(LinearLayout.VERTICAL);
            mRlVideoLayout.addView(mPlayerView, new LinearLayout.LayoutParams(bigGalleryItemWidth, bigGalleryItemHeight));
            layout.addView(mRlVideoLayout, new FrameLayout.LayoutParams(bigGalleryItemWidth,
                    bigGalleryItemHeight));
        } else if (previewUrl.endsWith(".gif")) {//.gif的切口
            Log.e("hhjj", "previewUrl previewUrl=" + previewUrl);
            GifView gifIv = new GifView(mContext);
            CommonApplication.finalBitmap.display(gifIv, previewUrl);
            layout.addView(gifIv,
                    new FrameLayout.LayoutParams(bigGalleryItemWidth,
                            bigGalleryItemHeight));
        } else {
            ImageView imageView = new ImageView(mContext);
            ImageLoader.getInstance().displayImage(previewUrl, imageView,
                    SystemUtil.getImageOption());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(imageView, new FrameLayout.LayoutParams(
                    bigGalleryItemWidth, bigGalleryItemHeight));
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("bannerAvd".equals(articleItem.getSourceFromTag())
                ) {//是广告切口
                    AdvUtils.onAdvClick(context, articleItem.getSlateLink());
                    AdvTools.requestClick(articleItem);
                } else {
                    //是旅行的栏目文章点击，跳转到外链地址
                    int type = articleItem.getProperty().getType();
                    // Property type 6 items open the first entry of their slate link list through
                    // UriParse.doLinkWeb, so such items need at least one entry; other non-ad
                    // items open CommonApplication.pushArticleCls with the id as a string, a GREEN
                    // source tag and the article.
                    if (type == 6) {
                        String slateLink = (String) articleItem.getSlateLinkList().get(0);
                        UriParse.doLinkWeb(context, slateLink, true, "", true);
                    } else{
                        Intent it = new Intent(context, CommonApplication.pushArticleCls);
                        it.putExtra("key_push_article_id", articleItem.getArticleId() + "");
                        it.putExtra("key_push_article_source", "GREEN");
                        it.putExtra("key_push_article", articleItem);
                        context.startActivity(it);
                    }
                }
                // Runs for every tap, ad taps included.
                LogHelper.logPursuitsHomeTravelBannerClick(context, articleItem.getArticleId());
            }
        });
        return layout;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int longIndex, int position, Object object) {
        // Only the stored index changes here; a repeated call with the same index returns early.
        if (currentPosition == longIndex)
            return;

        currentPosition = longIndex;
    }

    //设置Gallery图片的宽度
    public void setBigGalleryItemWidth(int bigGalleryItemWidth) {
        this.bigGalleryItemWidth = bigGalleryItemWidth;
    }

    //设置Gallery图片的高度
    public void setBigGalleryItemHeight(int bigGalleryItemHeight) {
        this.bigGalleryItemHeight = bigGalleryItemHeight;
    }
}
