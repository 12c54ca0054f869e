/*
 * Shows a list whose header is a full-height gallery of pages built by merging the loader's
 * recommendations with AdvUtils.getCityHeaderAdv(), along with a strip of indicator bars. The init
 * block creates the CityLabLoader first and then the views, and the header is added to the list
 * before the adapter is set. AutoScrollHandler ticks advance the gallery one page at a time. Each
 * page selection updates the title, read info and indicator, then either schedules the next tick
 * or, for a page with a video, waits for a matching player event. A touch listener records the
 * drag direction in isTabShow and, on release, snaps the list either back to the top or past the
 * header.
 */
package cn.com.obrafen.businessweek.citylab

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.obrafen.CommonApplication
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.model.AdvUtils
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.listener.PageChangeListener
import cn.com.obrafen.util.ActivityHelper
import cn.com.obrafen.util.AdvHelper
import cn.com.obrafen.views.index.head.AutoScrollHandler
import cn.com.obrafen.widget.BaseView
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout
import cn.com.obrafen.widget.newrefresh.PullableListView
import cn.com.drararel.SlateApplication
import cn.com.drararel.util.DeviceInfo
import cn.jzvd.JZUserAction
import cn.jzvd.JZVideoPlayer

/**
 * 城市实验室
 */
class CityLabView(context: Context?) : BaseView(context) {


    private var refreshLayout: PullToRefreshLayout? = null
    private var headerView: View? = null
    private var listView: PullableListView? = null
    private var adapter: CityLabListAdapter? = null

    private var dataManager: CityLabLoader? = null

    private var headerContainer: FrameLayout? = null
    var headerArticleTitle: TextView? = null
    var headerArticleReadInfo: TextView? = null
    var greenGallery: CityLabCircularViewPager? = null
    var citylabIndexLl: LinearLayout? = null
    var citylabArrowLl: View? = null
    /**
     * Y of the point where the current gesture started; MOVE events are measured against it.
     */
    var downY = 0.0f
    var isMoving: Boolean = false
    var isActionDown = false
    protected var autoScrollHandler: AutoScrollHandler? = null

    /**
     * Direction of the last drag that went past 20 px: true after a downward drag, false after an
     * upward one.
     */
    var isTabShow: Boolean = true

    /**
     * Returns false so the list still receives and scrolls with every event. The listener only
     * records state and schedules the snap on release.
     */
    val mOnTouchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isActionDown = true
                    downY = event.y
                    isMoving = false
                }
                MotionEvent.ACTION_UP -> {
                    isActionDown = false
                    isMoving = false
                    // The check is posted so it runs after the list has handled the release. If
                    // any part of the header is still on screen, the list scrolls fully to the top
                    // after a downward drag, or just past the header after an upward one.
                    headerView?.post(object : Runnable {
                        override fun run() {
                            val isViewGone = isViewVisible(headerView)
                            Log.e("hhjj", "isViewCovered=" + isViewGone)
                            if (isViewGone) {
                                if (isTabShow) listView?.smoothScrollToPositionFromTop(0, 0) else scrollToHeader()

                            }
                        }
                    })

                }
                MotionEvent.ACTION_MOVE -> {
                    // A MOVE without a seen DOWN starts the gesture baseline here instead.
                    if (!isActionDown) {
                        isActionDown = true
                        downY = event.y
                        isMoving = true
                    } else {
                        val y = event.y
                        // The baseline is never reset during a gesture, so the whole drag counts.
                        // For example, downY 300 and y 270 give -30, which is below -20, so
                        // isTabShow becomes false.
                        if (y - downY < -20 && isTabShow) {
                            isTabShow = false
                        } else if (y - downY > 20 && !isTabShow) {
                            isTabShow = true
                        }
                    }
                }
            }
            return false
        }

    }

    init {
        initDataManager()
        initView()
    }

    val initGalleryPos = 300

    /**
     * Maps a gallery position onto the merged page count. With p 7 and 5 pages it returns 2, and
     * it returns -1 when there are no pages at all.
     */
    private fun wrapIndex(selectIndex:Int):Int{
        var totalSize: Int = (dataManager?.getRecommendations()?.size?:0) +( AdvUtils.getCityHeaderAdv()?.size?:0)
        if ( totalSize<=0){
            return -1
        }else{
            val index = selectIndex % totalSize
            return index
        }
    }

    /**
     * Does nothing for a null item; otherwise it passes the id as a string, the source "GREEN" and
     * the item itself to the article screen.
     */
    private fun openArticle(articleItem: ArticleItem?) {
        if (articleItem != null) {
            val intent = Intent(context, CommonApplication.articleActivityClass)
            intent.putExtra("key_push_article_id", "" + articleItem.getArticleId().toString())
            intent.putExtra("key_push_article_source", "GREEN")
            intent.putExtra("key_push_article", articleItem)
            context.startActivity(intent)
        }
    }



    private fun initHeader() {
        // Each tick moves the gallery forward one page; the start and stop hooks do nothing.
        autoScrollHandler = object : AutoScrollHandler(context) {
            override fun onScrollTick() {
                greenGallery?.showNextPage()
            }

            override fun onStartScroll() {

            }

            override fun onStopScroll() {

            }

        }
        headerContainer = FrameLayout(context)
        headerContainer?.tag = "citylabHeader"
        listView?.addHeaderView(headerContainer)
        // Inflated with the container as parent only for layout params; it is attached later, once
        // the window height is known.
        headerView = LayoutInflater.from(context).inflate(R.layout.citylab_header, headerContainer, false)
        headerArticleTitle = headerView?.findViewById(R.id.article_title)
        headerArticleReadInfo = headerView?.findViewById(R.id.article_read_info)
        citylabArrowLl = headerView?.findViewById(R.id.citylab_arrow_ll)
        greenGallery = headerView?.findViewById(R.id.citylab_gallery)
        citylabIndexLl = headerView?.findViewById(R.id.citylab_index_ll)
        greenGallery?.setListener(object : PageChangeListener{
            override fun onPageSelected(p: Int) {
                // The merged list is rebuilt on each selection, and getOrNull leaves item null
                // when p is out of range, in which case the title and read info stay unchanged.
                var cityHeaderAdv: List<ArticleItem>? = AdvUtils.getCityHeaderAdv()
                var recommendations = dataManager?.getRecommendations()
                var insertAndSortAditems = AdvUtils.insertAndSortAditems(recommendations, cityHeaderAdv)
                var item:ArticleItem? = insertAndSortAditems?.getOrNull(p)
                if(item!=null) {
                    headerArticleTitle?.setText(item.title)
                    var readInfo = ""
                    // The read info stays empty unless readtime is positive.
                    if (item.readtime > 0) {
                        readInfo = item.catName + " | 阅读完需" + item.readtime + "分钟"
                    }
                    headerArticleReadInfo?.setText(readInfo)
                }
                updateIndicator(p)

                // The ad's videolink takes precedence; the banner video URL is used only when that
                // link is missing or empty.
                var videoUrl = ""
                if (item != null && item.advSource != null
                        && item.advSource?.videolink != null
                        && (item.advSource?.videolink?.length ?: 0) > 0) {
                    videoUrl = item.advSource?.videolink ?: ""
                } else if (item != null && item.getBannerVideoUrl() != null && (item.getBannerVideoUrl()?.length ?: 0) > 0) {
                    videoUrl = item.getBannerVideoUrl() ?: ""
                }

                if(videoUrl.length>0) {
                    // This replaces the player's global user-action listener. Any event whose URL
                    // equals this page's video resumes the auto-scroll.
                    JZVideoPlayer.setJzUserAction(object : JZUserAction {
                        override fun onEvent(type: Int, url: Any?, screen: Int, vararg objects: Any?) {
                            if (videoUrl == url) {
                                scheduleAutoScroll(wrapIndex(p))
                            }
                        }
                    })
                    // Pending ticks are cancelled so the gallery does not move away while the
                    // video is being started.
                    autoScrollHandler?.removeCallbacksAndMessages(null)
                    val gallery = greenGallery
                    // After 1.5 s, the first child whose left edge is at window x 0 (the page
                    // aligned with the screen) gets clickVisibleControls.
                    greenGallery?.postDelayed({
                        val childCount = gallery?.childCount?:0
                        for (i in 0 until childCount){
                            var childAt:View?= gallery?.getChildAt(i)
                            var location:IntArray = intArrayOf(0,0)
                            childAt?.getLocationInWindow(location)

                            if(location[0]==0){
                                greenGallery?.clickVisibleControls(childAt)
                                break
                            }
                        }
                    },1500)
                }else{
                    scheduleAutoScroll(wrapIndex(p))
                }
                // equals on a null tag is false, so an impression is reported only for items
                // tagged "bannerAvd".
                if ("bannerAvd".equals(item?.sourceFromTag)) {
                    AdvHelper.reportImpression(item)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        citylabArrowLl?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                scrollToHeader()
            }
        })
        listView?.setOnTouchListener(mOnTouchListener)
        // Sizing is posted so the content view has been measured, with the screen height used as a
        // fallback. The header is 50 dp shorter than the content and the gallery pages 94 dp
        // shorter, with pages as wide as the screen.
        if(context is Activity){
            var b = context as Activity
            post(object : Runnable {
                override fun run() {
                    val content = b?.window?.findViewById<View>(android.R.id.content)
                    val viewHeight = content?.measuredHeight ?: SlateApplication.screenHeight
                    // The container is cleared before headerView is added to it.
                    headerContainer?.removeAllViews()
                    val w = SlateApplication.screenWidth
                    val h = viewHeight - DeviceInfo.dpToPx(context, 50f)
                    val greenH = viewHeight-DeviceInfo.dpToPx(context, 94f)

                    greenGallery?.setBigGalleryItemWidth(w)
                    greenGallery?.setBigGalleryItemHeight(greenH)
                    // Pages made before the sizes were known (the data came first) are made again.
                    refreshContent()

                    var params = FrameLayout.LayoutParams(w,h)
                    headerContainer?.addView(headerView,params)
                }
            })
        }

    }

    private fun initDataManager(){
        // The loader holds this view.
        dataManager = CityLabLoader(this)
    }

    private fun initView(){
        var inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.view_green, null)
        refreshLayout = view.findViewById<View>(R.id.refresh_view) as? PullToRefreshLayout
        refreshLayout?.setPadding(0, 0, 0, 0)
        // Both callbacks finish immediately with 0, and both pull directions are disabled on the
        // list below.
        refreshLayout?.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                refreshLayout?.refreshFinish(0)
            }

            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                refreshLayout?.loadMoreFinish(0)
            }
        })

        listView = view.findViewById<View>(R.id.green_listview) as? PullableListView
        listView?.setDisablePullUp(true)
        listView?.setDisablePullDown(true)
        // Called before setAdapter so the header container is already in place when the adapter is
        // attached.
        initHeader()
        listView?.setBackgroundColor(context.getResources().getColor(R.color.white_bg))
        listView?.setVerticalScrollBarEnabled(false)
        // A transparent selector, so pressed rows show no highlight.
        listView?.setSelector(ColorDrawable(0))
        adapter = CityLabListAdapter(dataManager, context)
        listView?.setAdapter(adapter)
        addView(view)
        ActivityHelper.initTracker(context)
    }

    /**
     * Rebuilds one bar per page, with the selected bar orange and the others white. At screen
     * width 1080 and density 3, maxWidth is 1080-78=1002 and itemSpace is 3, so 4 pages give
     * (1002-9)/4=248 px each.
     */
    private fun updateIndicator(selectIndex: Int) {
        citylabIndexLl?.removeAllViews()
        var totalSize: Int = (dataManager?.getRecommendations()?.size?:0) +( AdvUtils.getCityHeaderAdv()?.size?:0)
        if ( totalSize<=0){
            return
        }else{
            val index = selectIndex % totalSize
            val maxWidth = SlateApplication.screenWidth - dpToPx(26f)
            val itemSpace = dpToPx(1f)
            val itemWidth = (maxWidth - itemSpace * (totalSize-1)) / totalSize
            for (i in 0 until totalSize) {
                var view =  View(citylabIndexLl?.context)
                if (i == index) {
                    view.setBackgroundColor(Color.parseColor("#ff6201"))
                } else {
                    view.setBackgroundColor(Color.parseColor("#ffffff"))
                }
                val params = LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                // Only the gaps between bars get a margin, so the row adds up to maxWidth less the
                // rounding left over from the integer division.
                if(i<totalSize-1) {
                    params.rightMargin = itemSpace
                }else{
                    params.rightMargin = 0
                }
                citylabIndexLl?.addView(view, params)
            }
        }

    }

    /**
     * Rounds to the nearest pixel: 26 dp at density 2.625 is 68.25, plus 0.5 gives 68.75, which
     * truncates to 68.
     */
    fun dpToPx(dpValue: Float): Int {
        val scale = getContext().getResources().getDisplayMetrics().density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Position headerViewsCount is the first adapter row, so that row ends up at the top and the
     * header scrolls off screen.
     */
    private fun scrollToHeader() {
        val headerViewsCount = listView?.headerViewsCount?:0
        //根据返回值判断是否需要微调
        if(isViewFullyVisible(headerView)){
            listView?.smoothScrollToPositionFromTop(headerViewsCount, 0)
        }else {
            // When the header is only partly on screen, the row is placed 20 dp above the top
            // edge.
            listView?.smoothScrollToPositionFromTop(headerViewsCount, DeviceInfo.dpToPx(context, -20f))
        }
    }

    private fun scheduleAutoScroll(position:Int) {
        // After 500 ms the handler is asked to schedule its next tick, which then calls
        // showNextPage.
        autoScrollHandler?.postDelayed(object : Runnable {
            override fun run() {
                autoScrollHandler?.scheduleNext()
            }

        }, 500)
    }


    /**
     * True when any part of the view is on screen; a null view gives false.
     */
    fun isViewVisible(view: View?):Boolean {
        val rect = Rect()
        val localVisible : Boolean = view?.getGlobalVisibleRect(rect) ?: false
        return localVisible
    }

    fun isViewFullyVisible(view: View?): Boolean {
        val rect = Rect()
        val localVisible : Boolean = view?.getGlobalVisibleRect(rect) ?: false
        // The view counts as fully visible only when its visible height is at least its measured
        // height.
        val fullHeightVisible =rect.bottom-rect.top >= (view?.measuredHeight ?: 0)
        return localVisible && fullHeightVisible
    }

    public override fun onRetry() {
       dataManager?.loadArticles(false)
    }

    fun reloadData() {
        // Shows the loading state before requesting the articles again.
        showLoading(false)
        dataManager?.loadArticles(false)
    }

    /**
     * Redraws the list and rebuilds the gallery pages from the current recommendations and header
     * ads.
     */
    fun refreshContent() {
        adapter?.notifyDataSetChanged()
        var cityHeaderAdv: List<ArticleItem>? = AdvUtils.getCityHeaderAdv()
        var insertAndSortAditems = AdvUtils.insertAndSortAditems(dataManager?.getRecommendations(), cityHeaderAdv)
        greenGallery?.setDataForPager(insertAndSortAditems)
    }

    fun stopAutoScroll() {
        autoScrollHandler?.pauseScroll()
    }

    /**
     * Always ends the loading view and the load-more state, but only redraws the content when
     * notify is true.
     */
    fun refreshAll(notify: Boolean) {
        hideLoadingView()
        refreshLayout?.loadMoreFinish(0)
        if (notify) {
            refreshContent()
        }
    }

    fun onPause() {

    }

    fun onPageSelected(pos: Int) {

    }
}
