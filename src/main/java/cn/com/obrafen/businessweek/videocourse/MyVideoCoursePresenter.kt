/*
 * Loads pages of tagged articles, keeps only those that match `source` in `articleItems`, and
 * tells the hosting activity to refresh through a handler. `initData(false)` resets the cursor
 * `top` and replaces the list, while `initData(true)` continues from `top` and appends. Each kept
 * item is also marked in `VideoCourseItemStateManager`. `onDestroy` should be called so that
 * queued refresh messages are dropped. The remaining methods are small helpers for the activity:
 * share, navigation, level check and preview link.
 */
package cn.com.obrafen.businessweek.videocourse

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.share.SharePopup
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.TagArticleList
import cn.com.obrafen.util.VideoCourseItemStateManager
import cn.com.drararel.http.DataFetchMode
import cn.com.drararel.model.Entry
import cn.com.drararel.util.ListUtils
import cn.com.drararel.util.UserUtils

class MyVideoCoursePresenter(val context: Context, val source: String) {
    /**
     * Paging cursor: it is empty for the first page, otherwise it holds the offset of the last
     * item of the previous page.
     */
    private var top = ""
    private var operateController: DataRequester = DataRequester.getInstance(context)
    /**
     * The activity reads this list when `refreshList` runs. It is changed only inside the fetch
     * callback.
     */
    val articleItems: MutableList<ArticleItem> = ArrayList()

    /**
     * Bound to the looper of the thread that creates the presenter. Messages 0 and 1 both refresh
     * with `true`, and 2 (an empty load-more page) refreshes with `false`; if `context` is not a
     * `MyVideoCourseActivity`, nothing happens.
     */
    private val mUIHandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            val activity = context as? MyVideoCourseActivity
            when (msg.what) {
                0 -> activity?.refreshList(true, source)
                1 -> activity?.refreshList(true, source)
                2 -> activity?.refreshList(false, source)
            }
        }
    }

    fun initData(isLoadMore: Boolean) {
        // Clearing `top` makes this request start again from the first page.
        if (!isLoadMore) {
            top = ""
        }
        DataRequester.getInstance(context).fetchTagList(top, "20", null, DataFetchMode.FetchMode.USE_HTTP_FIRST, object : DataCallback {
            override fun setData(entry: Entry?) {
                // A null entry or another `Entry` type is ignored: no message is sent, and both
                // the list and `top` stay as they were.
                if (null != entry && entry is TagArticleList) {
                    if (isLoadMore) {
                        if (entry.articleList.size == 0) {
                            mUIHandler.sendEmptyMessage(2)
                        } else {
                            for (i in 0 until entry.articleList.size) {
                                entry.articleList[i].let {

                                    // The two checks exclude each other: `SERIAL_VIDEO` keeps only
                                    // type-22 items and `MY_VIDEO` keeps only the rest. Any other
                                    // source keeps nothing but still sends message 1.
                                    if ("SERIAL_VIDEO" == source && isPackageVideoCourse(it)) {
                                        articleItems.add(it)
                                        //存储该视频专辑的购买状态
                                        VideoCourseItemStateManager.stashVideoCoursePurchasedState(it.articleId.toString())
                                    }
                                    if ("MY_VIDEO" == source && !isPackageVideoCourse(it)) {
                                        articleItems.add(it)
                                        VideoCourseItemStateManager.stashVideoCoursePurchasedState(it.articleId.toString())
                                    }
                                }
                            }
                            mUIHandler.sendEmptyMessage(1)
                        }
                    } else {
                        // The list is cleared only after the new first page arrives, so the old
                        // items stay in place while the request is pending.
                        articleItems.clear()
                        entry.articleList.let {
                            for (i in 0 until it.size) {
                                entry.articleList[i].apply {
                                    if ("SERIAL_VIDEO" == source && isPackageVideoCourse(this)) {
                                        articleItems.add(this)
                                        //存储该视频专辑的购买状态
                                        VideoCourseItemStateManager.stashVideoCoursePurchasedState(this.articleId.toString())
                                    }
                                    if ("MY_VIDEO" == source && !isPackageVideoCourse(this)) {
                                        articleItems.add(this)
                                        VideoCourseItemStateManager.stashVideoCoursePurchasedState(this.articleId.toString())
                                    }
                                }
                            }
                        }
                        mUIHandler.sendEmptyMessage(0)

                    }
                    // The next page continues after the last fetched item. If the page was empty, top
                    // keeps its old value.
                    if (entry.articleList.size > 0) {
                        top = entry.articleList[entry.articleList.size - 1].offset
                    }
                }
            }
        })

    }

    /**
     * Returns true only when `property.type` is 22.
     */
    fun isPackageVideoCourse(articleItem: ArticleItem): Boolean {
        val level = articleItem.property.type
        return level == 22
    }

    /**
     * Depends only on the user's level check with 5 and looks at no article.
     */
    fun getLevelByType(): Boolean {
        return UserUtils.hasReadLevel(context, 5)
    }

    fun onDestroy() {
        // Passing null removes every pending message, so no refresh reaches an activity that is
        // already gone.
        mUIHandler.removeCallbacksAndMessages(null)
    }

    fun showShare(item: ArticleItem) {
        // The popup is only constructed here; the presenter keeps no reference to it.
        SharePopup(context, item)
    }

    /**
     * Opens `TopicVideoCourseActivity` with the item's `moreTagName` and `moreTag` as the extras
     * `tagName` and `tag`.
     */
    fun gotoTopicPurchaseVideos(articleItem: ArticleItem) {
        val intent = Intent(context, TopicVideoCourseActivity::class.java)
        intent.putExtra("tagName", articleItem.moreTagName)
        intent.putExtra("tag", articleItem.moreTag)
        context?.startActivity(intent)
    }

    /**
     * Returns the first picture's `prevideolink`, or an empty string when `picList` is empty.
     */
    fun getPrevideolink(item: ArticleItem): String {
        return if (ListUtils.isNotEmpty(item.picList)) {
            item.picList[0].prevideolink
        } else {
            ""
        }
    }

}
