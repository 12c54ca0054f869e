/*
 * Records, for the whole process, which logged-in users got articles back from the book request.
 * loadArticleTags fetches the current user's book data, and a successful non-empty reply marks
 * that uid in articleUidMap and notifies the handler. containsUid reads the same map.
 */
package cn.com.obrafen.businessweek

import android.content.Context
import android.os.Handler
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.model.BookEntry
import cn.com.obrafen.request.DataRequester
import cn.com.drararel.model.Entry
import cn.com.drararel.util.ListUtils
import cn.com.drararel.util.UserUtils

/**
 * 缓存书单接口返回了文章的用户uid
 */
object BookArticleCache {

    /**
     * Keyed by uid; only the key's presence matters, since the value is always 1.
     */
    val articleUidMap: MutableMap<String, Int> = LinkedHashMap()

    fun containsUid(key: String): Boolean {
        return articleUidMap.containsKey(key)
    }

    fun loadArticleTags(context: Context, uiHandler: Handler?) {
        val userInfo = UserUtils.getLoginUser(context) ?: return
        DataRequester.getInstance(context).fetchBook(context, "", "20", userInfo.uid, userInfo.token, object : DataCallback {
                    override fun setData(entry: Entry?) {
                        if (entry is BookEntry) {
                            val error = entry.bookRealEntry?.error
                            // The reply must be non-null, with error.no 0 and at least one article
                            // tag.
                            if (entry.bookRealEntry != null && error != null && error.no == 0 && ListUtils.isNotEmpty(entry.bookRealEntry.articletag)) {
                                if (ListUtils.isNotEmpty(entry.bookRealEntry.articletag[0].article)) {
                                    articleUidMap[userInfo.uid] = 1
                                    // The uid is stored before the message is sent, so a handler
                                    // calling containsUid already sees it.
                                    uiHandler?.sendEmptyMessage(11)
                                }
                            }
                        }
                    }
                })
    }
}
