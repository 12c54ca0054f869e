/*
 * Opens a fixed in-app web page through LinkRouter with the held context, a true flag and a page
 * title.
 */
package cn.com.obrafen.businessweek.tab.share.presenter

import android.content.Context

import cn.com.obrafen.util.LinkRouter

class ShareTapPresenter (val context: Context) {
    val buyInfoUrl = "slate://web/https://buy-test.example/html/video_course_agreement.html"

    fun goBuyInfo(){
        LinkRouter.openLink(context, buyInfoUrl, true, "视频课用户协议")
    }
}
