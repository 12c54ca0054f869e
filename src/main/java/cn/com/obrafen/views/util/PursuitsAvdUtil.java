/*
 * Builds one advertisement view inside a caller-supplied container and makes the container
 * clickable. It first picks an image URL and a video URL from the article item, then adds either a
 * video player or an image view sized to the given width and height. When no positive size is
 * given, the image height comes from the loaded bitmap's aspect ratio. The click handler routes to
 * an ad link, an external link or an article screen, depending on the item's tag and property
 * type.
 */
package cn.com.obrafen.views.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import cn.com.obrafen.util.AdvTools;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.obrafen.widget.GifView;
import cn.com.drararel.listener.OnVideoReleaseListener;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;
import cn.jzvd.JZVideoPlayer;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Holds no state; everything it builds is attached to the container passed in.
 */
public class PursuitsAvdUtil {
	/**
	 * 通用，构建广告（包括图片和视频两种类型）
	 * @param context
	 * @param articleItem 广告数据
	 * @param container 容器
	 * @param width 宽
	 * @param height 高
	 */
	public static void inflateAdvView(final Context context, final ArticleItem articleItem, final ViewGroup container, int width, int height) {
		
		String previewUrl = articleItem.getPreviewUrl();  // 图片地址
		String videoUrl = "";	// 视频地址
		
		// The checks run in priority order: a "bannerAvd" tag wins even if its video link is
		// empty, then a non-empty banner video URL, then the first picture entry. If none match,
		// only the preview URL is set and the image path is the only one reachable.
		if(articleItem != null && "bannerAvd".equals(articleItem.getSourceFromTag())){
			previewUrl = AdvUtils.getImageUrl(articleItem);
			videoUrl = articleItem.getVideoLink();
		} else if(articleItem != null && !TextUtils.isEmpty(articleItem.getBannerVideoUrl())) {
			previewUrl = AdvUtils.getImageUrl(articleItem);
			videoUrl = articleItem.getBannerVideoUrl();
		} else if (articleItem != null && ListUtils.isNotEmpty(articleItem.getPicList())) {
			previewUrl = articleItem.getPicList().get(0).getUrl();
			videoUrl = articleItem.getPicList().get(0).getVideolink();
		}
		
		// 构建视频
		if(!TextUtils.isEmpty(videoUrl)) {
			// Static player setting applied before this player instance is created and configured.
			JZVideoPlayer.setVideoImageDisplayType(2);
			final FullVideoView fullVideoView = new FullVideoView(context);
			fullVideoView.setNeedAuto(true);
			fullVideoView.setNeedPauseAdv(false);
			fullVideoView.setCityLabAdv(true, articleItem.getSlateLink());
			fullVideoView.setBannerVideo(false);
			// 全屏按钮隐藏
			fullVideoView.fullscreenButton.setVisibility(View.GONE);
			// The release callback only logs and the start callback does nothing, so playback
			// events have no effect here.
			fullVideoView.setData("from_custom_video", "0",
						new OnVideoReleaseListener() {
							
							@Override
							public void onRelease() {
								Log.e("hhjj", "---onVideoAutoComplete---");
							}
						}, false, articleItem, -1, 0, 
						new FullVideoView.OnVideoStartListener() {
							
							@Override
							public void onVideoStart(boolean hasLevel) {
								
							}
						});
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			container.addView(fullVideoView,layoutParams);
			
		} 
		else if (!TextUtils.isEmpty(previewUrl)) {
			Log.e("hhjj", "previewUrl==" + previewUrl);
			final ImageView imageView = new ImageView(context);
			// Both sizes must be positive to add a fixed-size view at once; otherwise the view is
			// added only after the bitmap loads.
			if(width > 0 && height > 0){
				// Matches a case-sensitive suffix only, so ".GIF" or a URL with a query string
				// after ".gif" takes the static-image branch.
				if (previewUrl.endsWith(".gif")) {
					GifView gifView = new GifView(context);
					if(gifView instanceof GifView){
						ImageHelper.loadGif(gifView, previewUrl);
					}
					container.addView(gifView, new FrameLayout.LayoutParams(width, height));
				}else {
					ImageView extraImageView = new ImageView(context);
					ImageLoader.getInstance().displayImage(previewUrl, extraImageView, DeviceInfo.createDisplayOptions());
					extraImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					container.addView(extraImageView, new FrameLayout.LayoutParams(width, height));
				}
			}else{
				// 未指定宽高时，按图片比例计算高度
				ImageLoader.getInstance().loadImage(previewUrl, DeviceInfo.createDisplayOptions(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							final Bitmap bitmap) {
						// Posting to the container queues the addView on the container's UI thread
						// instead of running it inside the loader callback.
						container.post(new Runnable() {

							@Override
							public void run() {
								// The height keeps the bitmap's aspect ratio at the given width,
								// e.g. a 600x300 bitmap with width 1080 gives ratio 0.5 and
								// realHeight 540. A failed or cancelled load adds nothing.
								if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
									float ratio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
									int realHeight = (int) ((float) width * ratio);
									FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
											width, realHeight);
									container.addView(imageView, layoutParam);
									imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
									imageView.setImageBitmap(bitmap);
								}
								
							}});
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}
		}
		// Set even when neither URL produced a child view, so an empty container still responds to
		// clicks.
		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("bannerAvd".equals(articleItem.getSourceFromTag())) {
					AdvUtils.onAdvClick(context, articleItem.getSlateLink());
					AdvTools.requestClick(articleItem);
				}else {
					// Type 6 opens the first entry of the slate link list; every other type opens
					// the article screen with the item attached.
					if(articleItem.getProperty().getType() == 6){
						String slateLink = articleItem.getSlateLinkList().get(0);
						LinkRouter.openLink(context, slateLink, true, "", true);
					} else {
						Intent intent = new Intent(context, CommonApplication.pushArticleCls);
						intent.putExtra("key_push_article_id", "" + articleItem.getArticleId());
						intent.putExtra("key_push_article_source", "GREEN");
						intent.putExtra("key_push_article", articleItem);
						// NEW_TASK is required for startActivity when the context is not an
						// Activity, such as an application context.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}
		});
		
	}
}
