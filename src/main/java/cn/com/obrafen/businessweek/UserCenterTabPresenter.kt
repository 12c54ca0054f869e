/*
 * Keeps an in-memory record of which logged-in users have books. loadMyBookListData requests the
 * user's book list, and when the response is usable it stores a marker under the user's uid and
 * signals the optional UI handler. isContainBooksCache then answers from that map without making a
 * network call.
 */
package cn.com.obrafen.businessweek

import android.content.Context
import android.os.Handler

import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.model.BookEntry
import cn.com.drararel.model.Entry
import cn.com.drararel.util.ListUtils
import cn.com.drararel.util.UserUtils

object UserCenterTabPresenter {
    /**
     * Keyed by uid. isContainBooksCache only checks whether the key is present, so the stored
     * value 1 is just a marker.
     */
    val myBooksCache = mutableMapOf<String, Int>()
    fun isContainBooksCache(key: String): Boolean = myBooksCache.containsKey(key)
    fun loadMyBookListData(context: Context, uiHandler: Handler?) {
        val user = UserUtils.getLoginUser(context)
        // With no logged-in user no request is made, and the cache is left as it was.
        if (null != user) {
            DataRequester.getInstance(context).fetchBook(context, "", "20", user.uid, user.token,
                    object : DataCallback {
                        override fun setData(entry: Entry?) {
                            if (null != entry && entry is BookEntry) {
                                // Only an error number of 0 with a non-empty article list in the
                                // first tag counts. Any other response leaves the cache unchanged
                                // and sends no message.
                                if (null != entry.bookRealEntry && entry.bookRealEntry.error.no == 0) {
                                    if (ListUtils.isNotEmpty(entry.bookRealEntry.articletag)) {
                                        if (ListUtils.isNotEmpty(entry.bookRealEntry.articletag[0].article)) {
                                            myBooksCache[user.uid] = 1
                                            uiHandler?.sendEmptyMessage(11)
                                        }
                                    }
                                }
                            }
                        }
                    })
        }
    }
}
