/*
 * Holds the route to the video course user agreement page and opens it through LinkRouter with a
 * fixed page title, using the given context.
 */
package cn.com.obrafen.businessweek.tab.share.videocourse

import android.content.Context
import cn.com.obrafen.util.LinkRouter

class VideoCourseAgreement(val context: Context?) {

    private val agreementUrl = "slate://web/https://buy-test.example/html/video_course_agreement.html"

    fun getAgreementUrl(): String {
        return agreementUrl
    }

    fun openAgreement() {
        LinkRouter.openLink(context, agreementUrl, true, "视频课用户协议")
    }
}
