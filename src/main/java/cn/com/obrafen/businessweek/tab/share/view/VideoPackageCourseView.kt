/*
 * Shows a pull-to-refresh list of packaged video courses and follows the same structure as
 * VideoCourseView, but uses VideoPackageCoursePresenter, VideoCourseAdapter2 and the presenter's
 * loadArticles. The presenter is created and the view registered with EventBus first; then the
 * layout is inflated, the refresh callbacks are wired, the purchase header is added for the
 * "SHARE_TAP" source, and the adapter is attached. Pull-down refresh and onRetry clear
 * ArticleReadCache and reload; loadData reloads without clearing it. The presenter reports back
 * through reload and updatePaidCount, and onDestroy undoes the EventBus registration.
 */
package cn.com.obrafen.businessweek.tab.share.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import cn.com.obrafen.EventMessage
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.tab.share.videocourse.VideoPackageCoursePresenter
import cn.com.obrafen.util.ArticleReadCache
import cn.com.obrafen.widget.BaseView
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout
import cn.com.obrafen.widget.newrefresh.PullableListView
import cn.com.drararel.listener.OnVideoReleaseListener
import cn.jzvd.JZVideoPlayer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

/**
 * Only the "SHARE_TAP" source gets the purchase header; source is also passed to the adapter, and
 * cuTagName is passed only to it.
 */
class VideoPackageCourseView(context: Context?, val source: String = "", val cuTagName: String = "") : BaseView(context) {

    private var refreshLayout: PullToRefreshLayout? = null

    private var headerView: View? = null
    private var listView: PullableListView? = null
    private var adapter: VideoCourseAdapter2? = null
    private var presenter: VideoPackageCoursePresenter? = null

    /**
     * These fields remain null when no header was built, which turns the header updates into
     * no-ops.
     */
    private var headerContainer: FrameLayout? = null
    private var purchaseImage: ImageView? = null
    private var purchaseNumText: TextView? = null
    private var arrowView: View? = null

    /**
     * The order matters: VideoCourseAdapter2 takes the presenter value at construction, so
     * creating the presenter after initView would hand it null.
     */
    init {
        initPresenter()
        initView()
    }

    /**
     * Must be called to balance the EventBus registration made during construction, or the bus
     * keeps this view reachable.
     */
    fun onDestroy() {
        presenter?.release()
        EventBus.getDefault().unregister(this)
    }

    fun releasePlayer() {
        JZVideoPlayer.goOnPlayOnPause()
    }

    /**
     * Runs before setAdapter, because older ListView versions accept header views only before an
     * adapter is set.
     */
    private fun initHeader() {
        if ("SHARE_TAP" == source) {
            headerContainer = FrameLayout(context)
            listView?.addHeaderView(headerContainer)

            // Inflated with attachToRoot false and added explicitly below, so the header gets
            // layout params from the FrameLayout.
            headerView = LayoutInflater.from(context).inflate(R.layout.view_video_course_list_header, headerContainer, false)
            purchaseImage = headerView?.findViewById(R.id.my_purchase_video_im)
            purchaseNumText = headerView?.findViewById(R.id.my_purchase_video_num_tv)
            arrowView = headerView?.findViewById(R.id.my_video_course_arrow_im)

            headerContainer?.removeAllViews()
            headerContainer?.addView(headerView)
            // The click reaches the presenter only while the header is enabled, which
            // updatePaidCount turns off for counts of zero or less.
            headerView?.setOnClickListener {
                presenter?.openMyVideoCourses()
            }
        }
    }

    private fun initPresenter() {
        presenter = VideoPackageCoursePresenter(this)
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        val inflater = LayoutInflater.from(context)
        // The root is inflated without a parent and attached at the last step of initView.
        val rootView = inflater.inflate(R.layout.view_video_course, null)
        refreshLayout = rootView.findViewById<View>(R.id.refresh_view) as? PullToRefreshLayout
        refreshLayout?.setPadding(0, 0, 0, 0)
        refreshLayout?.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                ArticleReadCache.clear()
                presenter?.loadArticles(false)
            }

            // This callback loads nothing: it ends the load-more state immediately, and the list
            // also has pull-up disabled.
            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                refreshLayout?.refreshFinish(0)
            }
        })

        listView = rootView.findViewById<View>(R.id.video_course_listview) as? PullableListView
        listView?.setDisablePullUp(true)
        listView?.setOnScrollListener(ScrollListener())
        listView?.setBackgroundColor(resources.getColor(R.color.white_bg))
        listView?.isVerticalScrollBarEnabled = false
        listView?.selector = ColorDrawable(Color.TRANSPARENT)
        initHeader()

        // The adapter gets a release listener with an empty body, so any release it reports is
        // ignored.
        adapter = VideoCourseAdapter2(cuTagName, presenter, context, OnVideoReleaseListener { })
        adapter?.setSource(source)
        listView?.setAdapter(adapter)

        addView(rootView)
    }

    /**
     * A count of zero or less selects the empty icon and fixed text, makes the arrow invisible but
     * still sized, and disables the header. For example, a count of 5 takes the else branch,
     * inserts 5 into the text template, shows the arrow and enables the header.
     */
    fun updatePaidCount(count: Int) {
        if (count <= 0) {
            purchaseImage?.setImageResource(R.drawable.my_empty_video_icon)
            purchaseNumText?.text = "\u6682\u65e0\u5df2\u8d2d"
            headerView?.isEnabled = false
            arrowView?.visibility = View.INVISIBLE
        } else {
            purchaseImage?.setImageResource(R.drawable.my_purchase_videos_icon)
            purchaseNumText?.text = "\u5df2\u8d2d$count\u8282"
            arrowView?.visibility = View.VISIBLE
            headerView?.isEnabled = true
        }
    }

    /**
     * Stops the refresh indicator in every case and redraws rows only when notifyAdapter is true.
     */
    fun reload(notifyAdapter: Boolean) {
        refreshLayout?.refreshFinish(0)
        if (notifyAdapter) {
            notifyAdapter()
        }
    }

    /**
     * Delivered on the main thread; message types other than "videoPaidFinish" fall through the
     * when without effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    @Throws(JSONException::class)
    fun event(message: EventMessage) {
        when (message.getType()) {
            "videoPaidFinish" -> {
                val paidInfo = message.getData()
                presenter?.handlePaidInfo(paidInfo)
            }
        }
    }

    public override fun onRetry() {
        ArticleReadCache.clear()
        presenter?.loadArticles(false)
    }

    /**
     * Reloads without clearing ArticleReadCache, unlike onRetry and pull-down refresh.
     */
    fun loadData() {
        presenter?.loadArticles(false)
    }

    fun notifyAdapter() {
        adapter?.notifyDataSetChanged()
    }

    private class ScrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, state: Int) {
        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        }

    }

}
