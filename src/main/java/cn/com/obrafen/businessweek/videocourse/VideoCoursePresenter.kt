/*
 * Loads pages of tag articles for one list and turns taps into navigation. loadData fetches from
 * DataRequester at the stored offset and keeps only the items that fit the source: "SERIAL_VIDEO"
 * keeps course articles and "MY_VIDEO" keeps the rest. Kept items are marked read, and a result
 * code is posted to the handler. The handler forwards each code to
 * MyVideoCourseActivity.refreshList when the context is that activity. offset and articleItems
 * carry state from one loadData call to the next.
 */
package cn.com.obrafen.businessweek.videocourse

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.TagArticleList
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.share.SharePopup
import cn.com.obrafen.util.ArticleReadCache
import cn.com.drararel.http.DataFetchMode
import cn.com.drararel.model.Entry
import cn.com.drararel.util.ListUtils
import cn.com.drararel.util.UserUtils

/**
 * 视频课 显示数据 、 处理跳转
 */

class VideoCoursePresenter(val context: Context, val source: String) {
    private var offset: String = ""
    /**
     * 每次获得的数据放在articleItems
     */
    private val articleItems = mutableListOf<ArticleItem>()
    private val dataRequester = DataRequester.getInstance(context)

    /**
     * Returns the live list, not a copy, so callers see every later change that loadData makes.
     */
    fun getArticleItems(): List<ArticleItem> {
        return articleItems
    }

    /**
     * 检查权限
     */
    fun checkPermission(): Boolean {
       return  UserUtils.hasReadLevel(context, 5)
    }

    /**
     * 从article的picList中读取视频链接地址
     */
    fun getVideoUrl(item: ArticleItem): String {
        // Returns an empty string when picList has no entries; otherwise it returns the first
        // picture's prevideolink.
        var url = ""
        if (ListUtils.isNotEmpty(item.picList)) {
            url = item.picList[0].prevideolink
        }
        return url
    }

    /**
     * 相关专题点击跳转
     */
    fun openTopicVideoCourse(articleItem: ArticleItem){
        // TopicVideoCourseActivity.onCreate reads these extras back under the same keys.
        var intent = Intent(context, TopicVideoCourseActivity::class.java)
        intent.putExtra("tagName" , articleItem.moreTagName)
        intent.putExtra("tag" , articleItem.moreTag)
        context.startActivity(intent)
    }

    /**
     * 加载 服务端数据
     */
    fun loadData(isAddDataToBottom: Boolean) {
        // A refresh sends an empty offset, while an append sends the offset saved from the last
        // item of the previous page.
        if (!isAddDataToBottom) {
            offset = ""
        }

        DataRequester.getInstance(context).fetchTagList(offset, "20", null, DataFetchMode.FetchMode.USE_HTTP_FIRST, object : DataCallback {

            override fun setData(data: Entry?) {

                // A response that is not a TagArticleList changes nothing and sends no message.
                if (data is TagArticleList) {

                    /**
                     * 上拉：每次获得的数据放在articleItems
                     */
                    if (isAddDataToBottom) {
                        // An empty page sends NO_NEW_ARTICLE, so refreshList ends the refresh
                        // without notifying the adapter. A non-empty page always sends
                        // LOAD_LIST_SUCCESS, even if the filter kept none of its items.
                        if (data.articleList.size == 0) {
                            handler.sendEmptyMessage(2)
                        } else {
                            for (i in 0..data.articleList.size -1){
                                val item = data.articleList[i]
                                // For example, on a "SERIAL_VIDEO" list, a page of 20 items with 5
                                // of property type 22 appends those 5. Any source other than these
                                // two strings adds nothing.
                                if ("SERIAL_VIDEO" == source){
                                    if(isCourseArticle(item)) {
                                        articleItems.add(item)
                                        ArticleReadCache.markArticleIdRead(item.articleId.toString())
                                    }
                                }

                                if ("MY_VIDEO" == source) {
                                    if(!isCourseArticle(item)) {
                                        articleItems.add(item)
                                        ArticleReadCache.markArticleIdRead(item.articleId.toString())
                                    }
                                }
                            }
                            handler.sendEmptyMessage(1)
                        }
                        /**
                         * 下拉：新取得的数据，直接替换掉原始数据
                         */
                    } else {
                        // The old items are dropped even when the new page is empty, and
                        // REFRESH_LIST_SUCCESS is sent either way.
                        articleItems.clear()
                        for (i in 0..data.articleList.size -1){
                            val item = data.articleList[i]
                            if ("SERIAL_VIDEO" == source){
                                if(isCourseArticle(item)) {
                                    articleItems.add(item)
                                    ArticleReadCache.markArticleIdRead(item.articleId.toString())
                                }
                            }

                            if ("MY_VIDEO" == source) {
                                if(!isCourseArticle(item)) {
                                    articleItems.add(item)
                                    ArticleReadCache.markArticleIdRead(item.articleId.toString())
                                }
                            }
                        }
                        handler.sendEmptyMessage(0)
                    }

                    // The next page starts after the last fetched item; if the page is empty, offset is
                    // left as it was.
                    if (data.articleList.size > 0) {
                        // The offset moves past every fetched item, including the ones the filter
                        // dropped, so those items are not requested again.
                        offset = data.articleList.get(data.articleList.size - 1).getOffset()
                    }
                }
            }
        })
    }

    fun isCourseArticle(articleItem: ArticleItem):Boolean{
        return articleItem.property.type == 22
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that built the
     * presenter, so refreshList runs there whatever thread calls setData. When the context is not
     * a MyVideoCourseActivity, every message is ignored.
     */
    private val handler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            var activity: MyVideoCourseActivity? = null
            if (context is MyVideoCourseActivity) {
                activity = context
            }
            when (msg.what) {
                REFRESH_LIST_SUCCESS -> {
                    if (activity != null) {
                        activity!!.refreshList(true, source)
                    }
                }

                LOAD_LIST_SUCCESS -> {
                    if (activity != null) {
                        activity!!.refreshList(true, source)
                    }
                }

                NO_NEW_ARTICLE -> {
                    if (activity != null) {
                        activity!!.refreshList(false, source)
                    }
                }
            }
        }
    }

    /**
     * Drops every queued result message, so none of them reaches refreshList after this call.
     */
    fun cancelMessages() {
        handler.removeCallbacksAndMessages(null)
    }

    fun openArticle(item: ArticleItem) {
        // Constructing the popup is the whole action; the instance is not kept.
        SharePopup(context, item)
    }

    /**
     * These codes match the literals that loadData sends: 0 after a refresh, 1 after an appended
     * page and 2 after an empty append.
     */
    companion object {
        private val REFRESH_LIST_SUCCESS = 0 // 刷新列表成功
        private val LOAD_LIST_SUCCESS = 1 //加载更多的数据成功
        private val NO_NEW_ARTICLE = 2 //已加载到最后一页
    }

}
