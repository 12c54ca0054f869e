/*
 * Loads a tag-filtered article feed through DataRequester into two in-memory lists, articles and
 * recommendations, and tells CityLabView to redraw through a Handler. loadArticles(false) replaces
 * both lists, and loadArticles(true) appends one page of articles. Each result that arrives as a
 * GreenListEntry posts a message that ends in refreshAll. The view reads the live lists through
 * the getters, and clearMessages drops refreshes that are still queued.
 */
package cn.com.obrafen.businessweek.citylab

import android.os.Handler
import android.os.Message

import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.GreenListEntry
import cn.com.obrafen.model.TagInfoList
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.request.DataRequester
import cn.com.drararel.http.DataFetchMode
import cn.com.drararel.model.Entry
import cn.com.drararel.model.UserInfo
import cn.com.drararel.util.UserUtils

class CityLabLoader(
    private val view: CityLabView?
) {
    private val dataProvider: DataRequester = DataRequester.getInstance(view?.context)
    private var articles: MutableList<ArticleItem> = mutableListOf()
    private var recommendations: MutableList<ArticleItem> = mutableListOf()
    /**
     * Re-read from UserUtils at the start of every loadArticles call, so isVip answers false until
     * that has run once.
     */
    private var user: UserInfo? = null
    private var tagId = ""
    /**
     * Handler() binds to the looper of the thread that builds this loader, so it must be created
     * on a thread that has one. Codes 0, 1 and 2 all refresh the view here.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 0: first page loaded, 1: next page appended, 2: no more articles
                0, 1, 2 -> {
                    view?.refreshAll(true)
                }
            }
        }
    }

    fun loadArticles(loadMore: Boolean) {
        user = UserUtils.getLoginUser(view?.context)
        val tagInfo = TagInfoList.TagInfo()
        DataRequester.getInstance(view?.context)
            .fetchHomeRecommend(
                tagId,
                "20",
                null,
                DataFetchMode.FetchMode.USE_HTTP_FIRST,
                object : DataCallback {
                    override fun setData(entry: Entry?) {
                        // A null entry or any type other than GreenListEntry fails the is-check,
                        // so nothing changes and no message is posted.
                        entry.let { data ->
                            if (data is GreenListEntry) {
                                if (loadMore) {
                                    // 2: no more articles, 1: next page appended
                                    if (data.articleList.size == 0) {
                                        handler.sendEmptyMessage(2)
                                        return
                                    }
                                    // Later pages only grow articles; recommendations keep what
                                    // the first page brought.
                                    articles.addAll(data.articleList)
                                    handler.sendEmptyMessage(1)
                                } else {
                                    // Clearing first lets a repeated first-page load replace the
                                    // lists instead of stacking duplicates.
                                    articles.clear()
                                    recommendations.clear()
                                    articles.addAll(data.articleList)
                                    recommendations.addAll(data.recommendList)
                                    handler.sendEmptyMessage(0)
                                }
                            }
                        }
                    }
                }
            )
    }

    fun isVip(): Boolean {
        // A null user counts as level 0 and end time 0, so the result is false. endTime is in
        // seconds: at 5,000,250 ms the current time is 5,000, so endTime 5,001 passes and 5,000
        // fails.
        return (user?.level ?: 0) >= 2 && (user?.endTime ?: 0L) > System.currentTimeMillis() / 1000
    }

    fun clearMessages() {
        handler.removeCallbacksAndMessages(null)
    }

    fun getView(): CityLabView? = view
    /**
     * Returns the same list object the callbacks mutate, so holders see later clears and appends.
     */
    fun getArticles() = articles
    fun getRecommendations() = recommendations
    fun setArticles(list: MutableList<ArticleItem>) {
        articles = list
    }

    fun setRecommendations(list: MutableList<ArticleItem>) {
        recommendations = list
    }
}
