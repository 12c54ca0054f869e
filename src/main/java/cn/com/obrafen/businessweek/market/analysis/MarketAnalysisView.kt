/*
 * Shows one category of market analysis articles as a list under a banner header, loading them
 * page by page as the user pulls up. setSendMessage(false) resets paging, picks the banner advert
 * for the category from type and loads its image into the header, then asks DataRequester for the
 * current page. The callback adds to or replaces articles and posts a code to handler, which
 * passes the list to the adapter and ends the load-more state. The code shares page, hasMore and
 * articles: onLoadMore raises page before calling setSendMessage(true), and the callback lowers it
 * again when no StockNewsEntry comes back.
 */
package cn.com.obrafen.businessweek.market.analysis

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import cn.com.obrafen.CommonApplication
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.market.MarketLinkHelper
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.model.AdvUtils
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.StockNewsEntry
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.util.ActivityHelper
import cn.com.obrafen.widget.BaseView
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout
import cn.com.obrafen.widget.newrefresh.PullableListView
import cn.com.drararel.SlateApplication
import cn.com.drararel.model.Entry
import cn.com.drararel.util.DeviceInfo
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * The type string chooses the banner advert source and the page fetched, and it is also given to
 * the adapter and to the item click helper.
 */
class MarketAnalysisView(context: Context?, val type: String) : BaseView(context) {
    private var refreshLayout: PullToRefreshLayout? = null
    private var listView: PullableListView? = null
    private var adapter: StockNewsAdapter? = null
    private var headerImage: ImageView? = null
    /**
     * Holds every page loaded so far; the adapter receives this same list through setItems each
     * time the handler runs.
     */
    private var articles: MutableList<ArticleItem> = ArrayList()
    private var bannerList: MutableList<ArticleItem> = ArrayList()
    /**
     * Page numbers start at 1; a reset sets the value back to 1.
     */
    private var page = 1
    /**
     * Turns false when a load-more page returns fewer than 10 articles, after which pulling up
     * only ends the load-more state.
     */
    private var hasMore = true
    /**
     * Assigned in init after the view setup calls; the listeners set up in initViews4 reach it
     * only when they fire later.
     */
    private lateinit var handler: Handler

    init {
        initViews4()
        initViews()
        // Message codes: 0 refreshes the list after a first page, 1 refreshes it and ends
        // load-more, 2 only ends load-more.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    0 -> adapter?.setItems(articles)
                    1 -> {
                        adapter?.setItems(articles)
                        refreshLayout?.loadMoreFinish(0)
                    }
                    2 -> {
                        refreshLayout?.loadMoreFinish(0)
                    }
                }
            }
        }
    }


    /**
     * The article id travels twice, once as a string built by concatenation and once inside the
     * item itself.
     */
    private fun startArticleActivity(articleItem: ArticleItem) {
        val intent = Intent(context, CommonApplication.articleActivityClass)
        intent.putExtra("key_push_article_id", "" + articleItem.articleId)
        intent.putExtra("key_push_article", articleItem)
        intent.putExtra("key_push_article_level", articleItem.level)
        context.startActivity(intent)
    }


    /**
     * The layout is inflated without attaching, then added to this view at the end once the list
     * and header are set up.
     */
    private fun initViews4() {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.stock_news_list, this, false)
        refreshLayout = view.findViewById(R.id.refresh_view)
        refreshLayout?.setPadding(0, 0, 0, 0)
        refreshLayout?.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                // 加载下一页
                if (hasMore) {
                    // Raising page first means the request asks for the next page; the callback
                    // steps it back if the response is not a StockNewsEntry.
                    page++
                    setSendMessage(true)
                } else {
                    handler.sendEmptyMessage(2)
                }
            }

            // Left empty because pull-down is turned off on the list below.
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
            }
        })

        adapter = StockNewsAdapter(context)
        listView = view.findViewById(R.id.stock_news_listview) as? PullableListView
        listView?.setDisablePullUp(false)
        listView?.setDisablePullDown(true)
        listView?.setOnScrollListener(ScrollListener())
        listView?.setBackgroundColor(resources.getColor(R.color.white_bg))
        listView?.isVerticalScrollBarEnabled = false
        // A transparent selector, so pressed rows show no highlight.
        listView?.selector = ColorDrawable(0)
        listView?.setDivider(null)
        listView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions count the header row: with one header, position 1 maps to article 0
                // and a header tap gives -1, which is ignored.
                val i = position - (listView?.headerViewsCount ?: 0)
                if (i >= 0) {
                    var items =  adapter?.getItems()
                    var item:ArticleItem? = null
                    items?.run {
                      item = items[i]
                    }
                    item?.run {
                        startArticleActivity(item!!)
                    }
                    // Reported for every tap below the header, even when no item was found.
                    ActivityHelper.onMarketAnalysisItemClick(context, type)

                }
            }
        }
        var headView = LayoutInflater.from(context).inflate(R.layout.view_market_analysis_header_view,null,false)
        headerImage = headView.findViewById(R.id.view_market_analysis_header_im)
        listView?.addHeaderView(headView)
        listView?.setAdapter(adapter)
        adapter?.setNewsType(type)
        addView(view)
    }

    fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * A false argument is a full reload: the paging state and articles are cleared before page 1
     * is requested.
     */
    override fun setSendMessage(isLoadMore: Boolean) {
        showLoading(false)
        if (!isLoadMore) {
            Log.e("hhjj","type"+type)
            hasMore = true
            articles.clear()
            page = 1
            bannerList.clear()
            if (type == "institution") {
                bannerList.addAll(AdvUtils.getMarketsJiGouTopBannerAdv())
            } else if (type == "macro") {
                bannerList.addAll(AdvUtils.getMarketsHongGuanTopBannerAdv())
            } else if (type == "investment") {
                bannerList.addAll(AdvUtils.getMarketsTouZiTopBannerAdv())
            }
            // Only the first advert in the list is used for the header.
            if(bannerList.size > 0){
                var item = bannerList[0];
                val url = AdvUtils.getImageUrl(item)
                if(!TextUtils.isEmpty(url)){
                    // The link is captured here so that the header's click listener opens this
                    // advert's link.
                    val b = item.slateLink // 广告链接
                    headerImage?.run {
                        setOnClickListener { v ->
                            MarketLinkHelper.openLink(this@MarketAnalysisView.context, b)
                        }
                    }

                    // The screen width is read once, before the asynchronous image load starts.
                    val screenWidth = SlateApplication.screenWidth
                    ImageLoader.getInstance().loadImage(url, DeviceInfo.createDisplayOptions(),
                            object: com.nostra13.universalimageloader.core.listener.ImageLoadingListener{
                                override fun onLoadingStarted(imageUri: String, view: View?) {
                                }

                                override fun onLoadingFailed(imageUri: String, view: View?, failReason: com.nostra13.universalimageloader.core.assist.FailReason) {
                                }

                                override fun onLoadingComplete(imageUri: String, view: View?, loadedImage: Bitmap?) {
                                    if (loadedImage != null && loadedImage!!.getWidth() > 0 && loadedImage!!.getHeight() > 0) {
                                        val w = loadedImage.getWidth()
                                        val h = loadedImage.getHeight()
                                        // The header keeps the image's aspect ratio at full screen
                                        // width; for example, a 750x300 image gives 0.4, and on a
                                        // 1080-wide screen the height becomes 432.
                                        val hfrom_loaded_image = h.toFloat() / w.toFloat()
                                        val hfrom_param_h = screenWidth * hfrom_loaded_image

                                        val lp = headerImage?.getLayoutParams()
                                        // If the header has no layout params, the bitmap is never
                                        // set and the header stays as inflated.
                                        if (lp != null) {
                                            lp?.width = screenWidth
                                            lp?.height = hfrom_param_h.toInt()
                                            headerImage?.setLayoutParams(lp)
                                            headerImage?.setImageBitmap(loadedImage)
                                            headerImage?.setScaleType(ImageView.ScaleType.FIT_XY)
                                        }
                                    }
                                }

                                override fun onLoadingCancelled(imageUri: String, view: View?) {
                                }

                            })
                }

            }

        }
        // The page sent is 1 after a reset, or the value onLoadMore just raised.
        DataRequester.getInstance(context).fetchPage(page, type, object : DataCallback {
            override fun setData(entry: Entry?) {
                hideLoadingView()
                // Any entry that is not a StockNewsEntry, including null, changes no items. For a
                // load-more it steps the page back and ends the load-more.
                if (entry is StockNewsEntry) {
                    if (isLoadMore) {
                        // A short page is taken as the last one; for example, 7 articles set
                        // hasMore to false but are still appended.
                        if ((entry as StockNewsEntry).articleList.size < 10) {
                            hasMore = false
                            articles.addAll(entry.articleList)
                            handler.sendEmptyMessage(1)
                        } else {
                            hasMore = true
                            articles.addAll(entry.articleList)
                            handler.sendEmptyMessage(1)
                        }
                    } else {
                        // A first-page result replaces the list rather than appending to it.
                        hasMore = true
                        articles.clear()
                        articles.addAll(entry.articleList)
                        handler.sendEmptyMessage(0)
                    }
                } else if (isLoadMore) {
                    page--
                    handler.sendEmptyMessage(2)
                }
            }
        })

    }

    /**
     * Retry does nothing here; a reload happens only through setSendMessage.
     */
    override fun onRetry() {

    }

    /**
     * Lifecycle hooks are empty; no image loads or requests are paused or resumed.
     */
    fun onResume() {
    }

    fun onPause() {
    }

    /**
     * Attached to the list but reacts to no scroll events; paging is driven only by the pull-up
     * listener.
     */
    class ScrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int,
                              visibleItemCount: Int, totalItemCount: Int) {

        }

    }
}
