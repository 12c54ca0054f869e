/*
 * Builds a screen with a list whose header holds an auto-scrolling banner gallery, page dots and a
 * details block for the selected banner. The gallery shows recommended articles merged with header
 * ads. Construction inflates the layout, builds the header and fetches a scene entry that
 * openShangchengInfo later passes on. setSendMessage fetches the list; on a first-page load it
 * refills articleList and recommendList and sends message 0. The handler for message 0 pushes the
 * data into the adapter, the owning tab's marquee and the gallery. Selecting a gallery page
 * rebinds the details and redraws the dots, then either waits for a video event or schedules the
 * next scroll.
 */
package cn.com.obrafen.businessweek.pursuits.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.obrafen.CommonApplication
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.jingxuan.ShangchengInfoActivity
import cn.com.obrafen.businessweek.pursuits.PursuitsTabView
import cn.com.obrafen.model.AdvUtils
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.PursuitsListEntry
import cn.com.obrafen.model.PursuitsMarqueeList
import cn.com.obrafen.model.ShangchengIndex
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.listener.PageChangeListener
import cn.com.obrafen.util.AdvHelper
import cn.com.obrafen.util.ActivityHelper
import cn.com.obrafen.util.AppConfig
import cn.com.obrafen.util.AppLog
import cn.com.obrafen.views.index.head.AutoScrollHandler
import cn.com.obrafen.views.listening.ListeningPlayerActvity
import cn.com.obrafen.widget.BaseView
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout
import cn.com.obrafen.widget.newrefresh.PullableListView
import cn.com.drararel.SlateApplication
import cn.com.drararel.util.DeviceInfo
import cn.com.drararel.model.Entry
import cn.jzvd.JZUserAction
import cn.jzvd.JZVideoPlayer

/**
 * The tab view is captured only by messageHandler, which sets its marquee text after each
 * first-page load.
 */
class PursuitsView(context: Context?, pursuitsTabView: PursuitsTabView) :
        BaseView(context) {

    private var refreshLayout: PullToRefreshLayout? = null
    private var headerView: View? = null
    private var listView: PullableListView? = null
    private var adapter: PursuitsListAdapter? = null

    var sub_article_item: LinearLayout? = null
    var pursuitsIndexLl: LinearLayout? = null
    var sub_article_read_info: TextView? = null
    var sub_article_title: TextView? = null
    var sub_article_desc: TextView? = null
    var style5_headset_img: ImageView? = null
    var sub_article_read_info_ll: LinearLayout? = null
    var greenGallery: PursuitGalleryCircularViewPager? = null
    var initGalleryPos = 0
        private set

    /**
     * Becomes true only after message 0 has been handled; onRetry uses it to choose between
     * reloading and resuming the scroll.
     */
    var isHaveLaoded = false
    private var headerLayout: FrameLayout? = null
    /**
     * Created in initHeader; each tick advances greenGallery by one page.
     */
    protected var autoScrollHandler: AutoScrollHandler? = null

    private var shangchengItem: ShangchengIndex.ShangchengIndexItem? = null

    /**
     * Replaced as a whole on each first-page load, never merged.
     */
    private var pursuitsMarqueeList = PursuitsMarqueeList()
    var articleList: MutableList<ArticleItem> = ArrayList()  // 文章列表（不含banner推荐）
    var recommendList: MutableList<ArticleItem> = ArrayList()  // 顶部banner推荐文章列表

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs this view. Every message hides the loading view, but only what 0 also pushes
     * data to the UI.
     */
    private var messageHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            hideLoadingView()
            when (msg.what) {
                0 -> {
                    // The adapter gets a new ArrayList, so later appends to articleList do not
                    // reach it until the next message 0.
                    adapter?.updatePursuitsListData(ArrayList(articleList))
                    pursuitsTabView.setMarqueeText(pursuitsMarqueeList.getTexts())
                    refreshAdapterAndPager()
                    isHaveLaoded = true
                }
            }
        }
    }

    /**
     * initViews5 also builds the header, so the gallery and dots exist before any data arrives.
     */
    init {
        initViews5()
        initViews()
        loadShangchengIndex()
    }

    /**
     * Wraps a pager index onto the merged banner count. For example, 3 recommended items plus 2
     * ads and index 7 gives 7 % 5 = 2. Returns -1 when there is nothing to show.
     */
    private fun normalizeIndex(selectIndex: Int): Int {
        val count = recommendList.size + (AdvUtils.getPursuitsHeaderAdv()?.size ?: 0)
        if (count <= 0) return -1
        return selectIndex % count
    }

    /**
     * Sends the id both as a string and with the full item and its level. A null item turns the id
     * extra into the text "null".
     */
    private fun startArticleActivity(articleItem: ArticleItem?) {
        val intent = Intent(context, CommonApplication.articleActivityClass)
        intent.putExtra("key_push_article_id", articleItem?.articleId.toString() + "")
        intent.putExtra("key_push_article", articleItem)
        intent.putExtra("key_push_article_level", articleItem?.level)
        context.startActivity(intent)
    }

    /**
     * Only a ShangchengIndexItem result is kept; any other result is dropped, leaving
     * shangchengItem as it was (null until a fetch succeeds).
     */
    private fun loadShangchengIndex() {
        DataRequester.getInstance(context).fetchScene(context, "app1_choice_readnewspaper_android", object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry == null || entry !is ShangchengIndex.ShangchengIndexItem) {
                    return
                }
                shangchengItem = entry
            }
        })
    }

    private fun initHeader() {
        autoScrollHandler = object : cn.com.obrafen.views.index.head.AutoScrollHandler(context) {
            override fun onScrollTick() {
                greenGallery?.showNextPage()
            }

            override fun onStartScroll() {
            }

            override fun onStopScroll() {
            }

        }

        // This empty wrapper is added as the list header at once. The real header is only inflated
        // with it as parent for layout params, and is added later inside post with sizes computed
        // from the screen width.
        val frameLayout = FrameLayout(context)
        headerLayout = frameLayout
        listView?.addHeaderView(frameLayout)

        //头部
        headerView = LayoutInflater.from(context).inflate(R.layout.pursuits_header, headerLayout, false)
        pursuitsIndexLl = headerView?.findViewById(R.id.pursuits_index_ll)
        greenGallery = headerView?.findViewById(R.id.pursuit_gallery)
        sub_article_item = headerView?.findViewById(R.id.sub_article_item)

        sub_article_read_info_ll = headerView?.findViewById(R.id.sub_article_read_info_ll)
        sub_article_read_info = headerView?.findViewById(R.id.sub_article_read_info)

        sub_article_title = headerView?.findViewById(R.id.sub_article_title)
        sub_article_desc = headerView?.findViewById(R.id.sub_article_desc)
        style5_headset_img = headerView?.findViewById(R.id.style5_headset_img)

        //大图轮播
        greenGallery?.setListener(object : PageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(i: Int) {
                // Rebuilds the same merged list that refreshAdapterAndPager gives the pager, so
                // index i points to the item on screen.
                val insertList = AdvUtils.insertAndSortAditemsByDown(recommendList, AdvUtils.getPursuitsHeaderAdv())
                val b = insertList?.getOrNull(i)
                if (b != null) {
                    bindHeaderItem(b)
                }

                updateIndicator(i)

                var videoUrl = ""
                // An ad's own video link is preferred over the article's banner video URL; with
                // neither, the page is treated as a still image.
                if (b?.advSource?.videolink != null && b.advSource?.videolink!!.isNotEmpty()) {
                    videoUrl = b.advSource?.videolink ?: ""
                } else if (b?.bannerVideoUrl != null && b.bannerVideoUrl!!.isNotEmpty()) {
                    videoUrl = b.bannerVideoUrl ?: ""
                }

                if (videoUrl.isNotEmpty()) {
                    val position = i
                    // Sets a global player listener: any player event for this page's URL restarts
                    // auto-scroll. The removal on the next line stops paging while the video is
                    // showing.
                    JZVideoPlayer.setJzUserAction(object : JZUserAction {
                        override fun onEvent(type: Int, url: Any?, screen: Int, vararg objects: Any?) {
                            if (videoUrl == url) {
                                scheduleAutoScroll(normalizeIndex(position))
                            }
                        }
                    })
                    autoScrollHandler?.removeCallbacksAndMessages(null)
                    val b = greenGallery
                    // After 1.5 s, finds the child whose left edge in the window is 0, which is
                    // the page on screen (with width 1080, pages sit at -1080, 0 and 1080), and
                    // clicks its visible buttons.
                    greenGallery?.postDelayed(object : Runnable {
                        override fun run() {
                            val index = b?.childCount ?: 0
                            for (i in 0 until index) {
                                val childAt = b?.getChildAt(i)
                                val location = IntArray(2)
                                childAt?.getLocationInWindow(location)
                                if (location[0] == 0) {
                                    greenGallery?.clickVisibleButtons(childAt)
                                    return
                                }
                            }
                        }

                    }, 1500)
                } else {
                    scheduleAutoScroll(normalizeIndex(i))
                }

                // Impressions are reported only for entries tagged as banner ads.
                if (b != null && "bannerAvd" == b.sourceFromTag) {
                    AdvHelper.reportImpression(b)
                }
            }
        })

        if (context is Activity) {
            // 在view根据尺寸设置完宽高才会走
            val activity = context as Activity
            // Runs after layout. With a screen width of 1080, the gallery is 1436 px tall (1436.4
            // cut down), the whole header 1830 px, and the details block 394 px (1830.6 - 1436.4).
            post {
                val w: Int = SlateApplication.screenWidth
                val bigGalleryHeight: Double = w * 1.33 // 图片高
                val allRootHeight = w * 1.695 // 全部子布局高

                greenGallery?.setBigGalleryItemWidth(w)
                greenGallery?.setBigGalleryItemHeight(bigGalleryHeight.toInt())
                var layoutParams = greenGallery?.layoutParams
                layoutParams?.width = w
                layoutParams?.height = bigGalleryHeight.toInt()
                greenGallery?.layoutParams = layoutParams

                layoutParams = sub_article_item?.layoutParams
                layoutParams?.width = w
                layoutParams?.height = (allRootHeight - bigGalleryHeight).toInt()
                sub_article_item?.layoutParams = layoutParams

                layoutParams = FrameLayout.LayoutParams(w, allRootHeight.toInt())
                headerLayout?.removeAllViews()
                headerLayout?.addView(headerView, layoutParams)
            }
        }
    }

    /**
     * pursuits界面初始化
     */
    private fun initViews5() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_pursuits, null)
        refreshLayout = view.findViewById(R.id.refresh_view)
        refreshLayout?.setPadding(0, 0, 0, 0)
        // Both callbacks finish at once with code 0, because pulling is disabled on the list below
        // and no reload runs from here.
        refreshLayout?.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                refreshLayout?.refreshFinish(0)
            }

            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                refreshLayout?.loadMoreFinish(0)
            }

        })

        //初始化ListView
        listView = view.findViewById(R.id.pursuits_listview)
        // listView must be found before initHeader runs, since initHeader adds its header view,
        // and the header is added before the adapter is set.
        listView?.setDisablePullUp(true)
        listView?.setDisablePullDown(true)
        initHeader()
        listView?.setBackgroundColor(resources.getColor(R.color.white_bg))
        listView?.isVerticalScrollBarEnabled = false
        listView?.selector = ColorDrawable(Color.TRANSPARENT)
        adapter = PursuitsListAdapter(context)
        listView?.adapter = adapter
        addView(view)

        ActivityHelper.initTracker(context)
    }

    /**
     * 更新轮播图小标
     */
    private fun updateIndicator(selectIndex: Int) {
        // Draws one square 4 dp dot per merged banner item, with 4 dp gaps and none after the
        // last. The selected dot is found modulo the count: with 5 items, index 7 highlights dot
        // 2. When there are no items, the dots are cleared and nothing is drawn.
        pursuitsIndexLl?.removeAllViews()
        val recommendCount = recommendList.size + (AdvUtils.getPursuitsHeaderAdv()?.size ?: 0)
        if (recommendCount <= 0) return
        val select = selectIndex % recommendCount
        val dip4 = DeviceInfo.dpToPx(context, 4.0f)
        val marginRight = DeviceInfo.dpToPx(context, 4.0f)
        val width = (dip4 - (recommendCount - 1) * marginRight) / recommendCount
        val count = recommendCount
        for (i in 0 until count) {
            val dot = View(pursuitsIndexLl?.context)
            if (i == select) {
                dot.setBackgroundColor(Color.parseColor("#FFD389"))
            } else {
                dot.setBackgroundColor(Color.parseColor("#E9E9E9"))
            }
            val layoutParams = LinearLayout.LayoutParams(dip4, dip4)
            if (i < count - 1) {
                layoutParams.rightMargin = marginRight
            } else {
                layoutParams.rightMargin = 0
            }
            pursuitsIndexLl?.addView(dot, layoutParams)
        }
    }

    /**
     * Fills the details block under the gallery for the selected item. An empty category and a
     * non-positive read time are made INVISIBLE, so the layout keeps its space.
     */
    private fun bindHeaderItem(b: ArticleItem) {
        sub_article_title?.text = b.title
        val desc = b.catName
        sub_article_desc?.text = desc
        if (TextUtils.isEmpty(desc)) {
            sub_article_desc?.visibility = INVISIBLE
        } else {
            sub_article_desc?.visibility = VISIBLE
        }

        if (b.readtime <= 0) {
            sub_article_read_info_ll?.visibility = INVISIBLE
        } else {
            sub_article_read_info_ll?.visibility = VISIBLE
        }
        sub_article_read_info?.let {
            it.text = String.format("阅读完需 %s 分钟", b.readtime)
        }
        style5_headset_img?.let {
            // These header views are shared by all pages, so the icon is hidden first to keep one
            // item's audio button from showing on the next. Tapping it opens the player with this
            // item and autoplay on.
            it.visibility = GONE
            if (b.isHasAudio) {
                it.visibility = VISIBLE
                it.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(context, ListeningPlayerActvity::class.java)
                        intent.putExtra("currentItem", b)
                        intent.putExtra("autoPlay", true)
                        context.startActivity(intent)
                    }
                })
            }
        }
    }

    /**
     * Waits 500 ms and then asks the handler to schedule its next tick.
     */
    private fun scheduleAutoScroll(position: Int) {
        autoScrollHandler?.postDelayed(object : Runnable {
            override fun run() {
                autoScrollHandler?.scheduleNext()
            }
        }, 500)
    }

    /**
     * shangchengItem is still null if the scene fetch has not returned a ShangchengIndexItem.
     */
    fun openShangchengInfo() {
        val intent = Intent(context, ShangchengInfoActivity::class.java)
        intent.putExtra("ShangchengInfo_info", shangchengItem)
        intent.putExtra("ShangchengInfo_type", 8)
        context.startActivity(intent)
    }

    /**
     * Called after each first-page load. It gives the pager a freshly merged list of recommended
     * items and current header ads.
     */
    fun refreshAdapterAndPager() {
        adapter?.notifyDataSetChanged()

        val insertList = AdvUtils.insertAndSortAditemsByDown(recommendList, AdvUtils.getPursuitsHeaderAdv())
        greenGallery?.setDataForPager(insertList)
    }

    fun pauseAutoScroll() {
        autoScrollHandler?.pauseScroll()
    }

    fun onStopCleanup() {
    }

    /**
     * Every request asks for the same "0" and "20" arguments whatever isLoadMore is. Results that
     * are not a PursuitsListEntry are only logged.
     */
    override fun setSendMessage(isLoadMore: Boolean) {
        AppLog.log("PursuitsHome", "loadData isLoadMore=$isLoadMore, IS_DEBUG=${AppConfig.IS_DEBUG}")
        DataRequester.getInstance(context).fetchPursuits("0", "20", object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry == null || entry !is PursuitsListEntry) {
                    AppLog.log("PursuitsHome", "setData empty entry=$entry, isLoadMore=$isLoadMore")
                    return
                }

                AppLog.log("PursuitsHome", "setData ok list=${entry.articleList.size}, recommend=${entry.recommendList.size}, isLoadMore=$isLoadMore")

                // Load more only appends articles, and sends 2 when none came back or 1 otherwise;
                // banners and marquee stay unchanged.
                if (isLoadMore) { // 上拉加载更多
                    if (entry.articleList.size == 0) {
                        messageHandler.sendEmptyMessage(2)
                    } else {
                        articleList.addAll(entry.articleList)
                        messageHandler.sendEmptyMessage(1)
                    }
                    return
                }
                // Lists are cleared and refilled instead of replaced, so anything holding these
                // list objects sees the new data.
                articleList.clear()
                recommendList.clear()
                articleList.addAll(entry.articleList)
                recommendList.addAll(entry.recommendList)
                pursuitsMarqueeList = entry.pursuitsMarqueeList
                messageHandler.sendEmptyMessage(0)
            }
        })
    }

    /**
     * Before the first successful load this fetches again; afterwards it only resumes the banner
     * scroll.
     */
    public override fun onRetry() {
        if (isHaveLaoded) {
            autoScrollHandler?.scheduleNext()
        } else {
            setSendMessage(false)
        }
    }
}
