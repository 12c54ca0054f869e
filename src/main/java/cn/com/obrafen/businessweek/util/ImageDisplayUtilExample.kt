/*
 * Shows two ways to use ImageDisplayUtil: loading a URL into an existing ImageView with a click
 * handler that prints a message, and classifying a URL by its suffix.
 */
package cn.com.obrafen.businessweek.util

import android.content.Context
import android.view.View
import android.widget.ImageView

/**
 * 图片展示工具使用示例
 */
class ImageDisplayUtilExample {

    /**
     * 示例2：在ImageView中展示
     */
    fun example2_DisplayInImageView(context: Context, imageView: ImageView, imageUrl: String) {
        ImageDisplayUtil.displayImageInImageView(
            imageView = imageView,
            imageUrl = imageUrl,
            context = context,
            clickListener = View.OnClickListener {
                println("图片被点击了")
            }
        )
    }

    /**
     * 示例3：检查媒体格式
     */
    fun example3_CheckMediaFormat(mediaUrl: String) {
        // No URL can end in both .mp4 and .gif, so the branch order does not matter, and an empty
        // string falls through to the normal image message.
        when {
            ImageDisplayUtil.isVideoUrl(mediaUrl) -> {
                println("这是一个视频文件")
            }
            ImageDisplayUtil.isGifUrl(mediaUrl) -> {
                println("这是一个GIF图片")
            }
            else -> {
                println("这是一个普通图片")
            }
        }
    }
}
