/*
 * Renders one media item either into a container or into an existing ImageView.
 * displayImageInContainer clears the container and picks one branch: an auto-playing FullVideoView
 * when videoLink is non-empty, a GifView when the image URL ends in .gif, and otherwise an
 * ImageView that ImageLoader fills asynchronously. The width comes from the caller or falls back
 * to SlateApplication.width. Video height is fixed at 16:9, while bitmap height follows the loaded
 * bitmap's own aspect ratio. No state is kept between calls, so each container call replaces
 * whatever the container held before.
 */
package cn.com.obrafen.businessweek.util

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import cn.com.obrafen.views.util.ImageHelper
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.widget.FullVideoView
import cn.com.obrafen.widget.GifView
import cn.com.drararel.SlateApplication
import cn.com.drararel.listener.OnVideoReleaseListener
import cn.com.drararel.util.DeviceInfo
import cn.jzvd.JZVideoPlayer

import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

/**
 * 图片展示工具类
 */
object ImageDisplayUtil {

    /**
     * 统一的图片展示方法
     * @param container 容器视图
     * @param imageUrl 图片URL
     * @param videoLink 视频链接（可选）
     * @param articleItem 文章项目
     * @param context 上下文
     * @param clickListener 点击监听器（可选）
     * @param realWidth 实际显示宽度（可选，默认为 SlateApplication.width）
     */
    fun displayImageInContainer(
        container: ViewGroup?,
        imageUrl: String?,
        videoLink: String?,
        articleItem: ArticleItem,
        context: Context,
        clickListener: View.OnClickListener? = null,
        realWidth: Int? = null
    ) {
        // This returns before any clearing, so a null or empty imageUrl leaves the old children
        // and click listener in place, and no video is shown even when videoLink is set.
        if (container == null || imageUrl.isNullOrEmpty()) return
        
        // 清理容器
        container.removeAllViews()
        
        // 设置点击监听器
        container.setOnClickListener(clickListener)
        
        // 确定显示宽度
        val displayWidth = realWidth ?: SlateApplication.width
        
        Log.e("hhjj", "videoLink:" + videoLink)
        // 只要videoLink不为空就显示视频
        if (!videoLink.isNullOrEmpty()) {
            // videoLink wins over the image URL's extension, and imageUrl is not passed on in this
            // branch.
            displayVideoImage(container, videoLink, articleItem, context, displayWidth)
        } else if (isGifUrl(imageUrl)) {
            // GIF detection looks only at the suffix, so a URL such as "a.gif?x=1" falls through
            // to the normal image path.
            displayGifImage(container, imageUrl, context, displayWidth)
        } else {
            displayNormalImage(container, imageUrl, context, displayWidth)
        }
    }

    /**
     * 展示视频图片
     * 使用16:9比例，自动开始播放
     */
    private fun displayVideoImage(
        container: ViewGroup,
        videoUrl: String,
        articleItem: ArticleItem,
        context: Context,
        displayWidth: Int
    ) {
        if (TextUtils.isEmpty(videoUrl)) return
        
        // This is called on the player class rather than on an instance, so the setting is not
        // scoped to this one view.
        JZVideoPlayer.setVideoImageDisplayType(2)
        val fullVideoView = FullVideoView(context)
        fullVideoView.setNeedAuto(true)
        fullVideoView.setNeedPauseAdv(false)
        fullVideoView.setCityLabAdv(true, articleItem.slateLink)
        fullVideoView.setBannerVideo(false)
        // The fullscreen button is hidden for this embedded player.
        fullVideoView.fullscreenButton.visibility = View.GONE
        // The release listener only logs, and the trailing lambda always returns false.
        fullVideoView.setData("from_custom_video", "0", object : OnVideoReleaseListener {
            override fun onRelease() {
                Log.e("hhjj","---onVideoAutoComplete---")
            }
        }, false, articleItem, -1, 0) { false }
        
        // 按照16:9比例计算视频高度
        val videoHeight = calculateVideoHeight16_9(displayWidth)
        Log.e("hhjj", "视频尺寸: ${displayWidth}x${videoHeight} (16:9)")
            // The player is sized to displayWidth by its 16:9 height, not to the container.
            container.addView(fullVideoView, LinearLayout.LayoutParams(displayWidth, videoHeight))
    }

    
    /**
     * 简化的视频展示方法
     */
    private fun displayVideoImageSimple(
        container: ViewGroup,
        videoUrl: String,
        context: Context,
        displayWidth: Int
    ) {
        val videoView = FullVideoView(context)
        
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        
        // 按照16:9比例计算视频高度
        val videoHeight = calculateVideoHeight16_9(displayWidth)
        Log.e("hhjj", "简化模式视频尺寸: ${displayWidth}x${videoHeight} (16:9)")
        Log.e("hhjj", "简化模式设置视频URL: $videoUrl")
        
        // 测试视频URL
        VideoUrlTest.testVideoUrl(videoUrl)
        
        // The URL is set with mode 0 before the view is attached, and startVideo runs only after
        // addView, so playback begins on an attached player.
        videoView.setUp(videoUrl, 0)
        
        // 设置容器的视频区域样式
        val videoLayoutParams = LinearLayout.LayoutParams(displayWidth, videoHeight)
        
        container.addView(videoView, videoLayoutParams)
        videoView.startVideo()
    }

    /**
     * 展示GIF图片
     */
    private fun displayGifImage(
        container: ViewGroup,
        imageUrl: String,
        context: Context,
        displayWidth: Int
    ) {
        val gifView = GifView(context)
        
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        
        // The GifView is attached before loadGif runs, with a match-parent width and a
        // wrap-content height, so displayWidth is not applied here.
        container.addView(gifView, layoutParams)
        Log.e("hhjj", "displayGifImage=" + imageUrl)
        ImageHelper.loadGif(gifView, imageUrl)
    }

    /**
     * 展示普通图片
     */
    private fun displayNormalImage(
        container: ViewGroup,
        imageUrl: String,
        context: Context,
        displayWidth: Int
    ) {
        val imageView = ImageView(context)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        
        // Adding the view first gives it non-null layout params, which onLoadingComplete later
        // rewrites; without this, the bitmap would never be set.
        container.addView(imageView, layoutParams)
        
        // loadImage is not bound to the view, so the bitmap is set by hand in the callback after
        // its size is known.
        ImageLoader.getInstance().loadImage(
            imageUrl,
            DeviceInfo.createDisplayOptions(),
            object : ImageLoadingListener {
                override fun onLoadingStarted(imageUri: String, view: View?) {
                }

                // Failure and cancellation leave the empty ImageView in the container.
                override fun onLoadingFailed(imageUri: String, view: View?, failReason: FailReason) {
                }

                // The callback keeps a reference to imageView, so a load that finishes after the
                // container was cleared still updates a detached view.
                override fun onLoadingComplete(imageUri: String, view: View?, imageBmp: Bitmap?) {
                    imageBmp?.let {
                        // Skipping zero dimensions avoids dividing by a zero width.
                        if (it.width > 0 && it.height > 0) {
                            val w = it.width
                            val h = it.height
                            // For example, a 600x400 bitmap shown at width 1080 gives a scale of
                            // 0.6667, so realHeight is 720.
                            val scale = (h * 1.0f) / (w * 1.0f)
                            val realHeight = displayWidth * scale
                            
                            val param = imageView.layoutParams
                            if (param != null) {
                                param.width = displayWidth
                                // toInt truncates, so a height of 607.9 becomes 607.
                                param.height = realHeight.toInt()
                                imageView.layoutParams = param
                                imageView.setImageBitmap(it)
                                // FIT_XY stretches to the params, but because the height keeps the
                                // bitmap's ratio, the aspect is preserved up to rounding.
                                imageView.scaleType = ImageView.ScaleType.FIT_XY
                            }
                        }
                    }
                }

                override fun onLoadingCancelled(imageUri: String, view: View?) {
                }
            }
        )
    }

    /**
     * 计算16:9比例的视频高度
     */
    fun calculateVideoHeight16_9(width: Int): Int {
        // Integer division truncates, so a width of 1080 gives 9720 / 16 = 607, and widths below 2
        // give 0.
        return (width * 9) / 16
    }

    /**
     * 判断是否是视频URL
     */
    fun isVideoUrl(url: String?): Boolean {
        // The match is case-insensitive, and null or empty input gives false.
        // displayImageInContainer does not consult this check.
        return !url.isNullOrEmpty() && url.endsWith(".mp4", ignoreCase = true)
    }

    /**
     * 判断是否是GIF URL
     */
    fun isGifUrl(url: String?): Boolean {
        // The match is case-insensitive, and null or empty input gives false before endsWith is
        // reached.
        return !url.isNullOrEmpty() && url.endsWith(".gif", ignoreCase = true)
    }

    /**
     * 便捷方法：只展示图片（不处理视频）
     */
    fun displayImageInImageView(
        imageView: ImageView?,
        imageUrl: String?,
        context: Context,
        clickListener: View.OnClickListener? = null,
        realWidth: Int? = null
    ) {
        // Unlike the container path, nothing is cleared here, so the view keeps its current bitmap
        // until a load completes.
        if (imageView == null || imageUrl.isNullOrEmpty()) return
        
        imageView.setOnClickListener(clickListener)
        val displayWidth = realWidth ?: SlateApplication.width
        
        ImageLoader.getInstance().loadImage(
            imageUrl,
            DeviceInfo.createDisplayOptions(),
            object : ImageLoadingListener {
                override fun onLoadingStarted(imageUri: String, view: View?) {}
                override fun onLoadingFailed(imageUri: String, view: View?, failReason: FailReason) {}
                override fun onLoadingComplete(imageUri: String, view: View?, imageBmp: Bitmap?) {
                    imageBmp?.let {
                        if (it.width > 0 && it.height > 0) {
                            val w = it.width
                            val h = it.height
                            val scale = (h * 1.0f) / (w * 1.0f)
                            val realHeight = displayWidth * scale
                            
                            // The ImageView must already carry layout params, for example from
                            // being inside a parent, or the bitmap is silently dropped.
                            val param = imageView.layoutParams
                            if (param != null) {
                                param.width = displayWidth
                                param.height = realHeight.toInt()
                                imageView.layoutParams = param
                                imageView.setImageBitmap(it)
                                imageView.scaleType = ImageView.ScaleType.FIT_XY
                            }
                        }
                    }
                }
                override fun onLoadingCancelled(imageUri: String, view: View?) {}
            }
        )
    }
}
