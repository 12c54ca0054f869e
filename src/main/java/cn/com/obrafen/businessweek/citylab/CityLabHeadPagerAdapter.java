/*
 * Builds the pages of a header pager for article items. Each page is either an auto-playing video
 * view or a cropped preview image, and a tap opens an ad link, a web link or the article screen.
 * instantiateItem maps the pager position onto the item list, and fetchView creates a new page
 * each time. Page size comes from the width and height setters, which have to be called before
 * pages are built. setPrimaryItem only tracks the current position.
 */
package cn.com.obrafen.businessweek.citylab;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import cn.com.obrafen.util.UriParse;
import cn.com.obrafen.util.WeeklyLogEvent;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.drararel.listener.VideoAutoCompleteListener;
import cn.com.drararel.unit.SystemUtil;
import cn.jzvd.JZVideoPlayer;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CityLabHeadPagerAdapter extends MyPagerAdapter<ArticleItem> {
    private Context context;
    private CommonArticleActivity.ArticleType articleType;
    private HashMap<String, View> currViewMap;
    /**
     * Starts at -1 so that the first setPrimaryItem call always records its position.
     */
    private int currentPosition = -1;

    /**
     * Both default to 0, so a page built before the setters run gets zero-size layout params.
     */
    private int bigGalleryItemWidth = 0;
    private int bigGalleryItemHeight = 0;

    public CityLabHeadPagerAdapter(Context context, List<ArticleItem> list, CommonArticleActivity.ArticleType articleType) {
        super(context, list);
        this.context = context;
        this.articleType = articleType;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        if (ConstData.getAppId() == 20) {
            WeeklyLogEvent.logAndroidColumnHeadviewShowCount(context);
        }
        // Positions wrap around the item list; for example, position 7 with 3 items maps to item
        // 1. The list needs at least one item here.
        int realPosition = position % list.size();
        // The same view is added to the container and returned as the page object the pager keeps.
        View view = fetchView(list.get(realPosition), realPosition);
        container.addView(view);
        return view;
    }

    public View fetchView(final ArticleItem item, int position) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        String previewUrl = item.getPreviewUrl();
        String videoUrl = "";
        boolean isBanner = false;
        // Ad banners tagged "bannerAvd" and items with a banner video URL both take their image
        // from AdvUtils, but they read their video from different fields. Only the second case
        // marks the page as a banner video. Other items keep the preview URL and get no video.
        if (item != null && "bannerAvd".equals(item.getSourceFromTag())) {
            previewUrl = AdvUtils.getImageUrl(item);
            videoUrl = item.getVideoLink();
        } else if (item != null && !TextUtils.isEmpty(item.getBannerVideoUrl())) {
            isBanner = true;
            previewUrl = AdvUtils.getImageUrl(item);
            videoUrl = item.getBannerVideoUrl();
        }
        // A non-empty video URL produces a video page. Both listeners passed to setData are empty,
        // so nothing here reacts to completion or level info.
        if (!TextUtils.isEmpty(videoUrl)) {
            JZVideoPlayer.setVideoImageDisplayType(2);
            FullVideoView videoView = new FullVideoView(mContext);
            videoView.setNeedAuto(true);
            videoView.setCityLabAdv(true, item.getSlateLink());
            videoView.setBannerVideo(isBanner);
            videoView.setData("from_custom_video", "0", new VideoAutoCompleteListener() {
                @Override
                public void onVideoAutoComplete() {
                }
            }, false, item, -1, 0, new FullVideoView.OnVideoStartListener() {
                @Override
                public void onHasLevel(boolean hasWeekly) {

                }
            });
            // The video view is wrapped in a vertical LinearLayout, and both get the same fixed
            // page size.
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(videoView, new LinearLayout.LayoutParams(bigGalleryItemWidth, bigGalleryItemHeight));
            frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(bigGalleryItemWidth, bigGalleryItemHeight));
        } else {
            // Without a video, the page is a single preview image cropped to fill the page size.
            ImageView previewImage = new ImageView(mContext);
            ImageLoader.getInstance().displayImage(previewUrl, previewImage, SystemUtil.getImageOption());
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameLayout.addView(previewImage, new FrameLayout.LayoutParams(bigGalleryItemWidth, bigGalleryItemHeight));
        }

        // Tap handling repeats the ad test used above: ads open the slate link and report the
        // click. Other items with property type 6 open their first slate link on the web. The rest
        // start the push article screen with the item id as a string, the source "GREEN" and the
        // item itself.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("bannerAvd".equals(item.getSourceFromTag())) {
                    AdvUtils.onAdvClick(context, item.getSlateLink());
                    AdvTools.requestClick(item);
                } else {
                    if (item.getProperty().getType() == 6) {
                        UriParse.doLinkWeb(context, item.getSlateLinkList().get(0), true, "", true);
                    } else {
                        Intent intent = new Intent(context, CommonApplication.pushArticleCls);
                        intent.putExtra("key_push_article_id", "" + item.getArticleId());
                        intent.putExtra("key_push_article_source", "GREEN");

                        // 传递参数
                        intent.putExtra("key_push_article", item);
                        CityLabHeadPagerAdapter.this.context.startActivity(intent);
                    }
                }
            }
        });
        return frameLayout;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, int realPosition, Object object) {
        // Repeated calls for the same position return early; otherwise the position is just
        // stored.
        if (currentPosition == position) {
            return;
        }

        currentPosition = position;
    }

    public void setBigGalleryItemWidth(int bigGalleryItemWidth) {
        this.bigGalleryItemWidth = bigGalleryItemWidth;
    }

    public void setBigGalleryItemHeight(int bigGalleryItemHeight) {
        this.bigGalleryItemHeight = bigGalleryItemHeight;
    }
}
