/*
 * Backs a video course list screen. It pages tag articles into one list and tells the view to
 * reload through a handler. It gates course, purchase and VIP navigation on a logged-in user, and
 * turns purchase results into UI changes. The user is cached in userInfo by ensureLoggedIn and
 * loadTagArticles, and hasActiveVip and updateVideoCount read that cache, so one of those must run
 * first. A purchase reported to handlePaidInfo, returned by purchaseArticle or passed to
 * onPurchaseSuccess marks the article read, refreshes the paid count and drops that row's cover so
 * its video starts.
 */
package cn.com.obrafen.businessweek.tab.share.videocourse

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Toast

import androidx.annotation.RequiresApi

import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.tab.share.VideoPurchasePopActivity
import cn.com.obrafen.businessweek.tab.share.view.VideoCourseView
import cn.com.obrafen.businessweek.tab.share.view.VideoCourseViewHolder
import cn.com.obrafen.businessweek.videocourse.MyVideoCourseActivity
import cn.com.obrafen.businessweek.videocourse.TopicVideoCourseActivity
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.OMonenyPayEntry
import cn.com.obrafen.model.TagArticleList
import cn.com.obrafen.model.TagInfoList
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.request.UrlBuilder
import cn.com.obrafen.share.SharePopup
import cn.com.obrafen.util.ArticleReadCache
import cn.com.drararel.http.DataFetchMode
import cn.com.drararel.model.Entry
import cn.com.drararel.model.UserInfo
import cn.com.drararel.util.ListUtils
import cn.com.drararel.util.UserUtils
import cn.com.ralrinix.util.Navigator
import cn.com.ralrinix.vip.VipOpenActivity
import cn.jzvd.JZVideoPlayer

import org.json.JSONException
import org.json.JSONObject

class VideoCoursePresenter(private val view: VideoCourseView?) {

    /**
     * Holds every loaded page in order; getArticleItems returns this same list, so callers see
     * later appends and clears.
     */
    private val articleItems = mutableListOf<ArticleItem>()
    /**
     * Paging cursor taken from the last loaded item; it stays unchanged when a response brings no
     * items.
     */
    private var offset = ""
    private val dataService = DataRequester.getInstance(view?.context)

    /**
     * Network callbacks send message codes here so that the view reloads through the handler's
     * queue; codes 0 (fresh load) and 1 (page appended) pass true, and 2 (empty appended page)
     * passes false.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> view?.reload(true)
                1 -> view?.reload(true)
                2 -> view?.reload(false)
            }
        }
    }

    fun getArticleItems(): List<ArticleItem> {
        return articleItems
    }

    fun getVideoCourseView(): VideoCourseView? {
        return view
    }

    private var userInfo: UserInfo? = null

    /**
     * Refreshes the cached userInfo as a side effect, even on success, so later VIP and count
     * checks see the current user; with no user it opens login and returns false.
     */
    private fun ensureLoggedIn(): Boolean {
        val context = view?.context
        userInfo = UserUtils.getLoginUser(context)
        if (userInfo == null) {
            Navigator.openLogin(context, 0)
            return false
        }
        return true
    }

    /**
     * True only when the cached level is at least 2 and endTime, compared in seconds, is later
     * than now; with no cached user both sides fall back to 0 and the result is false.
     */
    fun hasActiveVip(): Boolean {
        return userInfo?.level ?: 0 >= 2 && userInfo?.endTime ?: 0L > System.currentTimeMillis() / 1000
    }

    fun openMyVideoCourses() {
        if (ensureLoggedIn()) {
            val activity = view?.context as? Activity
            activity?.startActivity(Intent(activity, MyVideoCourseActivity::class.java))
            activity?.overridePendingTransition(0, 0)
        }
    }

    /**
     * Opens without a login check, passing the item's more-tag name and tag as the "tagName" and
     * "tag" extras.
     */
    fun openTopicVideoCourses(articleItem: ArticleItem) {
        val activity = view?.context as? Activity
        val intent = Intent(activity, TopicVideoCourseActivity::class.java)
        intent.putExtra("tagName", articleItem.moreTagName)
        intent.putExtra("tag", articleItem.moreTag)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(0, 0)
    }

    fun openVipPage() {
        val context = view?.context
        context?.startActivity(Intent(context, VipOpenActivity::class.java))
    }

    /**
     * Requires login, then opens the purchase popup with the article URL built under a fixed
     * title.
     */
    fun openPurchasePage(acticleId: String) {
        if (ensureLoggedIn()) {
            val context = view?.context
            val intent = Intent(context, VideoPurchasePopActivity::class.java)
            intent.putExtra("url", buildArticleUrl(acticleId, "经济读物"))
            context?.startActivity(intent)
        }
    }

    fun showArticleDialog(item: ArticleItem) {
        SharePopup(view?.context, item)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    @Throws(JSONException::class)
    fun handlePaidInfo(paidInfo: String) {
        // Expects payStateMsg, payState and articleid; missing keys fall back to empty or 0, and
        // unparseable JSON throws JSONException to the caller.
        val json = JSONObject(paidInfo)
        val sequence = json.optString("payStateMsg")
        val optInt = json.optInt("payState")
        val articleid = json.optString("articleid")

        if (sequence.isNotEmpty()) {
            Toast.makeText(view?.context, sequence, Toast.LENGTH_SHORT).show()
        }

        // Only payState 1 counts as paid; the message toast above is shown for every state.
        if (optInt != 1) return

        updateVideoCount()

        // Only the rows the list currently has attached as children are searched, matched through
        // the holder stored in each row's tag.
        val listView = view?.findViewById<View>(R.id.video_course_listview) as? ViewGroup
        val count = listView?.childCount ?: 0
        ArticleReadCache.markArticleIdRead(articleid)

        for (i in 0..count - 1) {
            val childAt = listView?.getChildAt(i)
            val viewHolder = childAt?.tag as? VideoCourseViewHolder
            val article = viewHolder?.article
            // The string id is compared as an int, and the first matching row is revealed with the
            // direct-purchase banner before returning.
            if (article != null && article.articleId == articleid.toInt()) {
                hideVideoCoverAndShow(viewHolder!!, false)
                return
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun hideVideoCoverAndShow(viewHolder: VideoCourseViewHolder, isVip: Boolean) {
        view?.post {
            viewHolder.labelText.visibility = View.INVISIBLE
            viewHolder.coverRootView.visibility = View.GONE
            viewHolder.coverRootView.removeAllViews()
            viewHolder.videoPlayer.startVideo()
        }
        view?.postDelayed({
            val target = if (isVip) viewHolder.vipPurchaseSuccessView else viewHolder.directPurchaseSuccessView
            showThenHide(target)
        }, 50)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun hideVideoCover(viewHolder: VideoCourseViewHolder, isVip: Boolean) {
        view?.post {
            viewHolder.labelText.visibility = View.INVISIBLE
            viewHolder.coverRootView.visibility = View.GONE
            viewHolder.coverRootView.removeAllViews()
            viewHolder.videoPlayer.startVideo()
        }
        view?.postDelayed({
            val target = if (isVip) viewHolder.vipPurchaseSuccessView else viewHolder.directPurchaseSuccessView
            showThenHide(target)
        }, 50)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun showThenHide(targetView: View?) {
        if (targetView != null && targetView.visibility != View.VISIBLE) {
            targetView.visibility = View.VISIBLE
        }
        targetView?.postDelayed({ targetView?.visibility = View.GONE }, 2000)
    }

    fun updateVideoCount() {
        // With no cached user the count is shown as 0 without a request.
        if (userInfo == null) {
            view?.updatePaidCount(0)
            return
        }
        // Asks for up to 100 entries from offset "0" and shows the size of the returned article
        // list; a null or other entry type shows 0.
        dataService?.fetchTagList("0", "100", null, DataFetchMode.FetchMode.USE_HTTP_FIRST, object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry == null || entry !is TagArticleList) {
                    view?.updatePaidCount(0)
                } else {
                    view?.updatePaidCount(entry.articleList.size)
                }
            }
        })
    }

    /**
     * Reads the preview link from the first picture only; with no pictures it returns an empty
     * string.
     */
    fun getPreviewVideoLink(item: ArticleItem): String {
        if (ListUtils.isNotEmpty(item.picList)) {
            val picture = item.picList[0] as ArticleItem.Picture
            return picture.prevideolink
        }
        return ""
    }

    fun buildArticleUrl(acticleId: String, title: String): String {
        return UrlBuilder.articleUrl(acticleId, title)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun purchaseArticle(pid: String, articleid: String, viewHolder: VideoCourseViewHolder) {
        // The callback acts only on an OMonenyPayEntry; on error_no 0 it marks the article read,
        // refreshes the count and reveals the video with the VIP banner, and error_desc is toasted
        // whether or not it succeeded.
        dataService?.fetchArticle(pid, articleid, object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry != null && entry is OMonenyPayEntry) {
                    if (entry.error_no == 0) {
                        ArticleReadCache.markArticleIdRead(articleid)
                        updateVideoCount()
                        hideVideoCoverAndShow(viewHolder, true)
                    }
                    Toast.makeText(view?.context, entry.error_desc, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun onPurchaseSuccess(pid: String, articleid: String, viewHolder: VideoCourseViewHolder) {
        ArticleReadCache.markArticleIdRead(articleid)
        updateVideoCount()
        hideVideoCoverAndShow(viewHolder, true)
    }

    fun loadTagArticles(append: Boolean) {
        // Caches the current user so updateVideoCount below and later VIP checks see the login
        // state.
        userInfo = UserUtils.getLoginUser(view?.context)
        val tagInfo = TagInfoList.TagInfo()
        tagInfo.tagName = view?.cuTagName
        tagInfo.source = view?.source

        if (!append) {
            // Only a fresh load from the "SHARE_TAP" source refreshes the paid count.
            if ("SHARE_TAP" == view?.source) {
                updateVideoCount()
            }
        }

        // offset is sent as the page cursor with a page size of 20; a fresh load starts from the
        // top and replaces the list, and an append adds to it.
        DataRequester.getInstance(view?.context).fetchTagArticles(tagInfo, if (append) offset else "", "20", null, DataFetchMode.FetchMode.USE_HTTP_FIRST, object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry != null && entry is TagArticleList) {
                    if (append) {
                        if (entry.articleList.size == 0) {
                            handler.sendEmptyMessage(2)
                        } else {
                            articleItems.addAll(entry.articleList)
                            handler.sendEmptyMessage(1)
                        }
                    } else {
                        articleItems.clear()
                        articleItems.addAll(entry.articleList)
                        handler.sendEmptyMessage(0)
                    }
                    if (articleItems.size > 0) {
                        // After appending 20 items to 20, the cursor becomes the offset of item
                        // 39, the last one held.
                        offset = articleItems[articleItems.size - 1].offset
                    }
                }
            }
        })
    }

    /**
     * Removing all handler messages stops queued reloads from reaching the view after the screen
     * is gone.
     */
    fun release() {
        ArticleReadCache.clear()
        JZVideoPlayer.releaseAllVideos()
        handler.removeCallbacksAndMessages(null)
    }

    // Slides the view in from the left; once past the margin it starts sliding out again.
    private fun slideInView(targetView: View?, width: Int, height: Int) {
        // With density 2, margin is (12*2+0.5) truncated to 24 px and the end point is 36 px, so
        // the view moves from -width to 36 over 400 ms.
        val margin = dpToPx(view?.context, 12f)
        val offset = (margin * 1.5f).toInt()
        val valueAnimator = ValueAnimator.ofInt(-width, offset)
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.duration = 400
        val viewTop = targetView?.top ?: 0
        valueAnimator.addUpdateListener { animation ->
            val v = animation.animatedValue as Int
            var finalV = v
            targetView?.post { targetView.layout(finalV, viewTop, finalV + width, viewTop + height) }
            // This check runs on every update frame whose left edge has reached the margin.
            if (finalV >= margin) {
                slideOutAndHide(targetView, finalV, width, height)
            }
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                valueAnimator.removeAllUpdateListeners()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        valueAnimator.start()
    }

    private fun slideOutAndHide(targetView: View?, lastPos: Int, width: Int, height: Int) {
        // Waits 2000 ms, then moves the view from lastPos back to -width over 400 ms and leaves it
        // INVISIBLE at the end.
        val valueAnimator = ValueAnimator.ofInt(lastPos, -width)
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.duration = 400
        val viewTop = targetView?.top ?: 0
        valueAnimator.addUpdateListener { animation ->
            val v = animation.animatedValue as Int
            targetView?.post { targetView.layout(v, viewTop, v + width, viewTop + height) }
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                valueAnimator.removeAllUpdateListeners()
                targetView?.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        valueAnimator.startDelay = 2000
        valueAnimator.start()
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, so 12 dp at density 3 gives 36;
     * a null context gives density 0 and a result of 0.
     */
    fun dpToPx(context: Context?, dpValue: Float): Int {
        val scale = context?.resources?.displayMetrics?.density ?: 0f
        return (dpValue * scale + 0.5f).toInt()
    }
}
