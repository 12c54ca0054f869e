/*
 * Hosts two course lists, a package view and a single-course view, in the tab content frame and
 * switches between them with a ShareTabBtn. Both children are created in initView and added at
 * full size to the same FrameLayout, so only their visibility decides which one the user sees. The
 * login check and openVideoCourse take their Context from videoStoreView, so they depend on
 * initView having run. The refresh methods forward to the children's own loading or retry methods.
 */
package cn.com.obrafen.businessweek.tab.share.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.jingxuan.ShangchengTabViewBak
import cn.com.obrafen.businessweek.tab.share.videocourse.VideoCourseAgreement
import cn.com.obrafen.businessweek.videocourse.MyVideoCourseActivity
import cn.com.drararel.util.UserUtils
import cn.com.ralrinix.util.Navigator
import cn.com.ralrinix.widget.ShareTabBtn

/**
 * 训练营自定义View
 *
 */
class ShareTapView(context: Context?) : RelativeLayout(context) {
    var tapPresenter: VideoCourseAgreement? = null

    var videoStoreView: VideoCourseView? = null
    var videoPackageCourseView: VideoPackageCourseView? = null
    var shangchengTabView: ShangchengTabViewBak? = null
    var shareTabBtn: ShareTabBtn? = null
    var buyInfoIm: View? = null

    init {
        initPresenter()
        initView()
    }


    /**
     * Returns true when UserUtils finds a logged-in user. Otherwise it opens the login screen
     * through Navigator with argument 0 and returns false, so the caller skips its action.
     */
    private fun isLoggedIn(): Boolean {
        if (UserUtils.getLoginUser(videoStoreView?.context) == null) {
            Navigator.openLogin(videoStoreView?.context, 0)
            return false
        }
        return true
    }

    /**
     * 初始化逻辑层
     */
    private fun initPresenter() {
        tapPresenter = VideoCourseAgreement(context)
    }


    private fun initView() {

        // Inflated with this as the parent for layout params but not attached; it is added as the
        // single child at the end of initView.
        val contentView = LayoutInflater.from(context).inflate(R.layout.share_tap_view_layout, this, false)
        val containView = contentView.findViewById<FrameLayout>(R.id.tab_content_view)


        val backPhotoBtn = contentView.findViewById<View>(R.id.book_back)
        backPhotoBtn?.visibility = View.VISIBLE
        backPhotoBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The back button acts only when this view is hosted directly in an Activity; with
                // any other context a tap does nothing.
                if (context is Activity)
                    (context as Activity).onBackPressed()
            }
        })

        buyInfoIm = contentView.findViewById<View>(R.id.buy_info_im)
        buyInfoIm?.visibility = View.VISIBLE
        buyInfoIm?.setOnClickListener { openVideoCourse() }

        // The package view is added first and the store view second, so the store view sits on top
        // in the frame whenever both are visible.
        videoPackageCourseView = VideoPackageCourseView(context, "SHARE_TAP", "videoarticle")
        videoStoreView = VideoCourseView(context, "SHARE_TAP", "videoarticle")
        containView?.addView(videoPackageCourseView, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT))
        containView?.addView(videoStoreView, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT))


        shareTabBtn = contentView.findViewById<ShareTabBtn>(R.id.sharetabbtn)

        shareTabBtn?.setOnTabItemSelectedListener(object : ShareTabBtn.OnTabItemSelectedListener {
            // Both views are hidden first and only the chosen one is shown, so a position other
            // than 0 or 1 leaves both hidden.
            override fun onTabItemSelected(position: Int) {
                videoStoreView?.visibility = View.INVISIBLE
                videoPackageCourseView?.visibility = View.INVISIBLE
                when (position) {
                    0 -> {
                        videoPackageCourseView?.visibility = View.VISIBLE
                        //切换套包的时候销毁单个路径的播放
                        videoStoreView?.releasePlayer()
                    }
                    1 -> {
                        videoStoreView?.visibility = View.VISIBLE
                    }
                }
            }
        })
        // The initial tab is requested only after the listener has been registered.
        shareTabBtn?.setSelectTab(0)


        addView(contentView)
    }

    fun openVideoCourse() {
        if (isLoggedIn()) {
            val activity = videoStoreView?.context as? Activity
            val intent = Intent(activity, MyVideoCourseActivity::class.java)
            activity?.startActivity(intent)
            // Passing 0 for both animations turns off the enter and exit transitions of the new
            // activity.
            activity?.overridePendingTransition(0, 0)
        }
    }

    /**
     * 重置并恢复tab按钮
     */
    fun resetTabBtn() {
        shareTabBtn?.hideSecondTab()
    }


    /**
     * 刷新视频
     */
    fun refreshVideoViews() {
        // Reloads both child lists, then refreshes the shangcheng tab.
        videoPackageCourseView?.loadData()
        videoStoreView?.loadData()
        refreshShangcheng()
    }

    /**
     * 刷新套包商品
     */
    fun refreshShangcheng() {
        shangchengTabView?.refresh()
    }

    /**
     * 刷新单个商品
     */
    fun refreshStore() {
        videoStoreView?.onDestroy()
    }

    fun refreshAll(refreshVideo: Boolean) {
        // The single-course view retries only when refreshVideo is true, while the shangcheng tab
        // always retries.
        if (refreshVideo) videoStoreView?.onRetry()
        shangchengTabView?.onRetry()
    }


    /**
     * Forwards the play flag and the id of the playing title to the shangcheng tab.
     */
    fun setFmGif(play: Boolean, playingTitleId: String) {
        shangchengTabView?.setFmGif(play, playingTitleId)
    }

}
