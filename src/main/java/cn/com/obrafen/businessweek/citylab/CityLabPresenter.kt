/*
 * Loads the home-recommend feed for the city lab screen and keeps it in two lists that the view
 * reads. initData runs the request, and its callback either replaces or extends articleList and
 * recommendList before posting a code to mUIHandler, which asks the view to refresh. The lists are
 * changed before the message is posted, so a refresh triggered by it sees the new items. onDestroy
 * drops pending messages, so no refresh runs after the screen is gone.
 */
package cn.com.obrafen.businessweek.citylab

import android.os.Handler
import android.os.Message

import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.GreenListEntry
import cn.com.obrafen.model.TagInfoList
import cn.com.drararel.http.DataFetchMode
import cn.com.drararel.model.Entry
import cn.com.drararel.model.UserInfo
import cn.com.drararel.util.UserUtils

class CityLabPresenter(val cityLabView: CityLabView?) {
    private var operateController: DataRequester? = DataRequester.getInstance(cityLabView?.context)
    private var user: UserInfo? = null
    var articleList: MutableList<ArticleItem> = mutableListOf()
    var recommendList: MutableList<ArticleItem> = mutableListOf()
    private val top = ""
    fun initData(isLoadMore: Boolean) {
        user = UserUtils.getLoginUser(cityLabView?.context)
        TagInfoList.TagInfo()
        DataRequester.getInstance(cityLabView?.context).fetchHomeRecommend(top, "20", null,
                DataFetchMode.FetchMode.USE_HTTP_FIRST, object : DataCallback {
            override fun setData(entry: Entry?) {
                if (null != entry && entry is GreenListEntry) {
                    if (isLoadMore) {
                        // While loading more, an empty page posts 2 and leaves the list as it is.
                        // Otherwise the articles are appended and 1 is posted, while recommendList
                        // is not touched.
                        if (entry.articleList.size == 0) {
                            mUIHandler.sendEmptyMessage(2)
                        } else {
                            articleList.addAll(entry.articleList)
                            mUIHandler.sendEmptyMessage(1)
                        }
                    } else {
                        // Both lists are emptied before a first-page load so that a reload does
                        // not duplicate items.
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
     * Built with the Looper of the thread that creates the presenter, so refreshAll runs on that
     * thread even if the request callback arrives on another one.
     */
    private val mUIHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 0: first page loaded, 1: next page appended, 2: no more articles
                0, 1, 2 -> cityLabView?.refreshAll(true)
            }
        }
    }

    fun onDestroy() {
        mUIHandler.removeCallbacksAndMessages(null)
    }

    fun isVipUser(): Boolean {
        // End time is compared in seconds. For example, level 2 with endTime equal to now plus
        // 3600 gives true. A null user falls back to level 0 and end time 0 and gives false. Uses
        // the user read by the most recent initData.
        if ((user?.level ?: 0) >= 2 && ((user?.endTime?.toLong() ?: 0L) > System.currentTimeMillis() / 1000)) {
            return true
        }
        return false
    }
}
