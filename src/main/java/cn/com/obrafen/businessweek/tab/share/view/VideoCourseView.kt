/*
 * Shows a pull-to-refresh list of video courses and hands loading, purchase handling and
 * navigation to a VideoCoursePresenter. Construction runs initPresenter and then initView, which
 * inflates the layout, wires the refresh callbacks, adds a purchase header for one source value,
 * and attaches the adapter. Pull-down refresh and onRetry clear ArticleReadCache before asking the
 * presenter to load. The presenter reports back through reload and updatePaidCount. The view
 * registers with EventBus when it is built, so onDestroy must be called to unregister it.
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
import cn.com.obrafen.businessweek.tab.share.videocourse.VideoCoursePresenter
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
 * source decides whether the purchase header is built (only for "SHARE_TAP") and is also handed to
 * the adapter; cuTagName goes only to the adapter.
 */
class VideoCourseView(context: Context?, val source: String = "", val cuTagName: String = "") : BaseView(context) {

    private var refreshLayout: PullToRefreshLayout? = null

    private var headerView: View? = null
    private var listView: PullableListView? = null
    private var adapter: VideoCourseAdapter? = null
    private var presenter: VideoCoursePresenter? = null

    /**
     * These header fields stay null unless source is "SHARE_TAP", so every use goes through safe
     * calls.
     */
    private var headerContainer: FrameLayout? = null
    private var purchaseImage: ImageView? = null
    private var purchaseNumText: TextView? = null
    private var arrowView: View? = null

    /**
     * The presenter must exist before initView, because the adapter receives the presenter value
     * when it is constructed and would otherwise get null.
     */
    init {
        initPresenter()
        initView()
    }

    /**
     * Pairs with the register call in initPresenter; if this is skipped, EventBus keeps a
     * reference to this view.
     */
    fun onDestroy() {
        presenter?.release()
        EventBus.getDefault().unregister(this)
    }

    fun releasePlayer() {
        JZVideoPlayer.goOnPlayOnPause()
    }

    /**
     * The header is added to the list before setAdapter runs in initView, which older ListView
     * versions require for header views.
     */
    private fun initHeader() {
        if ("SHARE_TAP" == source) {
            headerContainer = FrameLayout(context)
            listView?.addHeaderView(headerContainer)

            // Inflated against the container without attaching, then added explicitly below so the
            // container's layout params are used.
            headerView = LayoutInflater.from(context).inflate(R.layout.view_video_course_list_header, headerContainer, false)
            purchaseImage = headerView?.findViewById(R.id.my_purchase_video_im)
            purchaseNumText = headerView?.findViewById(R.id.my_purchase_video_num_tv)
            arrowView = headerView?.findViewById(R.id.my_video_course_arrow_im)

            headerContainer?.removeAllViews()
            headerContainer?.addView(headerView)
            // updatePaidCount disables this view when the count is zero or less, and a disabled
            // view does not deliver these clicks.
            headerView?.setOnClickListener {
                presenter?.openMyVideoCourses()
            }
        }
    }

    private fun initPresenter() {
        presenter = VideoCoursePresenter(this)
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent; the root is attached to this view only at the end of initView.
        val rootView = inflater.inflate(R.layout.view_video_course, null)
        refreshLayout = rootView.findViewById<View>(R.id.refresh_view) as? PullToRefreshLayout
        refreshLayout?.setPadding(0, 0, 0, 0)
        refreshLayout?.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                ArticleReadCache.clear()
                presenter?.loadTagArticles(false)
            }

            // Nothing is loaded here; the load-more state is ended at once, and pull-up is also
            // disabled on the list below.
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

        // The release listener has an empty body, so release callbacks from the adapter have no
        // effect here.
        adapter = VideoCourseAdapter(cuTagName, presenter, context, OnVideoReleaseListener { })
        adapter?.setSource(source)
        listView?.setAdapter(adapter)

        addView(rootView)
    }

    /**
     * A count of 0 or less shows the empty icon and the fixed escaped text, hides the arrow while
     * keeping its space, and disables the header. A count of 3 takes the else branch, puts 3 into
     * the text template and re-enables the header. Without the header (source not "SHARE_TAP")
     * every line does nothing.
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
     * The refresh indicator is always stopped; passing false leaves the rows as they are.
     */
    fun reload(notifyAdapter: Boolean) {
        refreshLayout?.refreshFinish(0)
        if (notifyAdapter) {
            notifyAdapter()
        }
    }

    /**
     * Runs on the main thread, so views may be touched. Only the "videoPaidFinish" type is
     * handled, and its data goes to the presenter unchanged.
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
        presenter?.loadTagArticles(false)
    }

    /**
     * Unlike onRetry and pull-down refresh, this leaves ArticleReadCache intact.
     */
    fun loadData() {
        presenter?.loadTagArticles(false)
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
