/*
 * Shows how to call ArticleMediaHelper: it loads an image at screen width with a click listener
 * that prints a message, and it labels a URL by file suffix.
 */
package cn.com.obrafen.businessweek.media

import android.content.Context
import android.view.View
import android.widget.ImageView

class MediaDisplayDemo {
    
    /**
     * 演示如何显示一个图片
     */
    fun displayImage(context: Context, imageView: ImageView, imageUrl: String) {
        // No width is passed, so the image is scaled to SlateApplication.screenWidth.
        ArticleMediaHelper.displayImage(imageView, imageUrl, context, ImageClickListener)
    }
    
    /**
     * 演示如何识别不同的媒体类型
     */
    fun identifyMedia(mediaUrl: String) {
        // The check is by suffix only, so "clip.mp4?x=1" prints the plain-image message.
        when {
            ArticleMediaHelper.isVideoUrl(mediaUrl) -> {
                println("这是一个视频文件")
            }
            ArticleMediaHelper.isGifUrl(mediaUrl) -> {
                println("这是一个GIF图片")
            }
            else -> {
                println("这是一个普通图片")
            }
        }
    }
    
    /**
     * 图片点击监听器
     */
    object ImageClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            println("图片被点击了")
        }
    }
}
