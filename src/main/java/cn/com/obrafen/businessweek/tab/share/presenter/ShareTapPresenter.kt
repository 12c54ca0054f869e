package cn.com.obrafen.businessweek.tab.share.presenter

import android.content.Context

import cn.com.obrafen.util.UriParse

class ShareTapPresenter (val context: Context) {
    val buyInfoUrl = "slate://web/https://buy-test.example/html/video_course_agreement.html"

    /**
     * Opens buyInfoUrl as a web page through UriParse, under a fixed title.
     */
    fun goBuyInfo(){
        UriParse.doLinkWeb(context, buyInfoUrl, true, "视频课用户协议")
    }
}
