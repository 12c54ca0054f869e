/*
 * Backs the video package course screen: it loads pages of tag articles into a shared list, tracks
 * how many paid courses the user owns, and handles purchases and opening related screens. Network
 * callbacks change `articles` and then post a message to `uiHandler`, which tells the view to
 * reload. After a purchase succeeds, the article is marked read, the paid count is refreshed, and
 * the row's cover is cleared with a `Runnable` posted to the view. About 50 ms later a success
 * banner is shown and then hidden after 2 s. Private listener and `Runnable` classes drive slide
 * animations and delayed visibility changes on row views.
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
import cn.com.obrafen.businessweek.tab.share.view.VideoCourseViewHolder
import cn.com.obrafen.businessweek.tab.share.view.VideoPackageCourseView
import cn.com.obrafen.businessweek.videocourse.MyVideoCourseActivity
import cn.com.obrafen.businessweek.videocourse.TopicVideoCourseActivity
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.OMonenyPayEntry
import cn.com.obrafen.model.TagArticleList
import cn.com.obrafen.model.TagInfoList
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

import org.json.JSONObject

/**
 * 视频专辑课程
 */
class VideoPackageCoursePresenter constructor(val view: VideoPackageCourseView?) {
    /**
     * Every page loaded so far: a fresh load replaces the contents and a load-more appends to
     * them.
     */
    val articles = mutableListOf<ArticleItem>()
    private var dataManager = DataRequester.getInstance(view?.context)
    /**
     * Offset of the last loaded article, sent as the paging cursor on load-more; it stays the same
     * when a load-more page comes back empty.
     */
    private var lastOffset = ""
    /**
     * Cached login user, refreshed only by `loadArticles` and `checkLogin`, so `isVip` and
     * `refreshVideoCount` see whatever user those calls last read.
     */
    private var userInfo: UserInfo? = null
    /**
     * Codes 0 (fresh load) and 1 (page appended) reload with true; code 2 (load-more returned
     * nothing) reloads with false. The handler is bound to the looper of the thread that builds
     * the presenter.
     */
    private val uiHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0, 1 -> view?.reload(true)
                2 -> view?.reload(false)
            }
        }
    }

    /**
     * Pages are fetched 20 at a time, from the top or, on a load-more, from lastOffset. When
     * loadMore is true and the page is empty, articles stays the same and the view reloads with false.
     */
    fun loadArticles(loadMore: Boolean) {
        // The user is read before `refreshVideoCount` below, which bails out early when it is
        // null.
        userInfo = UserUtils.getLoginUser(view?.context)
        val tagInfo = TagInfoList.TagInfo()
        tagInfo.tagName = view?.cuTagName
        tagInfo.source = view?.source

        if (!loadMore) {
            // The paid count is refreshed only on a fresh load when the source is `SHARE_TAP`, not
            // on load-more.
            if ("SHARE_TAP" == view?.source) {
                refreshVideoCount()
            }
        }
        // A fresh load sends an empty offset; a load-more sends the offset of the current last
        // item.
        DataRequester.getInstance(view?.context).fetchTagArticles(tagInfo, if (loadMore) lastOffset else "", "20",
                null, DataFetchMode.FetchMode.USE_HTTP_FIRST, object : DataCallback {
            override fun setData(tag: Entry?) {
                if (tag is TagArticleList) {
                    if (loadMore) {
                        if (tag.articleList.size == 0) {
                            uiHandler.sendEmptyMessage(2)
                        } else {
                            articles.addAll(tag.articleList)
                            uiHandler.sendEmptyMessage(1)
                        }
                    } else {
                        // The list is cleared before adding so that a pull-to-refresh does not
                        // duplicate rows.
                        articles.clear()
                        articles.addAll(tag.articleList)
                        uiHandler.sendEmptyMessage(0)
                    }
                    // For example, after 40 items `lastOffset` becomes item 39's offset, and the
                    // next load-more starts from it.
                    if (articles.size > 0) {
                        lastOffset = articles[articles.size - 1].offset

                    }
                }
            }
        })
    }

    /**
     * 是否是vip
     */
    fun isVip(): Boolean {
        // VIP means a level of at least 2 and an `endTime`, in epoch seconds, still in the future.
        // For example, with `endTime` = 1000 and a clock of 999500 ms (999 s), the result is true.
        // A null user counts as level 0, so the result is false.
        return (userInfo?.level ?: 0) >= 2 && (userInfo?.endTime
                ?: 0L) > System.currentTimeMillis() / 1000
    }

    /**
     * 刷新视频课程数量
     */
    fun refreshVideoCount() {
        // With no cached user, the count is set to 0 and no request is made.
        if (userInfo == null) {
            view?.updatePaidCount(0)
            return
        }
        // The count is the size of a single requested page of up to 100 entries starting at offset
        // "0"; any other reply shows 0.
        dataManager?.fetchTagList("0", "100", null,
                DataFetchMode.FetchMode.USE_HTTP_FIRST, object : DataCallback {
            override fun setData(tag: Entry?) {
                if (tag is TagArticleList) {
                    view?.updatePaidCount(tag.articleList.size)
                } else {
                    view?.updatePaidCount(0)
                }
            }
        })
    }

    /**
     * 释放缓存
     */
    fun release() {
        // Clears the read cache, stops every video player, and drops queued reload messages.
        ArticleReadCache.clear()
        JZVideoPlayer.releaseAllVideos()
        uiHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 获取试看视频url
     */
    fun getPreVideoLink(item: ArticleItem): String {
        // Returns an empty string when the item has no pictures; otherwise it returns the first
        // picture's preview link.
        var url = ""
        if (ListUtils.isNotEmpty(item.picList)) {
            url = item.picList[0].prevideolink

        }
        return url
    }

    /** 标记文章已付费并刷新视图 */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun markArticlePaid(pid: String, articleid: String, viewHolder: VideoCourseViewHolder) {
        // Marks the article read, refreshes the paid count, then resets the row's cover with the
        // VIP success banner.
        ArticleReadCache.markArticleIdRead(articleid)
        refreshVideoCount()
        resetCoverZ(viewHolder, true)

    }

    /**
     * 构造文章的url
     */
    fun buildArticleUrl(acticleId: String, title: String) = UrlBuilder.articleUrl(acticleId, title)

    /**
     * 打开个人视频课程
     */
    fun openMyVideoCourses() {
        // When no user is logged in, `checkLogin` opens the login screen and nothing else happens.
        if (checkLogin()) {
            val activity = view?.context as? Activity
            val itt = Intent(activity, MyVideoCourseActivity::class.java)
            activity?.startActivity(itt)
            //去掉Activity切换动画
            activity?.overridePendingTransition(0, 0)
        }
    }

    /**
     * 打开专题课程
     */
    fun openTopicCourses(articleItem: ArticleItem) {
        val activity = view?.context as? Activity
        val itt = Intent(activity, TopicVideoCourseActivity::class.java)
        // `TopicVideoCourseActivity` receives the article's more-tag name and tag under the keys
        // "tagName" and "tag".
        itt.putExtra("tagName", articleItem.moreTagName)
        itt.putExtra("tag", articleItem.moreTag)
        activity?.startActivity(itt)
        //去掉Activity切换动画
        activity?.overridePendingTransition(0, 0)
    }

    /**
     * 打开vip开通页面
     */
    fun openVipPage() {
        val context = view?.context
        context?.startActivity(Intent(context, VipOpenActivity::class.java))

    }

    /**
     * 购买专辑中的某节课程
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun payArticle(pid: String, articleid: String, viewHolder: VideoCourseViewHolder) {
        // The toast with `error_desc` is shown whether or not `error_no` is 0. Only 0 marks the
        // article as paid, and replies that are not `OMonenyPayEntry` are ignored.
        dataManager?.fetchArticle(pid, articleid, object : DataCallback {
            override fun setData(tag: Entry?) {
                if (tag is OMonenyPayEntry) {
                    if (tag.error_no == 0) {
                        markArticlePaid(pid, articleid, viewHolder)
                    }
                    Toast.makeText(view?.context, tag.error_desc, Toast.LENGTH_SHORT).show()

                }
            }
        })
    }

    /**
     * Besides answering, this refreshes `userInfo`, which `isVip` and `refreshVideoCount` read
     * later.
     */
    private fun checkLogin(): Boolean {
        val context = view?.context
        userInfo = UserUtils.getLoginUser(context)
        if (userInfo == null) {
            Navigator.openLogin(context, 0)
            return false
        }
        return true
    }

    /**
     * 打开购买弹窗
     */
    fun openPurchasePop(acticleId: String, pid: String) {
        val context = view?.context
        if (checkLogin()) {
            val itt = Intent(context, VideoPurchasePopActivity::class.java)
            // The title argument of the article URL carries "catname=" followed by the package id.
            itt.putExtra("url", buildArticleUrl(acticleId, "catname=" + pid))
            context?.startActivity(itt)
        }

    }

    /**
     * 显示分享弹窗
     */
    fun showVideoPopup(item: ArticleItem) {
        SharePopup(view?.context, item)
    }

    /**
     * 从左侧滑入，越过目标位置后再滑出
     */
    private fun animateSlideIn(targetView: View?, width: Int, height: Int) {
        // Slides from -width to 1.5 × 12 dp, in 400 ms. For example, at density 2, `targetPos` is
        // 24 and the end value is 36. Once the value reaches `targetPos`, `animateSlideOut` starts
        // from that value.
        val targetPos = dpToPx(view?.context, 12f)
        val valueAnimator = ValueAnimator.ofInt(-width, (targetPos * 1.5f).toInt())
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.duration = 400
        val top = targetView?.top ?: 0
        valueAnimator.addUpdateListener {
            val animationVal = it.animatedValue as Int
            val left = animationVal
            val right = left + width
            val bottom = top + height
            // `layout` runs through the view's message queue instead of directly inside the update
            // callback.
            targetView?.post {
                targetView.layout(left, top, right, bottom)
            }
            if (animationVal >= targetPos) {
                animateSlideOut(targetView, animationVal, width, height)
            }
        }
        // Update listeners are removed once this animation ends.
        valueAnimator.addListener(AnimationEndRemover(valueAnimator))
        valueAnimator.start()
    }

    private fun animateSlideOut(targetView: View?, lastPos: Int, width: Int, height: Int) {
        // Holds the current position for 2000 ms, then slides back to -width in 400 ms, and leaves
        // the view INVISIBLE at the end.
        val valueAnimator = ValueAnimator.ofInt(lastPos, -width)
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.duration = 400
        val top = targetView?.top ?: 0
        valueAnimator.addUpdateListener(LayoutUpdateListener(width, top, height, targetView))
        valueAnimator.addListener(HideOnAnimationEndListener(valueAnimator, targetView))
        valueAnimator.startDelay = 2000L
        valueAnimator.start()
    }

    /**
     * Used as the end listener for the slide-in; when the animation ends it only removes that
     * animator's update listeners.
     */
    private class AnimationEndRemover(
        private val valueAnimator: ValueAnimator
    ) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            valueAnimator.removeAllUpdateListeners()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }

    }

    /**
     * Moves the view horizontally to each animated left edge, keeping its `top`, `width` and
     * `height` fixed.
     */
    private class LayoutUpdateListener(
        val width: Int, val top: Int, val height: Int,
        private val targetView: View?
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val animationVal = animation.animatedValue as Int
            val left = animationVal
            val right = left + width
            val bottom = top + height
            targetView?.post {
                targetView.layout(left, top, right, bottom)
            }
        }

    }

    /**
     * At the end of the slide-out, removes the update listeners and hides the view while keeping
     * its layout space.
     */
    private class HideOnAnimationEndListener(
        private val valueAnimator: ValueAnimator,
        private val targetView: View?
    ) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            valueAnimator.removeAllUpdateListeners()
            targetView?.visibility = View.INVISIBLE
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }

    }

    fun dpToPx(context: Context?, dpValue: Float): Int {
        // Rounds to the nearest pixel. For example, 12 dp at density 2.75 gives 33 + 0.5 = 33.5,
        // which truncates to 33. A null context gives a scale of 0, so the result is 0.
        val scale = context?.resources?.displayMetrics?.density ?: 0f
        return (dpValue * scale + 0.5f).toInt()

    }

    /**
     * 处理支付结果
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun handlePaidInfo(paidInfo: String) {
        // Missing keys come back as "" or 0 from `optString` and `optInt`, but text that is not a
        // JSON object makes the `JSONObject` constructor throw `JSONException`.
        val jsonObject = JSONObject(paidInfo)
        val payStateMsg = jsonObject.optString("payStateMsg")
        val payState = jsonObject.optInt("payState")
        val articleid = jsonObject.optString("articleid")
        if (payStateMsg.isNotEmpty()) {
            Toast.makeText(view?.context, payStateMsg, Toast.LENGTH_SHORT).show()
        }
        // Only `payState` 1 counts as success; any other value shows at most the toast.
        if (payState == 1) {
            //购买成功刷新数量
            refreshVideoCount()
            // Only rows currently attached to the list are searched; each row's tag is expected to
            // be its `VideoCourseViewHolder`.
            val videoCourseList = view?.findViewById<View>(R.id.video_course_listview) as? ViewGroup
            var childCount = 0
            if (videoCourseList != null) {
                childCount = videoCourseList.childCount
            }
            // The article is marked read even when no visible row matches.
            ArticleReadCache.markArticleIdRead(articleid)
            for (index in 0 until childCount) {
                val tag = videoCourseList?.getChildAt(index)?.tag as? VideoCourseViewHolder
                val childArticleId = tag?.article?.articleId
                // The stored Int article id is compared with the parsed string id. The search
                // stops at the first match, which gets the direct-purchase banner.
                if (tag != null && childArticleId != null && childArticleId == articleid.toInt()) {
                    resetCoverZ(tag, false)
                    break
                }
            }

        }

    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun showThenHide(targetView: View?) {
        // Makes the view visible and schedules it to be set GONE 2000 ms later; a null view does
        // nothing.
        if (targetView != null && targetView.visibility != View.VISIBLE) {
            targetView.visibility = View.VISIBLE
        }
        targetView?.postDelayed(HideViewRunnable(targetView), 2000)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun resetCoverY(holder: VideoCourseViewHolder, vipPurchase: Boolean) {
        // The cover is removed first, and the 50 ms delay places the success banner after that
        // reset in the view's queue; `vipPurchase` selects which banner is shown.
        view?.post(CoverResetRunnableY(holder))
        view?.postDelayed({
            val targetView = if (vipPurchase) {
                holder.vipPurchaseSuccessView
            } else {
                holder.directPurchaseSuccessView
            }
            showThenHide(targetView)
        }, 50)

    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun resetCoverZ(holder: VideoCourseViewHolder, vipPurchase: Boolean) {
        // Used by `markArticlePaid` with the VIP banner and by `handlePaidInfo` with the
        // direct-purchase banner; the steps are the same as in `resetCoverY`.
        view?.post(CoverResetRunnableZ(holder))
        view?.postDelayed({
            val targetView = if (vipPurchase) {
                holder.vipPurchaseSuccessView
            } else {
                holder.directPurchaseSuccessView
            }
            showThenHide(targetView)
        }, 50)

    }

    private class HideViewRunnable(
        private val targetView: View?
    ) : Runnable {
        override fun run() {
            // GONE, unlike the slide-out's INVISIBLE, also gives up the view's layout space.
            targetView?.visibility = View.GONE
        }

    }

    private class CoverResetRunnableY(
        private val holder: VideoCourseViewHolder
    ) : Runnable {
        override fun run() {
            // Hides the label, hides and empties the cover container, then starts the row's video
            // so it plays in place.
            holder.labelText.visibility = View.INVISIBLE
            holder.coverRootView.visibility = View.GONE
            holder.coverRootView.removeAllViews()
            holder.videoPlayer.startVideo()

        }

    }

    /**
     * Performs the same cover reset steps as `CoverResetRunnableY`.
     */
    private class CoverResetRunnableZ(
        private val holder: VideoCourseViewHolder
    ) : Runnable {
        override fun run() {
            holder.labelText.visibility = View.INVISIBLE
            holder.coverRootView.visibility = View.GONE
            holder.coverRootView.removeAllViews()
            holder.videoPlayer.startVideo()

        }

    }
}
