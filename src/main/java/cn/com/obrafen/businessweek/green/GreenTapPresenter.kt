package cn.com.obrafen.businessweek.green

import android.os.Handler
import android.os.Message

import cn.com.obrafen.CommonApplication
import cn.com.obrafen.api.OperateController
import cn.com.obrafen.listener.FetchEntryListener
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.GreenListEntry
import cn.com.obrafen.model.ShangchengIndex
import cn.com.obrafen.model.TagInfoList
import cn.com.obrafen.pay.newlogic.PayHttpsOperate
import cn.com.drararel.api.SlateBaseOperate
import cn.com.drararel.listener.FetchDataListener
import cn.com.drararel.model.Entry
import cn.com.drararel.model.User
import cn.com.drararel.unit.SlateDataHelper

import org.json.JSONException
import org.json.JSONObject

class GreenTapPresenter(val greenView: GreenView?) {
    private var operateController: OperateController? = OperateController.getInstance(greenView?.context)
    private var user: User? = null
    var articleList: MutableList<ArticleItem> = mutableListOf()
    var recommendList: MutableList<ArticleItem> = mutableListOf()
    private val top = ""
    var greenData: GreenListEntry.GreenData? = null
    var pdfData: GreenListEntry.PDFData? = null
    /**
     * Same paging rules as the city list. A full load also keeps greenData and pdfData for the
     * handler.
     */
    fun initData(isLoadMore: Boolean) {
        user = SlateDataHelper.getUserLoginInfo(greenView?.context)
        TagInfoList.TagInfo()
        OperateController.getInstance(greenView?.context).getGreenList(top, "20", null,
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
                        recommendList.clear()
                        recommendList.addAll(entry.recommendList)
                        // Set before message 0 is posted, so the handler hands the view these
                        // values and not stale ones.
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
                    greenView?.setGreenData(greenData)
                    greenView?.setPdfData(pdfData)
                    greenView?.refresh(true)
                }
                // Message 2 comes from an empty load-more page and from every completed
                // ordered-state check, so the header logo redraws after either.
                2 -> greenView?.refreshHeaderLogo()
            }
        }
    }

    fun onDestroy() {
        mUIHandler.removeCallbacksAndMessages(null)
    }

    // Ordered when any unexpired order's goods id contains "sub_green"
    fun fetchGreenOrderedState() {
        val uid = SlateDataHelper.getUid(CommonApplication.mContext)
        // When no one is logged in, the state is cleared without a request and the logo still
        // redraws.
        if (uid.isEmpty()) {
            GreenOrderedState.greenOrderedState = false
            mUIHandler.sendEmptyMessage(2)
        } else {
            val data = mutableListOf<ShangchengIndex.ShangchengIndexItem>()
            val payHttpsOperate = PayHttpsOperate.getInstance(CommonApplication.mContext)
            PayHttpsOperate.getMyBooks(CommonApplication.mContext, object : FetchDataListener {
                override fun fetchData(isSuccess: Boolean, result: String?, fromNet: Boolean) {
                    // A failed request changes nothing and posts no message.
                    if (isSuccess) {
                        try {
                            // Reset before parsing, so a response with no current green order
                            // leaves it false. A JSON error after this point keeps it false and
                            // skips message 2.
                            GreenOrderedState.greenOrderedState = false
                            val array = JSONObject(result).optJSONArray("order")
                            // A missing or empty "order" array leaves data empty, so the loop
                            // below finds nothing.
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
                                // endTime is in seconds. The first unexpired order whose id
                                // contains "sub_green" sets the state, and the rest are skipped.
                                if (goodId.contains("sub_green") && endTime > System.currentTimeMillis() / 1000) {
                                    GreenOrderedState.greenOrderedState = true
                                    break
                                }
                            }
                            mUIHandler.sendEmptyMessage(2)
                        } catch (e: JSONException) {
                        }
                    }
                }
            })
        }
    }

}
