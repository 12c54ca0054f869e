/*
 * Backs the green tab. initData fetches the green list and stores the articles, the
 * recommendations and the green and PDF blocks. fetchGreenOrderedState reads the user's orders and
 * sets the shared GreenOrderedState flag. Both network callbacks report to mUIHandler by message
 * code: 0 hands the stored blocks to the view and ends its refresh, and 2 asks the view to update
 * its logo. State is always written before the message is posted, so the view reads fresh values.
 * onDestroy drops pending messages.
 */
package cn.com.obrafen.businessweek.green

import android.os.Handler
import android.os.Message

import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.GreenListEntry
import cn.com.obrafen.model.ShangchengIndex
import cn.com.obrafen.model.TagInfoList
import cn.com.obrafen.pay.manager.PayManager
import cn.com.drararel.SlateApplication
import cn.com.drararel.http.DataFetchMode
import cn.com.drararel.listener.ResponseCallback
import cn.com.drararel.model.Entry
import cn.com.drararel.model.UserInfo
import cn.com.drararel.util.UserUtils

import org.json.JSONException
import org.json.JSONObject

class GreenTapPresenter(val greenView: GreenView?) {
    private var operateController: DataRequester? = DataRequester.getInstance(greenView?.context)
    private var user: UserInfo? = null
    var articleList: MutableList<ArticleItem> = mutableListOf()
    var recommendList: MutableList<ArticleItem> = mutableListOf()
    private val top = ""
    /**
     * Set only by a first-page load. It reaches the view when message 0 is handled.
     */
    var greenData: GreenListEntry.GreenData? = null
    var pdfData: GreenListEntry.PDFData? = null
    fun initData(isLoadMore: Boolean) {
        user = UserUtils.getLoginUser(greenView?.context)
        TagInfoList.TagInfo()
        DataRequester.getInstance(greenView?.context).fetchGreenList(top, "20", null,
                DataFetchMode.FetchMode.USE_HTTP_FIRST, object : DataCallback {
            override fun setData(entry: Entry?) {
                if (null != entry && entry is GreenListEntry) {
                    if (isLoadMore) {
                        // While loading more, an empty page posts 2 so the view updates its logo.
                        // A non-empty page is appended and posts 1, which mUIHandler has no branch
                        // for.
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
                        recommendList.clear()
                        recommendList.addAll(entry.recommendList)
                        greenData = entry.greenData
                        pdfData = entry.pDFData
                        mUIHandler.sendEmptyMessage(0)
                    }
                }
            }
        })
    }

    private val mUIHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    // The view's fields are assigned before onRefreshComplete, so the refresh uses
                    // the new blocks.
                    greenView?.greenData = greenData
                    greenView?.pdfData = pdfData
                    greenView?.onRefreshComplete(true)
                }
                2 -> greenView?.updateLogoVisibility()
            }
        }
    }

    fun onDestroy() {
        mUIHandler.removeCallbacksAndMessages(null)
    }

    // Ordered when any unexpired order's goods id contains "sub_green"
    fun fetchGreenOrderedState() {
        val uid = UserUtils.getUid(SlateApplication.appContext)
        // An empty uid or "0" means nobody is signed in. The flag is cleared and the view is still
        // told to update, without any order request.
        if (uid.isEmpty() || uid == "0") {
            GreenOrderedState.greenOrderedState = false
            mUIHandler.sendEmptyMessage(2)
        } else {
            val data = mutableListOf<ShangchengIndex.ShangchengIndexItem>()
            val payHttpsOperate = PayManager.getInstance(SlateApplication.appContext)
            PayManager.getUserOrders(SlateApplication.appContext, object : ResponseCallback {
                override fun onResult(isSuccess: Boolean, result: String?, fromNet: Boolean) {
                    if (isSuccess) {
                        try {
                            // The flag is reset first, so a response with no matching order leaves
                            // it false. If a JSONException is thrown later in this block, the flag
                            // also stays false.
                            GreenOrderedState.greenOrderedState = false
                            val array = JSONObject(result).optJSONArray("order")
                            // A missing or empty "order" array leaves data empty, so the loop
                            // below does nothing and the flag stays false.
                            if (null != array && array.length() > 0) {
                                data.clear()
                                for (i in 0 until array.length()) {
                                    data.add(payHttpsOperate.parseShangchengIndexItem(array.optJSONObject(i)))
                                }
                            }
                            for (i in 0 until data.size) {
                                val itemData = data[i]
                                val goodId = itemData.goodId
                                val endTime = itemData.endTime
                                // End times are in seconds. For example, an order whose goodId
                                // contains "sub_green" with endTime equal to now plus 86400 sets
                                // the flag and stops the loop, while one that ended a day ago is
                                // skipped.
                                if (goodId.contains("sub_green") && endTime > System.currentTimeMillis() / 1000) {
                                    GreenOrderedState.greenOrderedState = true
                                    break
                                }
                            }
                            // Posted after every successfully parsed response, whether or not an
                            // order matched. A failed request posts nothing and leaves the flag
                            // unchanged.
                            mUIHandler.sendEmptyMessage(2)
                        } catch (e: JSONException) {
                        }
                    }
                }
            })
        }
    }

}
