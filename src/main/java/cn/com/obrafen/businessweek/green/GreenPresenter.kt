/*
 * Drives GreenView: loadData fetches the green list into article and recommendation lists plus
 * greenData and pdfData, and checkPurchase sets GreenMemberState from the user's orders. Both
 * report through a Handler on the constructing thread. Message 0 pushes greenData and pdfData to
 * the view and ends the refresh, and message 2 asks the view to update its logo. Results from the
 * network callbacks reach the view only after the handler runs, and clearMessages discards any
 * that are not yet handled.
 */
package cn.com.obrafen.businessweek.green

import android.os.Handler
import android.os.Message

import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.GreenListEntry
import cn.com.obrafen.model.ShangchengIndex
import cn.com.obrafen.model.TagInfoList
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.pay.manager.PayManager
import cn.com.obrafen.request.DataRequester
import cn.com.drararel.SlateApplication
import cn.com.drararel.listener.ResponseCallback
import cn.com.drararel.http.DataFetchMode
import cn.com.drararel.model.Entry
import cn.com.drararel.model.UserInfo
import cn.com.drararel.util.UserUtils

import org.json.JSONException
import org.json.JSONObject

class GreenPresenter(
    private val view: GreenView?
) {
    private val dataProvider: DataRequester = DataRequester.getInstance(view?.context)
    private var articles: MutableList<ArticleItem> = mutableListOf()
    private var recommendations: MutableList<ArticleItem> = mutableListOf()
    private var user: UserInfo? = null
    /**
     * Replaced only by first-page loads and copied into the view only when message 0 is handled.
     */
    private var greenData: GreenListEntry.GreenData? = null
    private var pdfData: GreenListEntry.PDFData? = null
    private var tagId = ""
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Message 1, posted after an appended page, matches no branch here, so it changes
            // nothing in the view.
            when (msg.what) {
                // 0: first page loaded
                0 -> {
                    view?.greenData = greenData
                    view?.pdfData = pdfData
                    view?.onRefreshComplete(true)
                }
                // 2: membership state changed or no more articles
                2 -> {
                    view?.updateLogoVisibility()
                }
            }
        }
    }

    fun checkPurchase() {
        val str = UserUtils.getUid(SlateApplication.appContext)
        // A uid that is empty or "0" sets the flag false and posts 2 right away, with no order
        // request.
        if (str.isEmpty() || str == "0") {
            GreenMemberState.setVip(false)
            handler.sendEmptyMessage(2)
            return
        }
        val list = ArrayList<ShangchengIndex.ShangchengIndexItem>()
        var payManager = PayManager.getInstance(SlateApplication.appContext)
        PayManager.getUserOrders(SlateApplication.appContext, object : ResponseCallback {
            override fun onResult(isSuccess: Boolean, data: String?, isFromHttp: Boolean) {
                // A failed request leaves the flag as it was and posts nothing.
                if (isSuccess) {
                    try {
                        // The flag is reset before scanning, so it ends true only if a current
                        // order is found; if parsing throws, it stays false and message 2 is not
                        // sent.
                        GreenMemberState.setVip(false)
                        var optJSONArray = JSONObject(data).optJSONArray("order")
                        // A missing or empty "order" array leaves the list empty, so the scan
                        // below finds nothing.
                        if (optJSONArray != null && optJSONArray.length() > 0) {
                            list.clear()
                            for (i in 0 until optJSONArray.length()) {
                                list.add(payManager.parseShangchengIndexItem(optJSONArray.optJSONObject(i)))
                            }
                        }
                        val size = list.size
                        for (i in 0 until size) {
                            val morningDailySubs = list[i]
                            val id = morningDailySubs.goodId
                            // Only goods whose id starts with "sub_green" count. endTime is in
                            // seconds and must be strictly later: at 5,000,250 ms, 5,001 qualifies
                            // and 5,000 doesn't; the first match ends the loop.
                            if (id.startsWith("sub_green")) {
                                val endTime = morningDailySubs.endTime
                                if (endTime > (System.currentTimeMillis() / 1000)) {
                                    GreenMemberState.setVip(true)
                                    break
                                }
                            }
                        }
                        handler.sendEmptyMessage(2)
                    } catch (e: JSONException) {
                    }
                }
            }
        })
    }

    /**
     * Follows the same steps as loadArticles in CityLabLoader but also keeps greenData and
     * pdfData; a null or non-GreenListEntry result is ignored.
     */
    fun loadData(loadMore: Boolean) {
        user = UserUtils.getLoginUser(view?.context)
        val tagInfo = TagInfoList.TagInfo()
        DataRequester.getInstance(view?.context)
            .fetchGreenList(
                tagId,
                "20",
                null,
                DataFetchMode.FetchMode.USE_HTTP_FIRST,
                object : DataCallback {
                    override fun setData(entry: Entry?) {
                        entry.let { data ->
                            if (data is GreenListEntry) {
                                if (loadMore) {
                                    if (data.articleList.size == 0) {
                                        // An empty next page posts 2, which here leads to
                                        // updateLogoVisibility, not a list refresh.
                                        handler.sendEmptyMessage(2)
                                        return
                                    }
                                    articles.addAll(data.articleList)
                                    handler.sendEmptyMessage(1)
                                } else {
                                    articles.clear()
                                    recommendations.clear()
                                    articles.addAll(data.articleList)
                                    recommendations.clear()
                                    recommendations.addAll(data.recommendList)
                                    // Appended pages keep these from the last first-page load.
                                    greenData = data.greenData
                                    pdfData = data.pDFData
                                    handler.sendEmptyMessage(0)
                                }
                            }
                        }
                    }
                }
            )
    }

    fun clearMessages() {
        handler.removeCallbacksAndMessages(null)
    }

    fun getView(): GreenView? = view
    /**
     * Exposes the same mutable list typed as read-only, so callers see later changes but cannot
     * add through this reference.
     */
    fun getArticles(): List<ArticleItem> = articles
    fun setArticles(d1: MutableList<ArticleItem>) {
        articles = d1
    }

    fun getRecommendations(): List<ArticleItem> = recommendations
    fun setRecommendations(e1: MutableList<ArticleItem>) {
        recommendations = e1
    }

    fun getGreenData(): GreenListEntry.GreenData? = greenData
    fun setGreenData(f1: GreenListEntry.GreenData?) {
        greenData = f1
    }

    fun getPdfData(): GreenListEntry.PDFData? = pdfData
    fun setPdfData(g1: GreenListEntry.PDFData?) {
        pdfData = g1
    }
}
