/*
 * Prints the results of ArticleMediaHelper's suffix checks for mixed-case, non-matching and null
 * inputs, then prints four showMedia input cases with the media each should produce. Nothing is
 * asserted; the output has to be read by eye.
 */
package cn.com.obrafen.businessweek.media

/**
 * 媒体URL测试类
 */
class MediaUrlTest {

    /**
     * 测试视频URL格式判断
     */
    fun testFormatDetection() {
        println("\n=== 格式判断测试 ===")

        // 测试视频格式判断
        println("isVideoUrl('video.mp4'): ${ArticleMediaHelper.isVideoUrl("video.mp4")}")
        // The checks ignore case, so the uppercase suffix prints true.
        println("isVideoUrl('VIDEO.MP4'): ${ArticleMediaHelper.isVideoUrl("VIDEO.MP4")}")
        println("isVideoUrl('image.jpg'): ${ArticleMediaHelper.isVideoUrl("image.jpg")}")
        // A null URL prints false rather than throwing.
        println("isVideoUrl(null): ${ArticleMediaHelper.isVideoUrl(null)}")

        // 测试GIF格式判断
        println("isGifUrl('animation.gif'): ${ArticleMediaHelper.isGifUrl("animation.gif")}")
        println("isGifUrl('ANIMATION.GIF'): ${ArticleMediaHelper.isGifUrl("ANIMATION.GIF")}")
        println("isGifUrl('image.jpg'): ${ArticleMediaHelper.isGifUrl("image.jpg")}")
        println("isGifUrl(null): ${ArticleMediaHelper.isGifUrl(null)}")
    }

    /**
     * 测试不同的显示场景
     */
    fun testDisplayScenarios() {
        println("测试1 - 图片URL: https://example.com/image.jpg, 视频链接: https://example.com/video.mp4")
        println("结果: 应该显示16:9比例视频并自动播放 (videoLink不为空)")
        println("测试2 - 图片URL: https://example.com/animation.gif, 视频链接: null")
        println("结果: 应该显示GIF (videoLink为空，imageUrl是GIF)")
        // An empty videoLink counts as no video because showMedia tests it with isNullOrEmpty.
        println("测试3 - 图片URL: https://example.com/photo.jpg, 视频链接: ")
        println("结果: 应该显示普通图片 (videoLink为空，imageUrl是普通图片)")
        // With no videoLink, an .mp4 imageUrl is not a GIF, so showMedia falls through to the
        // static image branch.
        println("测试4 - 图片URL: https://example.com/file.mp4, 视频链接: null")
        println("结果: 应该显示普通图片 (videoLink为空，即使imageUrl是.mp4)")
    }
}
