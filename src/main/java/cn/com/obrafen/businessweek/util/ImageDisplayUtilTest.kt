/*
 * Prints the expected outcome of each display case beside its inputs, then prints the real results
 * of the suffix checks.
 */
package cn.com.obrafen.businessweek.util

/**
 * 图片展示工具测试类
 * 用于验证不同情况下的图片/视频展示逻辑
 */
class ImageDisplayUtilTest {

    /**
     * 测试不同情况下的显示逻辑
     */
    fun testVideoLinkLogic() {
        // 测试1：有视频链接，图片URL不是GIF - 应该显示视频
        println("测试1 - 图片URL: https://example.com/image.jpg, 视频链接: https://example.com/video.mp4")
        // These lines only print expectations, and displayImageInContainer is never called here.
        println("结果: 应该显示16:9比例视频并自动播放 (videoLink不为空)")
        
        // 测试2：没有视频链接，图片URL是GIF - 应该显示GIF
        println("测试2 - 图片URL: https://example.com/animation.gif, 视频链接: null")
        println("结果: 应该显示GIF (videoLink为空，imageUrl是GIF)")
        
        // 测试3：没有视频链接，图片URL是普通图片 - 应该显示普通图片
        println("测试3 - 图片URL: https://example.com/photo.jpg, 视频链接: ")
        // An empty videoLink counts as absent because the display code checks it with
        // isNullOrEmpty.
        println("结果: 应该显示普通图片 (videoLink为空，imageUrl是普通图片)")
        
        // 测试4：没有视频链接，图片URL是视频链接 - 应该显示普通图片（因为videoLink为空）
        println("测试4 - 图片URL: https://example.com/file.mp4, 视频链接: null")
        // This matches the display code, which ignores isVideoUrl, so a .mp4 image URL goes
        // through ImageLoader.
        println("结果: 应该显示普通图片 (videoLink为空，即使imageUrl是.mp4)")
    }
    
    /**
     * 测试格式判断方法
     */
    fun testFormatDetection() {
        println("\n=== 格式判断测试 ===")
        println("isVideoUrl('video.mp4'): ${ImageDisplayUtil.isVideoUrl("video.mp4")}")
        // This prints true because the suffix match ignores case.
        println("isVideoUrl('VIDEO.MP4'): ${ImageDisplayUtil.isVideoUrl("VIDEO.MP4")}")
        println("isVideoUrl('image.jpg'): ${ImageDisplayUtil.isVideoUrl("image.jpg")}")
        // This prints false because the null check short-circuits before endsWith.
        println("isVideoUrl(null): ${ImageDisplayUtil.isVideoUrl(null)}")
        
        println("isGifUrl('animation.gif'): ${ImageDisplayUtil.isGifUrl("animation.gif")}")
        println("isGifUrl('ANIMATION.GIF'): ${ImageDisplayUtil.isGifUrl("ANIMATION.GIF")}")
        println("isGifUrl('image.jpg'): ${ImageDisplayUtil.isGifUrl("image.jpg")}")
        println("isGifUrl(null): ${ImageDisplayUtil.isGifUrl(null)}")
    }
}
