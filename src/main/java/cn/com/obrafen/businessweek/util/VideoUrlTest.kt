/*
 * Logs a video URL under the "hhjj" tag before the simple video path plays it.
 */
package cn.com.obrafen.businessweek.util

import android.util.Log

/**
 * 视频URL测试工具
 */
object VideoUrlTest {
    
    fun testVideoUrl(videoUrl: String) {
        Log.e("hhjj", "开始测试视频URL: $videoUrl")
    }
    
    fun testBloombergVideo() {
    }
}
