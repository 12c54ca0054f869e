package cn.com.obrafen.businessweek.media

import android.util.Log

/**
 * 视频URL专用日志记录器
 * 提供专门用于记录视频URL的日志功能
 */
object VideoUrlLogger {

    /**
     * 记录视频URL信息
     * @param videoUrl 视频URL
     */
    fun logVideoUrl(videoUrl: String) {
        // Logged at error level under the same tag as the helper.
        Log.e("hhjj", "开始测试视频URL: $videoUrl")
    }

    fun setup() {

    }
}
