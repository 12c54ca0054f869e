/*
 * Shows a sortable, paged list of stocks with a header row for sorting and a top banner ad.
 * refreshList fetches the first page for the current sortField and sortOrder, replaces stockList
 * and reloads the banner. loadMore appends the next page, using the size of stockList as the
 * offset, until a page shorter than PAGE_SIZE clears hasMore. Pull-down and the two header sort
 * buttons call refreshList, pull-up calls loadMore, and tapping a row launches the single-stock
 * screen for that entry.
 */
package cn.com.obrafen.businessweek.stock

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.model.AdvUtils
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.StockListEntry
import cn.com.obrafen.model.StockListEntry.StockEntry
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.util.LinkRouter
import cn.com.obrafen.widget.BaseView
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout
import cn.com.obrafen.widget.newrefresh.PullableListView
import cn.com.drararel.SlateApplication
import cn.com.drararel.model.Entry
import cn.com.drararel.util.DeviceInfo
import cn.jzvd.JZVideoPlayer
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

/**
 * 股票列表控件
 */
class StockListView : BaseView {

    /**
     * Built lazily by getCachedView; it maps a view id to the result of findViewById.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Set true at the end of construction so that the first sort tap selects order "1" instead of
     * flipping it. toggleSortOrder clears it, and setFristOnSortClick can set it again.
     */
    private var firstSortClick = false
    private var refreshLayout: PullToRefreshLayout? = null
    private var listView: PullableListView? = null
    private var topBannerView: ImageView? = null
    private var adapter: StockListAdapter? = null

    private var lastPxSortView: View? = null
    private var changeRateView: View? = null

    /**
     * stockEntry is assigned before buildView because buildView reads its date and isHKStock flag
     * for the header label. buildView also runs before initViews.
     */
    constructor(context: Context?, stockEntry: StockEntry? = null) : super(context) {
        this.stockEntry = stockEntry
        buildView()
        initViews()
        firstSortClick = true
    }

    var stockEntry: StockEntry? = null

    /**
     * Both fetches send these two values. sortOrder is always "1" or "0".
     */
    private var sortField: String = "market_value"
    private var sortOrder: String = "1"
    private var offset = 1
    private var hasMore = true

    /**
     * Both sort columns share one order. If firstSortClick is false, a tap on last price after "1"
     * on change rate gives "0", even though the column changed.
     */
    private fun toggleSortOrder() {
        if (firstSortClick) {
            firstSortClick = false
            sortOrder = "1"
            return
        }
        if (sortOrder == "1") {
            sortOrder = "0"
        } else {
            sortOrder = "1"
        }
    }

    private fun buildView() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.stock_list_view, this, false)
        refreshLayout = contentView.findViewById(R.id.refresh_view)
        refreshLayout?.setPadding(0, 0, 0, 0)
        refreshLayout?.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                this@StockListView.refreshList()
            }

            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                loadMore()
            }
        })

        listView =
            contentView.findViewById<View>(R.id.stock_news_listview) as? PullableListView
        listView?.setOnScrollListener(StockListScrollListener())
        listView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The header takes list position 0. With one header, a tap at position 3 opens
                // stockList[2]. A tap on the header gives a negative index and is ignored.
                val adapterPos = position - (listView?.headerViewsCount ?: 0)
                if (adapterPos < 0) {
                    return
                }
                val entry = stockList.get(adapterPos)
                val launchIntent = Intent()
                // The target screen is found through this action string, and the entry is passed
                // under the "stockEntry" extra.
                launchIntent.action = "cn.com.obrafen.businessweek.singlestock.launch.action"
                val bundle = Bundle()
                bundle.putSerializable("stockEntry", entry)
                launchIntent.putExtras(bundle)
                this@StockListView.context.startActivity(launchIntent)
            }
        })
        listView?.setBackgroundColor(resources.getColor(R.color.white_bg))
        listView?.isVerticalScrollBarEnabled = false
        listView?.selector = ColorDrawable(0)
        adapter = StockListAdapter(context)

        val headerView =
            LayoutInflater.from(context).inflate(R.layout.stock_list_view_header, null, false)
        topBannerView = headerView?.findViewById<View>(R.id.stock_top_banner_adv_im) as? ImageView
        val refreshTextView = headerView.findViewById<View>(R.id.refresh_time_tv) as TextView
        var refreshLabel = ""
        val entry = stockEntry
        val entryDate = entry?.date
        if (entryDate != null) {
            refreshLabel = entryDate
        }
        // isHKStock entries show the date as it is. All other entries get " EDT" appended, so a
        // missing date shows only " EDT".
        refreshTextView.text = if (null != entry && entry.isHKStock) {
            refreshLabel
        } else {
            "$refreshLabel EDT"
        }

        changeRateView = headerView.findViewById(R.id.change_rate_ll)
        // Each sort button sets its field, updates the order and reloads from the first page.
        changeRateView?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                sortField = "px_change_rate"
                toggleSortOrder()
                this@StockListView.refreshList()
            }
        })

        lastPxSortView = headerView.findViewById(R.id.last_px_sort_ll)
        lastPxSortView?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                sortField = "last_px"
                toggleSortOrder()
                this@StockListView.refreshList()
            }
        })

        listView?.addHeaderView(headerView)

        listView?.setAdapter(adapter)
        this.addView(contentView)
    }

    fun isFirstSortClick(): Boolean {
        return firstSortClick
    }

    fun resetAndReload() {
        // The loading view is hidden again in the refresh callback.
        showLoading(false)
        this.refreshList()
    }


    fun notifyDataChanged() {
        adapter?.notifyDataSetChanged()
    }

    fun loadMore() {
        if (hasMore) {
            // The offset is the number of rows already held. For example, two full pages give
            // offset "40".
            offset = stockList.size
            DataRequester.getInstance(context).fetchStockSort(stockEntry, sortField, sortOrder, offset.toString(), object : DataCallback {
                override fun setData(entry: Entry?) {
                    hideLoadingView()
                    if (entry is StockListEntry) {
                        stockList.addAll(entry.stockList)
                        adapter?.setStocks(stockList)
                        // A short page, for example 15 of 20 rows, ends paging. After that,
                        // pull-up only stops the indicator.
                        if (entry.stockList.size < PAGE_SIZE) {
                            hasMore = false
                        }
                    }
                    // This runs whatever entry arrives, so the pull-up indicator stops even when
                    // no stock data came back.
                    refreshLayout?.loadMoreFinish(0)
                }
            })
        } else {
            refreshLayout?.loadMoreFinish(0)
        }
    }

    /**
     * 刷新列表数据
     */
    fun refreshList() {
        // Paging is turned back on, since a new sort or reload can return more rows than before.
        this.hasMore = true
        // A refresh (a sort tap, pull-down, tab reselect) asks for the first page again.
        offset = 0
        DataRequester.getInstance(context).fetchStockSort(stockEntry, sortField, sortOrder, offset.toString(), object : DataCallback {
            override fun setData(entry: Entry?) {
                hideLoadingView()
                if (entry is StockListEntry) {
                    // The rows are replaced, not merged, so rows from the previous sort do not
                    // remain.
                    stockList.clear()
                    stockList.addAll(entry.stockList)
                    adapter?.setStocks(stockList)
                    if (entry.stockList.size < PAGE_SIZE) {
                        this@StockListView.hasMore = false
                    }
                    // Only the first advertisement is used. The do/while(true) runs once, and its
                    // breaks act as early exits when there is no ad or the ad has no image URL.
                    val advertisements: MutableList<ArticleItem> = mutableListOf()
                    val list = AdvUtils.getStockListTopBannerAdv()
                    advertisements.addAll(list)
                    do {
                        if (advertisements.size <= 0) {
                            break
                        }
                        val article = advertisements.get(0)
                        val imgLI = AdvUtils.getImageUrl(article)
                        if (TextUtils.isEmpty(imgLI)) {
                            break
                        }
                        val link = article.slateLink
                        topBannerView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val url = "slate://web/" + link
                                LinkRouter.openLink(
                                    context,
                                    url, true, "", true
                                )
                            }

                        })
                        // The banner is sized to the full screen width, with the height taken from
                        // the image's aspect ratio.
                        val ss = SlateApplication.screenWidth
                        ImageLoader.getInstance()
                            .loadImage(
                                imgLI, DeviceInfo.createDisplayOptions(),
                                object : ImageLoadingListener {
                                    override fun onLoadingStarted(
                                        imageUri: String,
                                        view: View?
                                    ) {

                                    }

                                    override fun onLoadingComplete(
                                        imageUri: String,
                                        view: View?,
                                        loadedImage: Bitmap?
                                    ) {
                                        if (null != loadedImage && loadedImage.width > 0 && loadedImage.height > 0) {
                                            // For example, a 750x300 image on a 1080-pixel-wide
                                            // screen gives a height of 300 / 750 * 1080 = 432.
                                            val heigth = loadedImage.height.toFloat() / loadedImage.width * ss
                                            val lp = topBannerView?.layoutParams
                                            // If the banner has no layout params yet, the loaded
                                            // image is not set.
                                            if (null != lp) {
                                                lp.width = ss
                                                lp.height = heigth.toInt()
                                                topBannerView?.layoutParams = lp
                                                topBannerView?.setImageBitmap(loadedImage)
                                                topBannerView?.scaleType =
                                                    ImageView.ScaleType.FIT_XY
                                            }
                                        }


                                    }

                                    override fun onLoadingFailed(
                                        imageUri: String,
                                        view: View?,
                                        failReason: FailReason
                                    ) {

                                    }

                                    override fun onLoadingCancelled(
                                        imageUri: String,
                                        view: View?
                                    ) {

                                    }
                                }
                            )
                        break
                    } while (true)
                }
                // This runs whatever entry arrives, so the pull-down indicator always stops once
                // the callback fires.
                refreshLayout?.refreshFinish(0)
            }
        })
    }

    /**
     * Lets the owner set the first-tap rule again, so the next sort tap selects "1" again.
     */
    fun setFristOnSortClick(firstOnSortClick: Boolean) {
        this.firstSortClick = firstOnSortClick
    }


    /**
     * A response with fewer rows than this clears hasMore.
     */
    private val PAGE_SIZE = 20
    /**
     * Both fetches and the row click handler use this list, and setStocks receives this same list
     * object.
     */
    val stockList: MutableList<StockEntry> = mutableListOf()


    fun onShown() {
    }

    fun onHidden() {
    }

    class StockListScrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

        }

        override fun onScroll(
            view: AbsListView,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int
        ) {
            // When firstVisibleItem is 0, this passes 0 and one fewer visible item. Otherwise it
            // moves the first index back by one. For example, first 5, visible 8 and total 30 give
            // (4, 8, 29).
            JZVideoPlayer.onScrollReleaseAllVideos(
                view,
                if (firstVisibleItem == 0) 0 else firstVisibleItem - 1,
                if (firstVisibleItem == 0) visibleItemCount - 1 else visibleItemCount,
                totalItemCount - 1
            )
        }

    }

    override fun onRetry() {
    }

    fun clearViewCache() {
        viewCache?.clear()
    }


    /**
     * Looks each id up once and keeps the result. A null result is stored but looked up again on
     * the next call, and clearViewCache empties the map.
     */
    fun getCachedView(rid: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        var view = viewCache!![rid]
        if (view == null) {
            view = findViewById(rid)
            viewCache!![rid] = view
        }
        return view
    }
}
