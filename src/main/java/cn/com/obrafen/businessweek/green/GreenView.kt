/*
 * Builds a pull-to-refresh list whose header shows a large cover (either an image or an
 * autoplaying video) above a horizontal gallery of articles and ads, plus the list rows filled
 * from greenData and pdfData. The init block creates the presenter, inflates the list and header,
 * then builds autoScrollHandler, which advances the gallery by one position per tick. Selecting a
 * gallery item fires the adapter's header listener, which redraws the cover, title, read info and
 * headset button for that item. After the presenter finishes loading, onRefreshComplete calls
 * refreshView, which resets the gallery to initGalleryPos and starts auto-scrolling.
 */
package cn.com.obrafen.businessweek.green

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Gallery
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.obrafen.CommonApplication
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.model.AdvUtils
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.GreenListEntry
import cn.com.obrafen.util.ActivityHelper
import cn.com.obrafen.util.AdvHelper
import cn.com.obrafen.util.LinkRouter
import cn.com.obrafen.views.index.head.AutoScrollHandler
import cn.com.obrafen.views.listening.ListeningPlayerActvity
import cn.com.obrafen.widget.BaseView
import cn.com.obrafen.widget.FullVideoView
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout
import cn.com.obrafen.widget.newrefresh.PullableListView
import cn.com.drararel.SlateApplication
import cn.com.drararel.listener.OnVideoReleaseListener
import cn.com.drararel.util.DeviceInfo
import cn.com.drararel.util.UserUtils
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZMediaManager

import com.nostra13.universalimageloader.core.ImageLoader

/**
 * Uses the standard GreenView layout: a PullableListView with one header container holding the
 * cover, the logo and the gallery.
 */
class GreenView(context: Context?) : BaseView(context) {
    var greenGallery: Gallery? = null
    private var galleryAdapter: HeaderGalleryAdapter? = null
    private var headerContainer: FrameLayout? = null
    private var headerView: View? = null
    private var headRefreshListener: FullVideoView.OnHeadRefreshListener? = null
    private var adapter: GreenListAdapter? = null
    private var listView: PullableListView? = null

    var headerArticleIm: ImageView? = null
    var headerCoverLl: LinearLayout? = null
    var headerArticleTitle: TextView? = null
    var headerArticleReadInfo: TextView? = null
    var headerHeadsetImg: ImageView? = null
    private var presenter: GreenPresenter? = null
    private var refreshLayout: PullToRefreshLayout? = null
    var greenData: GreenListEntry.GreenData? = null
    var pdfData: GreenListEntry.PDFData? = null
    var greenBloombergLogoIm: ImageView? = null
    /**
     * The item last passed to the header selection listener; the auto-scroll tick reads its
     * bannerVideoUrl to decide whether to wait for the video.
     */
    var selectedItem: ArticleItem? = null
    var galleryWidth = 0
    var smallGalleryItemWidth = 0f
    var smallGalleryItemHeight = 0f
    var bigGalleryItemWidth = 0f
    var bigGalleryItemHeight = 0f
    var coverVideoPlayer: FullVideoView? = null

    val autoScrollHandler: AutoScrollHandler
    /**
     * Evaluates to 300; refreshView selects this index and each scroll tick moves forward one from
     * the adapter's current selection.
     */
    val initGalleryPos: Int = 40 * 5 + 100

    /**
     * Gallery width is the screen minus 52dp. Two small items plus one big item take 3.266
     * perWidth, which is galleryWidth minus 16dp. Example with a 1080px screen at density 3:
     * galleryWidth = 1080 - 156 = 924, perWidth = 876 / 3.266 ≈ 268.2, small height ≈ 150.9, big
     * width ≈ 339.6, big height ≈ 191.0.
     */
    private fun updateGallerySize() {
        galleryWidth = SlateApplication.screenWidth - 4 * dpToPx(13f)
        val perWidth = (galleryWidth - 2 * dpToPx(8f)) / 3.266f
        smallGalleryItemWidth = perWidth
        smallGalleryItemHeight = perWidth / 1.778f
        bigGalleryItemWidth = perWidth * 1.266f
        bigGalleryItemHeight = bigGalleryItemWidth / 1.778f

        // The gallery is only as tall as the big item, so small items fit inside it.
        val layoutParams = greenGallery?.layoutParams
        layoutParams?.height = bigGalleryItemHeight.toInt()
        layoutParams?.width = galleryWidth

        greenGallery?.layoutParams = layoutParams
        galleryAdapter?.setBigGalleryItemWidth(bigGalleryItemWidth.toInt())
        galleryAdapter?.setBigGalleryItemHeight(bigGalleryItemHeight.toInt())
        galleryAdapter?.setSmallGalleryItemHeight(smallGalleryItemHeight.toInt())
        galleryAdapter?.setSmallGalleryItemWidth(smallGalleryItemWidth.toInt())
    }

    private fun launchArticleActivity(articleItem: ArticleItem?) {
        if (articleItem == null) {
            return
        }
        // The id goes in as a string and the whole item goes in as well, tagged with the "GREEN"
        // source.
        val intent = Intent(context, CommonApplication.articleActivityClass)
        intent.putExtra("key_push_article_id", articleItem.articleId.toString() + "")
        intent.putExtra("key_push_article_source", "GREEN")
        intent.putExtra("key_push_article", articleItem)
        context.startActivity(intent)
    }

    private fun initHeaderView() {
        // Muted autostart is turned on before any cover video can be configured.
        JZMediaManager.instance().mutedAutoStart = true
        headerContainer = FrameLayout(context)
        // The header is added before the adapter is set in initListView, which older ListView
        // versions require.
        listView?.addHeaderView(headerContainer)
        galleryAdapter = HeaderGalleryAdapter(context, presenter)

        // Runs each time the adapter reports a new selected item. A non-empty bannerVideoUrl
        // chooses the video branch; otherwise the static image branch runs.
        galleryAdapter?.setHeaderItemSelectedListener(object : OnGalleryHeaderItemSelectedListener {
            override fun onItemSelected(item: ArticleItem?) {
                selectedItem = item
                var preview: String? = item?.previewUrl
                val videoCover: String? = item?.bannerVideoUrl

                if (TextUtils.isEmpty(videoCover)) {
                    // Stops any playing cover video so that only the image remains active.
                    JZVideoPlayer.releaseAllVideos()
                    coverVideoPlayer?.visibility = View.GONE
                    headerArticleIm?.visibility = View.VISIBLE

                    headerArticleIm?.scaleType = ImageView.ScaleType.CENTER_CROP

                    JZMediaManager.instance().mutedAutoStart = true
                    // For banner ads, the image comes from AdvUtils and is stretched with FIT_XY,
                    // and an impression is reported every time the ad is selected.
                    if (item?.sourceFromTag == "bannerAvd") {
                        preview = AdvUtils.getImageUrl(item)
                        headerArticleIm?.scaleType = ImageView.ScaleType.FIT_XY
                        AdvHelper.reportImpression(item)
                    }

                    ImageLoader.getInstance().displayImage(preview, headerArticleIm, DeviceInfo.createDisplayOptions())
                } else {
                    headerArticleIm?.visibility = View.GONE

                    coverVideoPlayer?.setHideVideoLinkImageView(true)
                    coverVideoPlayer?.setNeedShowVideoStartIcon(true)

                    // When the same URL is already loaded in a visible player, the data is reset
                    // without calling startVideo. The early return also skips the title, read info
                    // and headset updates below.
                    if (coverVideoPlayer?.visibility == View.VISIBLE && videoCover == JZMediaManager.getCurrentUrl()) {
                        coverVideoPlayer?.visibility = View.VISIBLE
                        JZVideoPlayer.setVideoImageDisplayType(0)
                        coverVideoPlayer?.setData("from_custom_video", "0", object : OnVideoReleaseListener {
                            override fun onRelease() {
                                // When the video releases, auto-scroll resumes; the tick pauses
                                // while a video item's player is in any state other than 6.
                                autoScrollHandler.scheduleNext()
                            }
                        }, false, item, -1, 1, object : FullVideoView.OnVideoStartListener {
                            override fun onVideoStart(isStarted: Boolean) {
                                //视频是否开始播放
                            }
                        })
                        return
                    }
                    coverVideoPlayer?.visibility = View.VISIBLE
                    JZVideoPlayer.setVideoImageDisplayType(0)
                    coverVideoPlayer?.setData("from_custom_video", "0", object : OnVideoReleaseListener {
                        override fun onRelease() {
                            autoScrollHandler.scheduleNext()
                        }
                    }, false, item, -1, 1, object : FullVideoView.OnVideoStartListener {
                        override fun onVideoStart(isStarted: Boolean) {
                            //视频是否开始播放
                        }
                    })
                    coverVideoPlayer?.startVideo()
                }

                GreenTitleUtils.setTitleWithPrefix(context, headerArticleTitle, 1f, item)//绿色读本标题

                // Read info is hidden first so that ads leave its space empty, and only non-ad
                // items show it again.
                headerArticleReadInfo?.visibility = View.INVISIBLE

                if (item?.sourceFromTag != "bannerAvd") {// 非广告
                    headerArticleReadInfo?.visibility = View.VISIBLE
                    // The category name and the read time are joined into the Chinese "minutes to
                    // finish reading" text.
                    headerArticleReadInfo?.text = item?.catName + " | " + String.format("阅读完需%s分钟", item?.readtime.toString())
                }

                // The cover click listener reads the current item back from this tag.
                headerCoverLl?.tag = item
                headerHeadsetImg?.visibility = View.VISIBLE
                // The listener is replaced on every selection, so it always opens the player for
                // the item that was selected last.
                headerHeadsetImg?.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        if (event == null) return false
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            // On press, the parent is told not to intercept, so the list and
                            // gallery do not take over the gesture before the release opens the
                            // player.
                            parent?.requestDisallowInterceptTouchEvent(true)
                        } else if (event.action == MotionEvent.ACTION_UP) {
                            val intent = Intent(context, ListeningPlayerActvity::class.java)
                            intent.putExtra("currentItem", item)
                            intent.putExtra("autoPlay", true)
                            context.startActivity(intent)
                            parent.requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                        return false
                    }
                })
            }
        })

        headerView = LayoutInflater.from(context).inflate(R.layout.green_header, headerContainer, false)

        headerCoverLl = headerView?.findViewById(R.id.header_cover_ll)

        // Ads report a click and follow their slateLink; other items open the article screen, and
        // a null item is ignored there.
        headerCoverLl?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val tag = v?.tag

                val item: ArticleItem? = tag as? ArticleItem

                if (item?.sourceFromTag == "bannerAvd") {
                    AdvHelper.reportClick(item)
                    AdvUtils.onAdvClick(context, item?.slateLink)
                } else {
                    launchArticleActivity(item)
                }
            }
        })
        greenBloombergLogoIm = headerView?.findViewById(R.id.green_bloomberg_logo_im)
        greenBloombergLogoIm?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap before greenData has loaded is ignored.
                val data = greenData ?: return
                LinkRouter.openLink(context,
                        "slate://web/" + data.link,
                        true, "", false, true)
                ActivityHelper.onLinkOpened(context)
            }
        })
        headerArticleIm = headerView?.findViewById(R.id.cover_article_im)
        // The sizing runs in post so that layoutParams exist. Width is the screen minus 26dp and
        // height is width × 0.5625. For example, 1080 - 78 = 1002 gives a height of 563.
        headerArticleIm?.post {
            val layoutParams = headerArticleIm?.layoutParams
            if (layoutParams != null) {
                val width = SlateApplication.screenWidth - DeviceInfo.dpToPx(context, 26f)
                layoutParams.width = width
                layoutParams.height = (width * 0.5625f).toInt()
                headerArticleIm?.layoutParams = layoutParams
            }
        }
        coverVideoPlayer = headerView?.findViewById(R.id.cover_videoPlayer)
        coverVideoPlayer?.post {
            val layoutParams = coverVideoPlayer?.layoutParams
            if (layoutParams != null) {
                val width = SlateApplication.screenWidth - DeviceInfo.dpToPx(context, 26f)
                layoutParams.width = width
                layoutParams.height = (width * 0.5625f).toInt()
                coverVideoPlayer?.layoutParams = layoutParams
            }
        }
        // At this point headRefreshListener has not been assigned yet, because init sets it only
        // after initListView returns; the init block registers it again afterwards.
        coverVideoPlayer?.setOnHeadRefreshListener(headRefreshListener)
        headerArticleTitle = headerView?.findViewById(R.id.article_title)
        headerArticleReadInfo = headerView?.findViewById(R.id.article_read_info)
        headerHeadsetImg = headerView?.findViewById(R.id.style5_headset_img)
        greenGallery = headerView?.findViewById(R.id.green_gallery)
        // With unselected alpha set to 1, side items are drawn at full opacity; the adapter uses
        // the selected index to tell them apart.
        greenGallery?.setUnselectedAlpha(1f)
        greenGallery?.adapter = galleryAdapter

        greenGallery?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                galleryAdapter?.setSelectItem(position)
                galleryAdapter?.notifyDataSetChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // A tap acts only on the item that is already selected. Tapping any other item opens
        // nothing; it only goes through onItemSelected.
        greenGallery?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selected = galleryAdapter?.selectItem ?: 0
                if (selected == position) {
                    // getReallyPosition maps the gallery's position to the underlying article or
                    // ad item.
                    val item = galleryAdapter?.getReallyPosition(selected)
                    if (item?.sourceFromTag == "bannerAvd") {
                        AdvUtils.onAdvClick(context, item?.slateLink)
                    } else {
                        launchArticleActivity(item)
                    }
                }
            }

        }
        // Sizes are pushed after the adapter exists, so its setters are not skipped.
        updateGallerySize()
        headerContainer?.removeAllViews()
        headerContainer?.addView(headerView)
    }

    private fun initPresenter() {
        presenter = GreenPresenter(this)
    }

    private fun initListView() {
        // The layout is inflated without a parent and then attached with addView at the end.
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_green, null)
        refreshLayout = rootView.findViewById<View>(R.id.refresh_view) as? PullToRefreshLayout
        refreshLayout?.setPadding(0, 0, 0, 0)
        refreshLayout?.setOnRefreshListener(PullRefreshListener(refreshLayout))
        listView = rootView.findViewById<View>(R.id.green_listview) as? PullableListView
        // Both pull directions are disabled on the list, so PullRefreshListener is reached only
        // through the layout itself.
        listView?.setDisablePullUp(true)
        listView?.setDisablePullDown(true)
        // initHeaderView needs both listView and presenter to exist already.
        initHeaderView()
        listView?.setBackgroundColor(resources.getColor(R.color.white_bg))
        listView?.isVerticalScrollBarEnabled = false
        listView?.selector = ColorDrawable(Color.TRANSPARENT)
        adapter = GreenListAdapter(presenter, context)
        listView?.adapter = adapter
        addView(rootView)
    }

    fun refreshData() {
        showLoading(false)
        // Results come back through onRefreshComplete.
        presenter?.loadData(false)
    }

    /**
     * The presenter is expected to have filled greenData and pdfData beforehand; this copies them
     * into the list adapter, resets the gallery and starts auto-scrolling.
     */
    fun refreshView() {
        galleryAdapter?.updateData()
        adapter?.setGreenData(greenData)
        adapter?.setPdfData(pdfData)
        adapter?.notifyDataSetChanged()
        setGalleryPosition(initGalleryPos)
        autoScrollHandler.scheduleNext()
    }

    /**
     * 暂停自动滚屏效果
     */
    fun pauseAutoScroll() {
        autoScrollHandler.pauseScroll()
    }

    /**
     * 恢复自动滚屏效果
     */
    fun resumeAutoScroll() {
        autoScrollHandler.scheduleNext()
    }

    fun onDestroy() {}

    /**
     * 结束刷新
     *
     * @param succ
     */
    fun onRefreshComplete(succ: Boolean) {
        hideLoadingView()
        // On failure the earlier content stays, and only the loading indicators are cleared.
        refreshLayout?.loadMoreFinish(0)
        if (succ) {
            refreshView()
        }
    }

    fun updateLogoVisibility() {
        val greenLogoView: View? = headerView?.findViewById(R.id.green_logo)
        // The user counts as VIP only when the read-levels string is non-null and starts with "9".
        // INVISIBLE keeps the logo's space in the layout.
        val userId = UserUtils.getReadLevels(SlateApplication.appContext)
        val state = GreenMemberState
        state.setVip(!(userId == null || !userId.startsWith("9")))
        greenLogoView?.visibility = if (state.isVip()) View.INVISIBLE else View.VISIBLE
    }

    fun cancelPendingLoads() {
        // Only forwards to the presenter's purchase check.
        presenter?.checkPurchase()
    }

    fun setGalleryPosition(index: Int) {
        // The adapter's selected index is set before setSelection so that the rebuilt views and
        // the next scroll tick both see the new position.
        galleryAdapter?.setSelectItem(index)
        greenGallery?.setSelection(index)
        galleryAdapter?.notifyDataSetChanged()
    }

    override fun onRetry() {
        presenter?.loadData(false)
    }

    init {
        initPresenter()
        initListView()
        // Video refresh start resumes auto-scroll and refresh stop pauses it.
        headRefreshListener = object : FullVideoView.OnHeadRefreshListener {
            override fun onStateChanged(isStartRefresh: Boolean) {
                if (isStartRefresh) {
                    autoScrollHandler.scheduleNext()
                } else {
                    autoScrollHandler.pauseScroll()
                }
            }
        }
        // autoScrollHandler is a val assigned here after the header exists; the header callbacks
        // that use it run only later, after construction.
        autoScrollHandler = object : AutoScrollHandler(context) {
            @SuppressLint("HandlerLeak")
            override fun onScrollTick() {
                // Example: when the selection is 300 and the item is an image, the tick selects
                // 301. When a video item's player is not in state 6, the tick pauses and does not
                // advance.
                val selectedPosition = galleryAdapter?.selectItem ?: initGalleryPos
                if (!TextUtils.isEmpty(selectedItem?.bannerVideoUrl)) {    //如果是视频
                    val playerState = coverVideoPlayer?.currentState
                    if (playerState == null || playerState != 6) {
                        this.pauseScroll()
                        return
                    }
                }
                setGalleryPosition(selectedPosition + 1)
            }

            override fun onStartScroll() {}
            override fun onStopScroll() {}
        }
        // Installs the listener on the cover player now that it has been created.
        coverVideoPlayer?.setOnHeadRefreshListener(headRefreshListener)

    }

    fun dpToPx(dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 8dp at density 3
        // gives 24.5, which becomes 24.
        return (dpValue * scale + 0.5f).toInt()
    }
}
