/*
 * Shows a pull-to-refresh list of the user's video courses, backed by a VideoCoursePresenter
 * created in "MY_VIDEO" mode and drawn by a VideoCourseAdapter. The presenter is built before the
 * view because the adapter setup and the first load both read it. Pull-down, BaseView retry and
 * refresh all reload through loadData(false). Load-more is switched off. The remaining public
 * methods redraw the list, cancel the presenter's pending messages or pause the shared
 * JZVideoPlayer, and the list keeps its default divider.
 */
package cn.com.obrafen.businessweek.tab.share.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.videocourse.VideoCourseAdapter
import cn.com.obrafen.businessweek.videocourse.VideoCoursePresenter
import cn.com.obrafen.widget.BaseView
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout
import cn.com.obrafen.widget.newrefresh.PullableListView
import cn.jzvd.JZVideoPlayer

/**
 * 我的视频课程页面

 */
class MyVideoCourseView(context: Context?, val source: String = "", val cuTagName: String = "") : BaseView(context) {
    var myVideoCoursePresenter: VideoCoursePresenter? = null
    var videoCourseRefreshLayout: PullToRefreshLayout? = null
    var videoCourseListview: PullableListView? = null
    var videoCourseAdapter: VideoCourseAdapter? = null


    /**
     * If initView ran before initPresenter, the adapter would get a null presenter and the first
     * loadData call would be skipped silently.
     */
    init {
        initPresenter()
        initView()
    }

    /**
     * 初始化逻辑层
     */
    private fun initPresenter() {
        myVideoCoursePresenter = VideoCoursePresenter(context, "MY_VIDEO")
    }

    private fun initView() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.my_video_course_view, null)
        // A missing or differently typed refresh_view leaves this field null, and the padding and
        // listener calls are then skipped.
        videoCourseRefreshLayout = contentView.findViewById<View>(R.id.refresh_view) as? PullToRefreshLayout
        videoCourseRefreshLayout?.setPadding(0, 0, 0, 0)
        videoCourseRefreshLayout?.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                myVideoCoursePresenter?.loadData(false)
            }

            // Since the list disables pull-up, any load-more request is closed immediately with no
            // data request.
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
        videoCourseListview?.setOnScrollListener(ScrollListener())
        // The adapter is given the presenter's item collection plus the presenter, so it renders
        // what the presenter loads, and notifyAdapterChanged triggers a redraw.
        videoCourseAdapter = VideoCourseAdapter("", context, myVideoCoursePresenter?.getArticleItems(), myVideoCoursePresenter)
        videoCourseListview?.adapter = videoCourseAdapter
        // The first fetch starts during construction, before the content view is attached.
        myVideoCoursePresenter?.loadData(false)
        addView(contentView)
        // initViews from BaseView is called only after the content has been added to this view.
        initViews()
    }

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
