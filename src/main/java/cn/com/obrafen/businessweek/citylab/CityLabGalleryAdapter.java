/*
 * Builds the banner pages for the circular CityLab pager. Each page is a FrameLayout holding
 * either a video player, for ads or items with a banner video, or a center-cropped image, sized by
 * itemWidth and itemHeight. A click on a page sends ads to ad handling, type 6 items to
 * LinkRouter, and all other items to the article screen. instantiateItem maps the pager's looping
 * positions onto the list with a modulo.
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
import cn.com.obrafen.adapter.BasePagerAdapter;
import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AdvHelper;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.drararel.listener.OnVideoReleaseListener;
import cn.com.drararel.util.DeviceInfo;
import cn.jzvd.JZVideoPlayer;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CityLabGalleryAdapter extends BasePagerAdapter<ArticleItem> {
	private Context context;
	/**
	 * Only records the latest primary position; setPrimaryItem does nothing else with it.
	 */
	private int lastPosition = -1;
	private CommonArticleActivity.ListType articleType;
	private HashMap<String, View> viewCache;

	/**
	 * Both sizes stay 0 until their setters run. Layout params of 0 give pages that are zero
	 * pixels wide and high.
	 */
	private int itemWidth = 0;
	private int itemHeight = 0;

	public CityLabGalleryAdapter(Context context, List<ArticleItem> list, CommonArticleActivity.ListType articleType) {
		super(context, list);
		this.context = context;
		this.articleType = articleType;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, int realPosition, Object object) {
		if (lastPosition == position) {
			return;
		}
		lastPosition = position;
	}

	public View createItemView(final ArticleItem item, int pos) {
		FrameLayout frameLayout = new FrameLayout(context);
		// The preview URL is the default picture. Ad items and banner-video items switch to the ad
		// image URL.
		String pic = item.getPreviewUrl();
		String videoLink = "";
		boolean isBannerVideo = false;
		// 如果是广告视频
		if ("bannerAvd".equals(item.getSourceFromTag())) {
			pic = AdvUtils.getImageUrl(item);
			videoLink = item.getVideoLink();
		} else if (!TextUtils.isEmpty(item.getBannerVideoUrl())) {
			pic = AdvUtils.getImageUrl(item);
			videoLink = item.getBannerVideoUrl();
			isBannerVideo = true;
		}
		// 不为空，显示视频播放控件
		if (!TextUtils.isEmpty(videoLink)) {
			// The setting is applied through a static method on JZVideoPlayer, so it is not
			// limited to this one player.
			JZVideoPlayer.setVideoImageDisplayType(2);
			FullVideoView fullVideoView = new FullVideoView(context);
			fullVideoView.setNeedAuto(true);
			fullVideoView.setCityLabAdv(true, item.getSlateLink());
			fullVideoView.setBannerVideo(isBannerVideo);
			fullVideoView.setData("from_custom_video", "0", new OnVideoReleaseListener() {

				@Override
				public void onRelease() {
				}
			}, false, item, -1, 0, new FullVideoView.OnVideoStartListener() {

				@Override
				public void onVideoStart(boolean isLook) {

				}
			});
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			// The player sits in a vertical LinearLayout inside the frame, and both are given the
			// item size.
			ll.addView(fullVideoView, new LinearLayout.LayoutParams(itemWidth, itemHeight));
			frameLayout.addView(ll, new FrameLayout.LayoutParams(itemWidth, itemHeight));
		} else {
			ImageView image = new ImageView(context);
			// An ad whose video link is empty ends up here and shows its ad image.
			ImageLoader.getInstance().displayImage(pic, image, DeviceInfo.createDisplayOptions());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			frameLayout.addView(image, new FrameLayout.LayoutParams(itemWidth, itemHeight));
		}
		frameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ads open their slate link and report the click. Type 6 items open their first
				// slate link. All other items start the article activity with the article id as a
				// string, the GREEN source and the item itself.
				if ("bannerAvd".equals(item.getSourceFromTag())) {
					AdvUtils.onAdvClick(context, item.getSlateLink());
					AdvHelper.reportClick(item);
				} else if (item.getProperty().getType() == 6) {
					String link = (String) item.getSlateLinkList().get(0);
					LinkRouter.openLink(context, link, true, "", true);
				} else {
					Intent intent = new Intent(context, CommonApplication.articleActivityClass);
					intent.putExtra("key_push_article_id", item.getArticleId() + "");
					intent.putExtra("key_push_article_source", "GREEN");
					intent.putExtra("key_push_article", item);
					context.startActivity(intent);
				}
			}
		});
		return frameLayout;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		if (AppConfig.getAppType() == 20) {
			// For app type 20, a headview show is logged each time a page is instantiated.
			ActivityHelper.logHeadviewShow(context);
		}

		// map the looping position onto the real list index
		final int index = position % items.size();
		ArticleItem item = items.get(index);
		View bannerView = createItemView(item, index);
		container.addView(bannerView);
		return bannerView;
	}

	@Override
	public View createView(ArticleItem item) {
		// indexOf returns the index of the first equal entry, or -1 if there is none.
		return createItemView(item, items.indexOf(item));
	}

	public void setItemHeight(int bigGalleryItemHeight) {
		this.itemHeight = bigGalleryItemHeight;
	}

	public void setItemWidth(int bigGalleryItemWidth) {
		this.itemWidth = bigGalleryItemWidth;
	}
}
