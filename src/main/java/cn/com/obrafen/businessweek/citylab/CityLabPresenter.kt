package cn.com.obrafen.businessweek.citylab

import android.os.Handler
import android.os.Message

import cn.com.obrafen.api.OperateController
import cn.com.obrafen.listener.FetchEntryListener
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.GreenListEntry
import cn.com.obrafen.model.TagInfoList
import cn.com.drararel.api.SlateBaseOperate
import cn.com.drararel.model.Entry
import cn.com.drararel.model.User
import cn.com.drararel.unit.SlateDataHelper

class CityLabPresenter(val cityLabView: CityLabView?) {
    private var operateController: OperateController? = OperateController.getInstance(cityLabView?.context)
    private var user: User? = null
    var articleList: MutableList<ArticleItem> = mutableListOf()
    var recommendList: MutableList<ArticleItem> = mutableListOf()
    private val top = ""
    /**
     * With isLoadMore, the page is appended and message 1 is sent, or message 2 if the page is
     * empty. Otherwise both lists are replaced and message 0 is sent.
     */
    fun initData(isLoadMore: Boolean) {
        user = SlateDataHelper.getUserLoginInfo(cityLabView?.context)
        TagInfoList.TagInfo()
        OperateController.getInstance(cityLabView?.context).getCityLabList(top, "20", null,
                SlateBaseOperate.FetchApiType.USE_HTTP_FIRST, object : FetchEntryListener {
            override fun setData(entry: Entry?) {
                if (null != entry && entry is GreenListEntry) {
                    if (isLoadMore) {
                        if (entry.articleList.size == 0) {
                            mUIHandler.sendEmptyMessage(2)
                        } else {
                            articleList.addAll(entry.articleList)
                            mUIHandler.sendEmptyMessage(1)
                        }
                    } else {
                        articleList.clear()
                        recommendList.clear()
                        articleList.addAll(entry.articleList)
                        recommendList.addAll(entry.recommendList)
                        mUIHandler.sendEmptyMessage(0)
                    }
                }
            }
        })
    }

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so refresh only runs
     * on the UI thread if the presenter is built there.
     */
    private val mUIHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> cityLabView?.refresh(true)
            }
        }
    }

    fun onDestroy() {
        // Drops queued messages so no refresh reaches a view that is already gone.
        mUIHandler.removeCallbacksAndMessages(null)
    }

    fun isVipUser(): Boolean {
        // vip_end_time is in seconds, so it is compared with milliseconds divided by 1000. A
        // missing user or end time counts as 0 and yields false.
        if ((user?.level ?: 0) >= 2 && ((user?.vip_end_time?.toLong() ?: 0L) > System.currentTimeMillis() / 1000)) {
            return true
        }
        return false
    }
}
