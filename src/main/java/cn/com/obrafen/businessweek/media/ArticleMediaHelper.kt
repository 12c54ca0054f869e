/*
 * Puts an article's media into a view: showMedia clears a container and adds one child. That child
 * is a FullVideoView player when a video link is present, a GifView when the image URL ends in
 * .gif, and otherwise an ImageView filled by Universal Image Loader. displayImage skips the
 * container and loads straight into a given ImageView. Both image paths use a listener that, once
 * the bitmap arrives, resizes the view to the target width and a height kept in the bitmap's
 * aspect ratio. The target width defaults to SlateApplication.screenWidth, and video height is
 * 16:9 of it through calculateHeight.
 */
package cn.com.obrafen.businessweek.media

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.widget.FullVideoView
import cn.com.obrafen.widget.GifView
import cn.com.obrafen.views.util.ImageHelper
import cn.com.drararel.SlateApplication
import cn.com.drararel.listener.OnVideoReleaseListener
import cn.com.drararel.util.DeviceInfo
import cn.jzvd.JZVideoPlayer
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

object ArticleMediaHelper {
    
    fun showMedia(
        container: ViewGroup?,
        imageUrl: String?,
        videoLink: String?,
        articleItem: ArticleItem,
        context: Context,
        clickListener: View.OnClickListener? = null,
        realWidth: Int? = null
    ) {
        // A null container or an empty imageUrl returns before anything changes, even when
        // videoLink is set, so a video needs a non-empty image URL to be shown.
        if (container == null || imageUrl.isNullOrEmpty()) {
            return
        }
        
        // Clearing first keeps a reused container to the single child added below, instead of
        // stacking media from earlier calls.
        container.removeAllViews()
        container.setOnClickListener(clickListener)

      
        
        val width = realWidth ?: SlateApplication.screenWidth
        Log.e("hhjj","videoLink:"+videoLink)
        // The branch order sets priority: any non-empty videoLink wins even if imageUrl ends in
        // .gif, and an empty-string videoLink counts as no link.
        when {
            // 优先检测视频链接
            !videoLink.isNullOrEmpty() -> {
                showVideo(container, videoLink, articleItem, context, width)
            }

            // 然后检测GIF图片
            isGifUrl(imageUrl) -> {
                showGif(container, imageUrl, context, width)
            }

            // 最后显示普通图片
            else -> {
                showStaticImage(container, imageUrl, context, width)
            }
        }
    }
    
    fun displayImage(
        imageView: ImageView?,
        imageUrl: String?,
        context: Context,
        clickListener: View.OnClickListener? = null,
        realWidth:Int? = null
    ) {
        // Nothing is set when the view or the URL is missing.
        if (imageView == null || imageUrl.isNullOrEmpty()) {
            return
        }

        imageView.setOnClickListener(clickListener)

        val rWidth = realWidth ?: SlateApplication.screenWidth
        // Loading is asynchronous; the view is sized and filled only in the ImageLoadScaleListener
        // callback.
        ImageLoader.getInstance().loadImage(
            imageUrl,
            DeviceInfo.createDisplayOptions(),
            ImageLoadScaleListener(rWidth, imageView)
        )
    }

    /**
     * Builds a FullVideoView set up for auto-play with its top container hidden, then adds it at
     * the target width with a 16:9 height.
     */
    private fun showVideo(container: ViewGroup, videoLink: String?, articleItem: ArticleItem, context: Context, realWidth: Int) {
        if (TextUtils.isEmpty(videoLink)) {
            return
        }
        
        JZVideoPlayer.setVideoImageDisplayType(2)
        
        val jzVideoPlayerStandard = FullVideoView(context)
        jzVideoPlayerStandard.setNeedAuto(true)
        jzVideoPlayerStandard.setNeedPauseAdv(false)
        jzVideoPlayerStandard.setCityLabAdv(true, articleItem.getSlateLink())
        jzVideoPlayerStandard.setBannerVideo(false)
        jzVideoPlayerStandard.topContainer.visibility = View.GONE
        
        // The article and the two callback objects below are handed to the player here.
        jzVideoPlayerStandard.setData(
            "from_custom_video",
            "0",
            VideoAutoCompleteCallback(),
            false,
            articleItem,
            -1,
            0,
            VideoStateCallback()
        )
        
        // 设置视频尺寸为16:9比例 (宽度: realWidth, 高度: realWidth * 9/16)
        val videoHeight = calculateHeight(realWidth)
        Log.e("hhjj", "视频尺寸: ${realWidth}x${videoHeight} (16:9)")
        val videoLayoutParams = LinearLayout.LayoutParams(
            realWidth,
            videoHeight
        )
        container.addView(jzVideoPlayerStandard, videoLayoutParams)
    }
    
    /**
     * Plays a raw URL: it logs the URL, calls setUp, adds the player at a 16:9 size, and starts
     * playback only after the player is in the container.
     */
    private fun showSimplifiedVideo(container: ViewGroup, videoUrl: String, context: Context, realWidth: Int) {
        val videoPlayer = FullVideoView(context)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        
        // 设置简化模式视频尺寸为16:9比例
        val videoHeight = calculateHeight(realWidth)
        Log.e("hhjj", "简化模式视频尺寸: ${realWidth}x${videoHeight} (16:9)")
        val videoLayoutParams = LinearLayout.LayoutParams(
            realWidth,
            videoHeight
        )
        Log.e("hhjj", "简化模式设置视频URL: $videoUrl")

        // 使用VideoUrlLogger记录视频URL
        VideoUrlLogger.logVideoUrl(videoUrl)

        videoPlayer.setUp(videoUrl, 0)
        container.addView(videoPlayer, videoLayoutParams)
        videoPlayer.startVideo()
    }

    /**
     * The GifView fills the container's width and realWidth is not applied; ImageHelper.loadGif
     * does the loading.
     */
    private fun showGif(container: ViewGroup, imageUrl: String, context: Context, realWidth: Int) {
        val gifView = GifView(context)
        container.addView(gifView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ))
        Log.e("hhjj","displayGifImage="+imageUrl)
        ImageHelper.loadGif(gifView, imageUrl)
    }

    
    /**
     * The ImageView gets layout params when it is added, so the listener finds non-null params to
     * resize once the bitmap loads.
     */
    private fun showStaticImage(container: ViewGroup, imageUrl: String, context: Context, realWidth: Int) {
        val imageView = ImageView(context)
        container.addView(imageView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ))

        ImageLoader.getInstance().loadImage(
            imageUrl,
            DeviceInfo.createDisplayOptions(),
            ImageLoadFitListener(realWidth, imageView)
        )
    }
    /**
     * Integer division truncates: a width of 1080 gives 9720 / 16 = 607.
     */
    fun calculateHeight(width: Int): Int {
        return width * 9 / 16
    }
    /**
     * Only the suffix is checked, so a URL with a query after .gif returns false, and null returns
     * false.
     */
    fun isGifUrl(url: String?): Boolean {
        return url != null && (url.endsWith(".gif", ignoreCase = true))
    }
    
    /**
     * Applies the same suffix rule for .mp4; showMedia routes to video only by videoLink, not by
     * this check.
     */
    fun isVideoUrl(url: String?): Boolean {
        return url != null && (url.endsWith(".mp4", ignoreCase = true))
    }
    
    /**
     * On release it only logs.
     */
    private class VideoAutoCompleteCallback : OnVideoReleaseListener {
        override fun onRelease() {
            Log.e("hhjj","---onVideoAutoComplete---")
        }
    }
    
    /**
     * Receives the start event and ignores it.
     */
    private class VideoStateCallback : FullVideoView.OnVideoStartListener {
        override fun onVideoStart(hasLevel: Boolean) {
        }
    }

    /**
     * Sizes the ImageView to realWidth and a height that keeps the bitmap's ratio: an 800x600
     * bitmap at realWidth 1080 gives a rate of 0.75 and a height of 810.
     */
    private class ImageLoadFitListener(private val realWidth: Int, private val imageView: ImageView) : ImageLoadingListener {

        override fun onLoadingStarted(imageUri: String, view: View?) {}
        override fun onLoadingCancelled(imageUri: String, view: View?) {}

        override fun onLoadingComplete(imageUri: String, view: View?, bitmap: Bitmap?) {
            bitmap?.let {
                // Null and zero-sized bitmaps are skipped, so the ratio never divides by zero.
                if (it.width > 0 && it.height > 0) {
                    val rate = it.height.toFloat() / it.width.toFloat()
                    val h = realWidth * rate

                    val layoutParams = imageView.layoutParams
                    // If the view has no layout params, nothing is set and the view stays empty.
                    layoutParams?.let { lp ->
                        lp.width = realWidth
                        // toInt drops the fractional part of the height.
                        lp.height = h.toInt()
                        imageView.layoutParams = lp
                        imageView.setImageBitmap(it)
                        // FIT_XY stretches the bitmap to the box, which already has the bitmap's
                        // ratio, so the image keeps its proportions.
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                    }
                }
            }
        }

        /**
         * A failed load leaves the view blank and is not retried.
         */
        override fun onLoadingFailed(imageUri: String, view: View?, failReason: FailReason) {}
    }

    /**
     * Used by displayImage on the caller's ImageView; it sizes and fills the view in the same way
     * as ImageLoadFitListener.
     */
    private class ImageLoadScaleListener(private val realWidth: Int, private val imageView: ImageView) : ImageLoadingListener {
        override fun onLoadingStarted(imageUri: String, view: View?) {}
        override fun onLoadingCancelled(imageUri: String, view: View?) {}

        override fun onLoadingComplete(imageUri: String, view: View?, bitmap: Bitmap?) {
            bitmap?.let {
                if (it.width > 0 && it.height > 0) {
                    val rate = it.height.toFloat() / it.width.toFloat()
                    val h = realWidth * rate

                    val layoutParams = imageView.layoutParams
                    layoutParams?.let { lp ->
                        lp.width = realWidth
                        lp.height = h.toInt()
                        imageView.layoutParams = lp
                        imageView.setImageBitmap(it)
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                    }
                }
            }
        }

        override fun onLoadingFailed(imageUri: String, view: View?, failReason: FailReason) {}
    }
}
