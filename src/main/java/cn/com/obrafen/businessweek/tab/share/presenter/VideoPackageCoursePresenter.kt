/*
 * Drives a paged list of tag video courses and the purchase flow around it for a
 * VideoPackageCourseView. initData pages articles into datas through DataRequester, using the last
 * item's offset as the cursor, and hands the results to mUIHandler so the view reloads on the
 * handler's thread. The purchase paths (payOMonenyPurchase, startVideo and dirctPurchseVideoPlay)
 * record the bought article in VideoCourseItemStateManager and refresh the paid count. They then
 * post playback and a success banner that slides in. onDestroy drops pending messages, stored item
 * state and video players.
 */
package cn.com.obrafen.businessweek.tab.share.presenter

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.animation.ValueAnimator
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Toast

import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.request.UrlBuilder
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.tab.share.VideoPurchasePopActivity
import cn.com.obrafen.businessweek.tab.share.view.VideoCourseItemHolder
import cn.com.obrafen.businessweek.tab.share.view.VideoPackageCourseView
import cn.com.obrafen.businessweek.videocourse.MyVideoCourseActivity
import cn.com.obrafen.businessweek.videocourse.TopicVideoCourseActivity
import cn.com.obrafen.share.SharePopup
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.OMonenyPayEntry
import cn.com.obrafen.model.TagArticleList
import cn.com.obrafen.model.TagInfoList
import cn.com.obrafen.util.VideoCourseItemStateManager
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

class VideoPackageCoursePresenter(val videoCourseView: VideoPackageCourseView?) {

    /**
     * Requester taken once from the view's context and used by the purchase and paid-count calls;
     * initData asks DataRequester for an instance again.
     */
    private val operateController: DataRequester? = DataRequester.getInstance(videoCourseView?.context)

    /**
     * Logged-in user, set by initData and checkLogin; until one of them runs it is null, so
     * isVipUser is false and getMyPurchaseVideoCourse reports zero.
     */
    private var user: UserInfo? = null

    /**
     * Items shown by the view: replaced on a first load, appended on load more.
     */
    val datas: MutableList<ArticleItem> = mutableListOf()

    /**
     * Paging cursor holding the offset of the last item in datas; it is empty before the first
     * page.
     */
    private var top: String = ""


    /**
     * A first load replaces datas and sends message 0; a load more appends and sends 1, or sends 2
     * when the page is empty. Pages are requested 20 at a time with HTTP tried first. A null entry
     * or one that is not a TagArticleList changes nothing and sends no message. Example: a first
     * page of 20 items sets top to the offset of item 20, so the next load more continues after
     * it.
     */
    fun initData(isLoadMore: Boolean) {
        user = UserUtils.getLoginUser(videoCourseView?.context)
        val tagInfo = TagInfoList.TagInfo()
        tagInfo.tagName = videoCourseView?.cuTagName
        tagInfo.source = videoCourseView?.source
        //首次加载且来源为 SHARE_TAP 时，拉取用户购买的课程
        if (!isLoadMore && "SHARE_TAP" == videoCourseView?.source) {
            getMyPurchaseVideoCourse()
        }

        DataRequester.getInstance(videoCourseView?.context).fetchTagArticles(tagInfo, top, "20", null, DataFetchMode.FetchMode.USE_HTTP_FIRST, object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry != null && entry is TagArticleList) {
                    if (isLoadMore) {
                        if (entry.articleList.size == 0) {
                            mUIHandler.sendEmptyMessage(2)
                        } else {
                            datas.addAll(entry.articleList)
                            mUIHandler.sendEmptyMessage(1)
                        }
                    } else {
                        datas.clear()
                        datas.addAll(entry.articleList)
                        mUIHandler.sendEmptyMessage(0)
                    }
                    if (datas.size > 0) {
                        // The cursor moves only when datas is non-empty; an empty load more keeps
                        // the previous offset.
                        top = datas[datas.size - 1].offset
                    }
                }
            }

        })

    }

    // 0：首次加载完成，1：加载更多完成，2：没有更多数据
    private val mUIHandler = object : Handler() {
        // A Handler built without a Looper binds to the thread that creates the presenter, so
        // reload runs there whatever thread the data callback used. Messages 0 and 1 both reload
        // with true; only 2 passes false.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> videoCourseView?.reload(true)
                1 -> videoCourseView?.reload(true)
                2 -> videoCourseView?.reload(false)
            }
        }
    }


    /**
     * VIP needs level 2 or higher and an endTime still in the future; endTime is compared with the
     * current time in epoch seconds, not milliseconds.
     */
    fun isVipUser(): Boolean = user != null && user!!.level >= 2 && user!!.endTime > System.currentTimeMillis().div(1000)

    fun onDestroy() {
        VideoCourseItemStateManager.clear()
        JZVideoPlayer.releaseAllVideos()
        // Passing null removes every pending message, so no reload reaches a view that is being
        // torn down.
        mUIHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 购买视频课程的拉起的h5页面
     */
    fun getPurchaseH5Url(acticleId: String, title: String): String {
        return UrlBuilder.articleUrl(acticleId, title)
    }

    /**
     * Only logged-in users reach the purchase page; otherwise checkLogin opens login. The URL is
     * built with "catname=" plus pid as the title argument and sent as the "url" extra.
     */
    fun popVideoPurchaseWindow(acticleId: String, pid: String) {
        if (checkLogin()) {
            val intent = Intent(videoCourseView?.context, VideoPurchasePopActivity::class.java)
            intent.putExtra("url", getPurchaseH5Url(acticleId, "catname=" + pid))
            videoCourseView?.context?.startActivity(intent)
        }
    }


    /**
     * 向服务器发送付费
     * @param  articleid 文章id
     */
    fun payOMonenyPurchase(pid: String,
                           articleid: String,
                           viewHolder: VideoCourseItemHolder) {
        // An error_no of 0 means the payment succeeded: the article is stashed as bought, the paid
        // count is refreshed, and playback starts with the VIP banner. The toast with error_desc
        // appears for every OMonenyPayEntry, success or not; a null or different entry shows
        // nothing.
        operateController?.fetchArticle(pid, articleid, object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry != null && entry is OMonenyPayEntry) {
                    if (entry.error_no == 0) {
                        //支付成功，将购买状态缓存到本地
                        VideoCourseItemStateManager.stashVideoCoursePurchasedState(articleid)
                        getMyPurchaseVideoCourse()
                        startVideo(viewHolder, true)
                    }
                    Toast.makeText(videoCourseView?.context, entry.error_desc, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    /**
     * Runs the success branch of payOMonenyPurchase without a network call, choosing the VIP
     * banner.
     */
    fun startVideo(pid: String, articleid: String, viewHolder: VideoCourseItemHolder) {
        VideoCourseItemStateManager.stashVideoCoursePurchasedState(articleid)
        getMyPurchaseVideoCourse()
        startVideo(viewHolder, true)
    }

    /**
     * Missing JSON fields read as an empty string or 0 through the opt getters, and malformed JSON
     * throws JSONException to the caller. A payState of 1 means the purchase went through.
     */
    @Throws(JSONException::class)
    fun dirctPurchseVideoPlay(paidInfo: String) {
        val paidInfoJson = JSONObject(paidInfo)
        val payStateMsg = paidInfoJson.optString("payStateMsg")
        val payState = paidInfoJson.optInt("payState")
        val articleid = paidInfoJson.optString("articleid")
        if (payStateMsg.isNotEmpty()) {
            Toast.makeText(videoCourseView?.context, payStateMsg, Toast.LENGTH_SHORT).show()
        }
        if (payState == 1) {
            getMyPurchaseVideoCourse()
            val viewgroup = videoCourseView?.findViewById<View>(R.id.video_course_listview) as? ViewGroup
            val childCount = viewgroup?.childCount ?: 0
            VideoCourseItemStateManager.stashVideoCoursePurchasedState(articleid)
            // Only children currently attached to the list view are scanned, so an item that is
            // off screen is stashed as bought but not started. articleid must parse as an integer
            // for the comparison; the loop stops at the first matching holder and uses the
            // direct-purchase banner.
            for (index in 0 until childCount) {
                val childView = viewgroup?.getChildAt(index)
                val tag = childView?.tag
                if (tag is VideoCourseItemHolder && tag.articleItem != null &&
                        tag.articleItem.articleId == articleid.toInt()) {
                    startVideo(tag, false)
                    break
                }
            }
        }
    }


    /**
     * Playback is posted first and the banner 50 ms later, so the banner runnable runs after
     * playback's. True picks the VIP success view, false the direct-purchase one.
     */
    fun startVideo(viewHolder: VideoCourseItemHolder, isOMonenyPurchase: Boolean) {
        videoCourseView?.post(StartVideoRunnable(viewHolder))
        videoCourseView?.postDelayed(object : Runnable {
            override fun run() {
                startPurchaseAnimator(if (isOMonenyPurchase) viewHolder.videoVipPurchaseSuccessView else
                    viewHolder.videoDirectPurchaseSuccessView)
            }
        }, 50)
    }

    /**
     * Same timing as startVideo, but the first runnable runs the two-phase slide on the
     * direct-purchase view while the delayed one starts the single slide-in on the chosen view.
     */
    fun startPurchaseAnimatorTest(viewHolder: VideoCourseItemHolder, isOMonenyPurchase: Boolean) {
        videoCourseView?.post(StartPurchaseAnimatorTestRunnable(viewHolder))
        videoCourseView?.postDelayed(object : Runnable {
            override fun run() {
                startPurchaseAnimator(if (isOMonenyPurchase) viewHolder.videoVipPurchaseSuccessView else
                    viewHolder.videoDirectPurchaseSuccessView)
            }
        }, 50)
    }

    fun startPurchaseAnimator(targetView: View?) {
        // Makes a non-null target visible when it is not already; a null target gets nothing
        // posted. The 2000 ms wait gives the view time to be measured before
        // StartPurchaseAnimatorRunnable reads its size.
        if (targetView != null && targetView.visibility != View.VISIBLE || targetView == null) {
            targetView?.visibility = View.VISIBLE
        }
        targetView?.postDelayed(StartPurchaseAnimatorRunnable(targetView), 2000)

    }


    /**
     * Slides the view in from its own width off the left edge to 1.5 times 12 dp over 400 ms.
     * Example: width 300 at density 2 gives MARGIN_RIGHT 24, so it moves from -300 to 36 and the
     * return slide starts at the first frame at or past 24.
     */
    private fun startFristTranslation(targetView: View?, width: Int, height: Int) {
        val MARGIN_RIGHT = dip2px(videoCourseView?.context, 12f)
        val valueAnimator = ValueAnimator.ofInt(-width, (MARGIN_RIGHT * 1.5f).toInt())
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.duration = 400
        val top = targetView?.top ?: 0
        var lastStarted = false
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val curPos = animation.animatedValue as Int
                val r = curPos + width
                val b = top + height
                // Layout here is posted to the view rather than applied inside the update
                // callback.
                targetView?.post(object : Runnable {
                    override fun run() {
                        targetView?.layout(curPos, top, r, b)
                    }
                })
                // lastStarted makes sure the return animation is started only once, while this
                // animator keeps running to its end.
                if (!lastStarted && curPos >= MARGIN_RIGHT) {
                    lastStarted = true
                    startLastTranslation(targetView, curPos, width, height)
                }
            }
        })

        valueAnimator.addListener(AnimatorListener1(valueAnimator))
        valueAnimator.start()
    }


    /**
     * Holds for 2000 ms, then moves the view from lastPos back to -width over 400 ms;
     * LastTranslationAnimatorListener hides it at the end.
     */
    internal fun startLastTranslation(targetView: View?, lastPos: Int, width: Int, height: Int) {
        val valueAnimator = ValueAnimator.ofInt(lastPos, -width)
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.duration = 400
        val top = targetView?.top ?: 0
        valueAnimator.addUpdateListener(LastTranslationListener(width, top, height, targetView))

        valueAnimator.addListener(LastTranslationAnimatorListener(valueAnimator, targetView))
        valueAnimator.startDelay = 2000
        valueAnimator.start()
    }

    /**
     * Counts bought courses by fetching the tag list from offset "0" with "100" as the count, HTTP
     * first. No user, a null entry or a different entry type report zero.
     */
    fun getMyPurchaseVideoCourse() {
        if (user == null) {
            videoCourseView?.updatePaidCount(0)
            return
        }
        operateController?.fetchTagList("0", "100", null, DataFetchMode.FetchMode.USE_HTTP_FIRST, object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry != null && entry is TagArticleList) {
                    videoCourseView?.updatePaidCount(entry.articleList.size)
                } else {
                    videoCourseView?.updatePaidCount(0)
                }
            }

        })
    }

    fun gotoVipOpenActivity() {
        val intent = Intent(videoCourseView?.context, VipOpenActivity::class.java)
        videoCourseView?.context?.startActivity(intent)
    }

    /**
     * Login is required; the screen opens only when the view's context is an Activity, and
     * overridePendingTransition(0, 0) turns off the transition.
     */
    fun gotoMyPurchaseVideos() {
        if (checkLogin()) {
            val activity = videoCourseView?.context as? Activity
            val intent = Intent(activity, MyVideoCourseActivity::class.java)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(0, 0)

        }
    }

    /**
     * No login check here; the item's moreTagName and moreTag go to the topic screen as extras.
     */
    fun gotoTopicPurchaseVideos(articleItem: ArticleItem) {
        val activity = videoCourseView?.context as? Activity
        val intent = Intent(activity, TopicVideoCourseActivity::class.java)
        intent.putExtra("tagName", articleItem.moreTagName)
        intent.putExtra("tag", articleItem.moreTag)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(0, 0)
    }

    /**
     * Reloads the user on every call, so a login made after initData is seen; a missing user opens
     * login with request code 0 and returns false.
     */
    private fun checkLogin(): Boolean {
        val activity = videoCourseView?.context
        user = UserUtils.getLoginUser(activity)
        if (user == null) {
            Navigator.openLogin(activity, 0)
            return false
        }
        return true
    }


    /**
     * Delegates to the package-level StartVideoRunnable; the full name is needed because this
     * inner class shadows it.
     */
    private inner class StartVideoRunnable(val viewHolder: VideoCourseItemHolder) : Runnable {
        override fun run() {
            cn.com.obrafen.businessweek.tab.share.presenter.StartVideoRunnable(viewHolder).run()
        }
    }

    /**
     * Reads the measured size after the delay and slides the view from -width to 18 dp over 500
     * ms. Below API 11 a TranslateAnimation with fillAfter is used and the view is laid out again
     * when it ends. Example: width 300 at density 3 slides from -300 to 54.
     */
    private inner class StartPurchaseAnimatorRunnable(val view: View) : Runnable {
        override fun run() {
            val width = view.measuredWidth
            val height = view.measuredHeight
            if (Build.VERSION.SDK_INT < 11) {
                val pTranslateAnimation = TranslateAnimation(-width.toFloat(), dip2px(videoCourseView?.context, 18f).toFloat(), height.toFloat(), height.toFloat())
                pTranslateAnimation.interpolator = LinearInterpolator()
                pTranslateAnimation.duration = 500
                pTranslateAnimation.fillAfter = true
                pTranslateAnimation.setAnimationListener(TranslateAnimation1Listener(view, width, height))
                view.startAnimation(pTranslateAnimation)
            } else {
                val valueAnimator = ValueAnimator.ofInt(-width, dip2px(videoCourseView?.context, 18f))
                valueAnimator.interpolator = LinearInterpolator()
                valueAnimator.duration = 500
                valueAnimator.addUpdateListener(AnimatorUpdateListener1(view, width, height))
                valueAnimator.addListener(AnimatorListener1(valueAnimator))
                valueAnimator.start()
            }
        }
    }

    /**
     * Always acts on the direct-purchase view, making it visible before starting the two-phase
     * slide.
     */
    inner class StartPurchaseAnimatorTestRunnable(private val viewHolder: VideoCourseItemHolder) : Runnable {
        override fun run() {
            val view = viewHolder.videoDirectPurchaseSuccessView
            val width = view.measuredWidth
            val height = view.measuredHeight
            view.visibility = View.VISIBLE
            startFristTranslation(view, width, height)
        }

    }

    fun showShare(item: ArticleItem) {
        // Constructing the popup is the whole call; no reference to it is kept.
        SharePopup(videoCourseView?.context, item)
    }

    /**
     * Returns the first picture's preview link, or an empty string when there are no pictures; the
     * first element is cast to Picture.
     */
    fun getPrevideolink(item: ArticleItem): String {
        if (ListUtils.isNotEmpty(item.getPicList())) {
            return (item.getPicList().get(0) as cn.com.obrafen.model.ArticleItem.Picture).getPrevideolink()
        }
        return ""
    }


    /**
     * StartPurchaseAnimatorRunnable passes width as MARGIN_RIGHT and height as top, so with width
     * 300 and height 40 a frame at 0 calls layout(0, 40, 300, 80).
     */
    private inner class AnimatorUpdateListener1(private val view: View, private val MARGIN_RIGHT: Int, private val top: Int) : ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate(animation: ValueAnimator) {
            val curPos = animation.animatedValue as Int
            val r = MARGIN_RIGHT + curPos
            val b = top + top
            view.layout(curPos, top, r, b)

        }
    }

    /**
     * At the end it removes the update listeners so no layout calls come after the last frame; the
     * other callbacks do nothing.
     */
    private inner class AnimatorListener1(private val valueAnimator: ValueAnimator) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            valueAnimator.removeAllUpdateListeners()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * Unlike the first phase, this applies layout directly inside the update callback.
     */
    private class LastTranslationListener(private val width: Int, private val top: Int, private val height: Int, private val targetView: View?) : ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate(animation: ValueAnimator) {
            val curPos = animation.animatedValue as Int
            val r = curPos + width
            val b = top + height
            targetView?.layout(curPos, top, r, b)
        }
    }

    /**
     * Hides the view only when the animation ends; cancelling it leaves the view as it is.
     */
    private class LastTranslationAnimatorListener(private val valueAnimator: ValueAnimator, private val targetView: View?) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            valueAnimator.removeAllUpdateListeners()
            targetView?.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * Used on the pre-API-11 path: when it ends, the view is laid out at its current left edge
     * with the same width-and-height arrangement as AnimatorUpdateListener1.
     */
    private inner class TranslateAnimation1Listener(private val view: View, private val MARGIN_RIGHT: Int, private val top: Int) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            val left = view.left
            val r = MARGIN_RIGHT + left
            val b = top + top
            view.layout(left, top, r, b)
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }
    }

    /**
     * Rounds half up by adding 0.5 before truncating: 12 dp at density 2 gives 24.5, then 24. A
     * null context gives density 0 and so returns 0.
     */
    fun dip2px(context: Context?, dpValue: Float): Int {
        val scale = context?.resources?.displayMetrics?.density ?: 0F
        return (dpValue * scale + 0.5f).toInt()
    }
}
