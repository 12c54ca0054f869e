/*
 * Shows a pull-to-refresh list of serial video courses, backed by a VideoCoursePresenter created
 * in "SERIAL_VIDEO" mode. Construction builds the presenter first. It then inflates the layout,
 * hands the presenter's items to a SerialVideoCourseAdapter and starts the first load. Pull-down,
 * retry and refresh all go through the same loadData(false) call. The public methods let a host
 * redraw the list, cancel the presenter's pending messages and pause the shared JZVideoPlayer.
 */
package cn.com.obrafen.businessweek.tab.share.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.videocourse.SerialVideoCourseAdapter
import cn.com.obrafen.businessweek.videocourse.VideoCoursePresenter
import cn.com.obrafen.widget.BaseView
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout
import cn.com.obrafen.widget.newrefresh.PullableListView
import cn.jzvd.JZVideoPlayer

/**
 * 我的视频课程分册页面

 */
class MySerialVideoCourseView(context: Context?, val source: String = "", val cuTagName: String = "") : BaseView(context) {
    var myVideoCoursePresenter: VideoCoursePresenter? = null
    var videoCourseRefreshLayout: PullToRefreshLayout? = null
    var videoCourseListview: PullableListView? = null
    var videoCourseAdapter: SerialVideoCourseAdapter? = null

    /**
     * Order matters: initView reads myVideoCoursePresenter for the adapter and the first load, so
     * if it ran first each safe call would be skipped and the list would stay empty.
     */
    init {
        initPresenter()
        initView()
    }

    /**
     * 初始化逻辑层
     */
    private fun initPresenter() {
        myVideoCoursePresenter = VideoCoursePresenter(context, "SERIAL_VIDEO")
    }

    private fun initView() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.my_video_course_view, null)
        // The safe cast leaves the field null if the view is missing or of another type, and every
        // later call on it is then skipped.
        videoCourseRefreshLayout = contentView.findViewById<View>(R.id.refresh_view) as? PullToRefreshLayout
        videoCourseRefreshLayout?.setPadding(0, 0, 0, 0)
        videoCourseRefreshLayout?.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                myVideoCoursePresenter?.loadData(false)
            }

            // Pull-up is disabled on the list below, so a load-more request is ended at once
            // without fetching anything.
            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                videoCourseRefreshLayout?.loadMoreFinish(0)
            }
        })

        videoCourseListview = contentView.findViewById<View>(R.id.video_course_listview) as? PullableListView
        videoCourseListview?.setBackgroundColor(resources.getColor(R.color.white_bg))
        videoCourseListview?.isVerticalScrollBarEnabled = false
        //去除滚动背景色
        videoCourseListview?.selector = ColorDrawable(Color.TRANSPARENT)
        //去除上拉加载
        videoCourseListview?.setDisablePullUp(true)
        // Unlike MyVideoCourseView, this list also drops its row divider.
        videoCourseListview?.divider = null
        videoCourseListview?.setOnScrollListener(ScrollListener())
        // The adapter receives the presenter's item collection and the presenter itself, so rows
        // show what the presenter has loaded, and notifyAdapterChanged asks it to redraw.
        videoCourseAdapter = SerialVideoCourseAdapter("", context, myVideoCoursePresenter?.getArticleItems(), myVideoCoursePresenter)
        videoCourseListview?.adapter = videoCourseAdapter
        myVideoCoursePresenter?.loadData(false)
        addView(contentView)
        // BaseView's initViews runs only after the inflated content has been added as a child.
        initViews()
    }

    /**
     * Retry from BaseView uses the same load path as pull-to-refresh.
     */
    override fun onRetry() {
        myVideoCoursePresenter?.loadData(false)
    }

    /**
     *  刷新我的训练营页面
     */
    fun refresh() {
        myVideoCoursePresenter?.loadData(false)
    }

    class ScrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        }

    }

    fun notifyAdapterChanged() {
        videoCourseAdapter?.notifyDataSetChanged()
    }

    fun pausePresenter() {
        myVideoCoursePresenter?.cancelMessages()
    }

    fun releaseVideo() {
        JZVideoPlayer.goOnPlayOnPause()
    }
}
