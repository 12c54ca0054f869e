/*
 * Builds a market overview screen from one inflated layout and keeps it refreshed. setSendMessage
 * fetches the market basic infos first, and only when that returns does it refill the company
 * highlight rows, the hk and usa hot stock lists and the advert banners. Calling
 * setSendMessage(true) starts a one-minute loop: refreshHandler then reloads with false and queues
 * the next tick itself, until onDetachedFromWindow clears its queue. Views found in inflateLayout
 * sit in nullable fields, and every later fill goes through safe calls, so a missing view only
 * drops its section. Clicks leave the view through Intents to article, listening, company
 * highlight and stock detail screens.
 */
package cn.com.obrafen.businessweek.market.basicinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.obrafen.CommonApplication
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.market.MarketLinkHelper
import cn.com.obrafen.businessweek.media.ArticleMediaHelper
import cn.com.obrafen.model.AdvUtils
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.MarketBasicInfosEntry
import cn.com.obrafen.model.StockListEntry
import cn.com.obrafen.model.StockNewsEntry
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.util.ActivityHelper
import cn.com.obrafen.widget.BaseView
import cn.com.drararel.SlateApplication
import cn.com.drararel.model.Entry
import cn.com.drararel.util.DeviceInfo

import com.nostra13.universalimageloader.core.ImageLoader

class MarketBasicInfoView(context: Context?) : BaseView(context) {

    /**
     * Each StockRowBuilder fills only its own hot list, from its own fetch: hkStockAdapter writes
     * hkHotStockList and usaStockAdapter writes usaHotStockList.
     */
    private var hkStockAdapter: StockRowBuilder? = null
    private var usaStockAdapter: StockRowBuilder? = null
    /**
     * In setSendMessage this writes the rows from fetchMarketBasicInfos into stockNewsList, not
     * into a news list.
     */
    private var marketInfoAdapter: MarketBasicInfoAdapter? = null
    /**
     * Filled by showCompanyHighlights with the articles from loadStockNews, plus a trailing more
     * row.
     */
    private var companyHighlightList: LinearLayout? = null
    private var stockNewsList: LinearLayout? = null
    private var hkHotStockList: LinearLayout? = null
    private var usaHotStockList: LinearLayout? = null
    /**
     * These are the whole hot stock sections. loadStockLists shows each one when its list has
     * entries and hides it when the list is empty or null.
     */
    private var hkHotStockRoot: View? = null
    private var usaHotStockRoot: View? = null
    private val inflater: LayoutInflater? = null
    /**
     * These rows open an index detail screen. Their click listeners are set only once a non-empty
     * stock list has arrived, and each refresh replaces the listener.
     */
    private var hkMoreView: View? = null
    private var usaMoreView: View? = null
    /**
     * Banner frames: loadTopBanners fills left and right, and loadBanners fills the rest. A frame
     * whose advert list is empty, or whose image URL is empty, keeps whatever it showed before.
     */
    private var leftBannerView: FrameLayout? = null
    private var rightBannerView: FrameLayout? = null
    private var middleBannerView: FrameLayout? = null
    private var topBannerView: FrameLayout? = null
    private var hkBannerView: FrameLayout? = null
    private var usaBannerView: FrameLayout? = null

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so this runs before
     * refreshHandler below is initialised. inflateLayout only assigns fields declared above it.
     */
    init {
        inflateLayout()
        initViews()
    }

    // Reloads the market data every minute while message 333 keeps being rescheduled
    private var refreshHandler = object : Handler() {
        // Handler() with no Looper binds to the looper of the thread that builds the view. Each
        // tick reloads with send false, so setSendMessage leaves the queue alone. The handler
        // itself queues the next tick 60,000 ms later, whether or not the reload succeeds.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                333 -> {
                    this@MarketBasicInfoView.setSendMessage(false)
                    // Drops any tick already queued before adding the next one, so at most one 333
                    // is pending after each tick.
                    removeMessages(333)
                    sendEmptyMessageDelayed(333, 1000 * 60)
                }
            }
        }
    }

    private fun inflateLayout() {
        // Inflated with attachToRoot false and added by hand at the end, so the layout root
        // becomes a child of this view.
        val root = LayoutInflater.from(context).inflate(R.layout.market_basic_info_view, this, false)
        marketInfoAdapter = MarketBasicInfoAdapter(context)
        hkStockAdapter = StockRowBuilder(context)
        usaStockAdapter = StockRowBuilder(context)

        // as? yields null when an id is missing or the view has another type. Every later use of
        // these fields is a safe call, so such a section is skipped rather than crashing.
        topBannerView = root.findViewById<View>(R.id.markets_basic_top_banner_adv_im) as? FrameLayout
        stockNewsList = root.findViewById<View>(R.id.stock_news_listview) as? LinearLayout
        stockNewsList?.setBackgroundColor(resources.getColor(R.color.white_bg))
        companyHighlightList = root.findViewById<View>(R.id.company_stock_highlight_list) as? LinearLayout
        hkHotStockList = root.findViewById<View>(R.id.hk_hot_stock_listview) as? LinearLayout
        usaHotStockList = root.findViewById<View>(R.id.usa_hot_stock_listview) as? LinearLayout
        hkHotStockRoot = root.findViewById(R.id.hk_hot_stock_rootview)
        usaHotStockRoot = root.findViewById(R.id.usa_hot_stock_rootview)
        hkMoreView = root.findViewById<View>(R.id.hk_stock_list_bottom_more_view) as? View
        usaMoreView = root.findViewById<View>(R.id.usa_stock_list_bottom_more_view) as? View
        hkBannerView = root.findViewById<View>(R.id.markets_basic_hk_hot_banner_adv_im) as? FrameLayout
        usaBannerView = root.findViewById<View>(R.id.markets_basic_hot_usa_banner_adv_im) as? FrameLayout
        leftBannerView = root.findViewById<View>(R.id.markets_basic_left_banner_adv_im) as? FrameLayout
        rightBannerView = root.findViewById<View>(R.id.markets_basic_right_banner_adv_im) as? FrameLayout
        middleBannerView = root.findViewById<View>(R.id.markets_basic_middle_banner_adv_im) as? FrameLayout
        addView(root)
    }

    /**
     * Binds one item_style5 row. Title and image are hard casts and throw if the layout lacks
     * them, while the headset icon is optional. Image and title both log the click through
     * ActivityHelper and then open the article. The headset opens the listening player by class
     * name, with autoPlay set.
     */
    private fun bindStyle5Item(container: ViewGroup, item: ArticleItem) {
        val title = container.findViewById<View>(R.id.style5_title) as TextView
        val img = container.findViewById<View>(R.id.style5_image) as ImageView
        val headsetImg = container.findViewById<View>(R.id.style5_headset_img) as? ImageView
        ImageLoader.getInstance().displayImage(AdvUtils.getImageUrl(item), img, DeviceInfo.createDisplayOptions())

        title.text = item.title

        // The headset listener is attached even when the icon is GONE. A gone view takes no
        // touches, so the listener only acts for items with audio.
        if (item.isHasAudio) {
            headsetImg?.visibility = View.VISIBLE
        } else {
            headsetImg?.visibility = View.GONE
        }
        headsetImg?.setOnClickListener {
            val intent = Intent().setClassName(context, "cn.com.obrafen.views.listening.ListeningPlayerActvity")
            intent.putExtra("currentItem", item)
            intent.putExtra("autoPlay", true)
            context.startActivity(intent)
        }
        img.setOnClickListener {
            ActivityHelper.onArticleClick(context)
            openArticleDetail(item)
        }
        title.setOnClickListener {
            ActivityHelper.onArticleClick(context)
            openArticleDetail(item)
        }
    }

    /**
     * loadTopBanners runs first, then the top, middle, hk and usa banners in that order. Each
     * block reads only the first advert of its AdvUtils list and needs a non-empty image URL. It
     * shows the advert at full screen width, with a click that opens the advert's link. advItems
     * is cleared between blocks so each block sees only its own list.
     */
    fun loadBanners() {
        /*********处理顶部banner图*********/
        loadTopBanners()
        var advItems = mutableListOf<ArticleItem>()
        advItems.addAll(AdvUtils.getMarketsBasicTopBannerAdv())
        if (advItems.size > 0) {
            val advData = advItems[0]
            val imgAdvUrl = AdvUtils.getImageUrl(advData)

            if (!TextUtils.isEmpty(imgAdvUrl)) {
                // The link is read here and captured by the listener, so a click opens the link of
                // the advert shown at this refresh.
                val link = advData.getSlateLink()
                val realWidth = SlateApplication.screenWidth
                ArticleMediaHelper.showMedia(topBannerView, imgAdvUrl,
                        advData.videoLink, advData, context, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        MarketLinkHelper.openLink(context, link)
                    }
                }, realWidth)
            }
        }

        /************处理中部banner图************/
        advItems.clear()
        advItems.addAll(AdvUtils.getMarketsBasicMiddleBannerAdv())
        if (advItems.size > 0) {
            val advData = advItems[0]
            val imgAdvUrl = AdvUtils.getImageUrl(advData)

            if (!TextUtils.isEmpty(imgAdvUrl)) {
                val link = advData.getSlateLink()
                val realWidth = SlateApplication.screenWidth
                ArticleMediaHelper.showMedia(middleBannerView, imgAdvUrl,
                        advData.videoLink, advData, context, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        MarketLinkHelper.openLink(context, link)
                    }
                }, realWidth)
            }
        }

        /**************港股热股顶部banner图*************/
        advItems.clear()
        advItems.addAll(AdvUtils.getMarketsBasicHotHkBannerAdv())
        if (advItems.size > 0) {
            val advData = advItems[0]
            val imgAdvUrl = AdvUtils.getImageUrl(advData)

            if (!TextUtils.isEmpty(imgAdvUrl)) {
                val link = advData.getSlateLink()
                val realWidth = SlateApplication.screenWidth
                ArticleMediaHelper.showMedia(hkBannerView, imgAdvUrl,
                    advData.videoLink, advData, context, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        MarketLinkHelper.openLink(context, link)
                    }
                }, realWidth)
            }
        }

        /**************美股热股顶部banner图*************/
        advItems.clear()
        advItems.addAll(AdvUtils.getMarketsBasicHotUSABannerAdv())
        if (advItems.size > 0) {
            val advData = advItems[0]
            val imgAdvUrl = AdvUtils.getImageUrl(advData)
            if (!TextUtils.isEmpty(imgAdvUrl)) {
                Log.e("hhjj", "imgAdvUrl:" + imgAdvUrl)
                var link = advData.getSlateLink()
                var realWidth = SlateApplication.screenWidth
                ArticleMediaHelper.showMedia(usaBannerView, imgAdvUrl,
                        advData.videoLink, advData, context, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        MarketLinkHelper.openLink(context, link)
                    }
                }, realWidth)
            }
        }
    }

    /**
     * Called from loadBanners, so every banner refresh redoes the left and right top banners too.
     */
    fun loadTopBanners() {
        /*********处理顶部左边banner图*********/
        var advItemList = mutableListOf<ArticleItem>()
        advItemList.addAll(AdvUtils.getMarketsBasicTopLeftBannerAdv())
        if (advItemList.size > 0) {
            val advData = advItemList[0]
            var imgAdvUrl = AdvUtils.getImageUrl(advData)

            if (!TextUtils.isEmpty(imgAdvUrl)) {
                var link = advData.getSlateLink()
                // The screen width less 8 dp is split two thirds to the left and one third to the
                // right. For example, a 1080 px screen where 8 dp is 24 px gives (1080 - 24) * 2 /
                // 3 = 704 px here and 1056 / 3 = 352 px on the right. The 24 px go to neither
                // banner.
                val realWidth = (SlateApplication.screenWidth - DeviceInfo.dpToPx(context, 8f)) * 2 / 3
                ArticleMediaHelper.showMedia(leftBannerView, imgAdvUrl,
                        advData.videoLink, advData, context, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        MarketLinkHelper.openLink(context, link)
                    }
                }, realWidth)
            }

        }

        /*********处理顶部右边banner图*********/
        advItemList.clear()
        advItemList.addAll(AdvUtils.getMarketsBasicTopRightBannerAdv())
        if (advItemList.size > 0) {
            val advData = advItemList[0]
            var imgAdvUrl = AdvUtils.getImageUrl(advData)

            if (!TextUtils.isEmpty(imgAdvUrl)) {
                var link = advData.getSlateLink()
                val realWidth = (SlateApplication.screenWidth - DeviceInfo.dpToPx(context, 8f)) / 3
                ArticleMediaHelper.showMedia(rightBannerView, imgAdvUrl,
                        advData.videoLink, advData, context, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        MarketLinkHelper.openLink(context, link)
                    }
                }, realWidth)
            }
        }
    }

    /**
     * Does nothing on an empty list, so the rows from the previous load stay. Otherwise it clears
     * the container first, so repeated refreshes do not stack rows. It then adds one row per
     * article in list order and ends with a more row that opens CommpanyHighLightsActivity.
     */
    fun showCompanyHighlights(subArticleList: MutableList<out ArticleItem>) {
        if (subArticleList.size > 0) {
            companyHighlightList?.removeAllViews()
            for (item in subArticleList) {
                val view = LayoutInflater.from(context).inflate(R.layout.item_style5, companyHighlightList, false)
                val container = view as ViewGroup
                bindStyle5Item(container, item)
                companyHighlightList?.addView(container)
            }
            val moreView = LayoutInflater.from(context).inflate(R.layout.market_corp_item_more, companyHighlightList, false)
            val container = moreView as ViewGroup
            container.setOnClickListener {
                val intent = Intent(context, CommpanyHighLightsActivity::class.java)
                context.startActivity(intent)
                ActivityHelper.onCompanyHighlightsMoreClick(context)
            }
            companyHighlightList?.addView(container)
        }
    }

    /**
     * Only a StockNewsEntry with a non-null, non-empty articleList reaches showCompanyHighlights.
     * Any other result, null included, leaves the highlight rows as they were. The 1 and 3 are
     * passed to fetchStockNews unchanged.
     */
    fun loadStockNews() {
        DataRequester.getInstance(context).fetchStockNews(object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry is StockNewsEntry) {
                    val stockNewsEntry = entry as StockNewsEntry
                    if (stockNewsEntry.articleList != null && stockNewsEntry.articleList.size > 0) {
                        showCompanyHighlights(stockNewsEntry.articleList)
                    }
                }
            }

        }, 1, 3)
    }

    /**
     * Runs two independent fetches: fetchBanners for the hk list and fetchNotices for the usa
     * list. They can complete in either order, and each callback touches only its own section. A
     * result that is not a StockListEntry changes nothing, while a StockListEntry with an empty or
     * null list hides its section.
     */
    fun loadStockLists() {
        DataRequester.getInstance(context).fetchBanners(object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry is StockListEntry) {
                    val entry = entry as StockListEntry
                    if (entry.stockList != null && !entry.stockList.isEmpty()) {
                        hkHotStockRoot?.visibility = View.VISIBLE
                        ActivityHelper.onHkHotStockShow(context)
                        hkStockAdapter?.fillStockList(hkHotStockList, entry.stockList)

                        // The listener is built from a fixed, hard-coded index entry rather than
                        // from the fetched rows. It opens stock detail with anchorIndex 2, and
                        // setting it again on each refresh replaces the old one.
                        hkMoreView?.setOnClickListener {
                            var stockEntry = StockListEntry.StockEntry()
                            stockEntry.name = "恒生指数"
                            stockEntry.bourseName = "恒生指数"
                            stockEntry.allCode = "HSI.HKI"
                            stockEntry.trans = "HKM.MKT"
                            stockEntry.isHKStock = true
                            stockEntry.enFinanceMic = "HKG.ES,HKM.ES"
                            ActivityHelper.onHkIndexClick(context)
                            launchStockDetail(stockEntry, 2)
                        }

                    } else {
                        hkHotStockRoot?.visibility = View.GONE
                    }
                }
            }
        })

        DataRequester.getInstance(context).fetchNotices(object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry is StockListEntry) {
                    val entry = entry as StockListEntry
                    if (entry.stockList != null && !entry.stockList.isEmpty()) {
                        usaHotStockRoot?.visibility = View.VISIBLE
                        ActivityHelper.onUsaHotStockShow(context)
                        usaStockAdapter?.fillStockList(usaHotStockList, entry.stockList)

                        // Works like the hk more row, with its own fixed index entry. This one
                        // also sets bourseCode, which the hk entry leaves unset.
                        usaMoreView?.setOnClickListener {
                            var stockEntry = StockListEntry.StockEntry()
                            stockEntry.name = "纳斯达克"
                            stockEntry.bourseName = "纳斯达克"
                            stockEntry.bourseCode = "NASDAQ"
                            stockEntry.allCode = "IXIC.USI"
                            stockEntry.trans = "O.MKT"
                            stockEntry.isHKStock = false
                            stockEntry.enFinanceMic = "O"
                            ActivityHelper.onUsaIndexClick(context)
                            launchStockDetail(stockEntry, 2)
                        }
                    } else {
                        usaHotStockRoot?.visibility = View.GONE
                    }
                }
            }

        })
    }

    override fun setSendMessage(send: Boolean) {
        // Only a call that queues a tick clears the pending one: a plain reload (a tab selection)
        // must not stop the minute loop.
        if (send) refreshHandler.removeMessages(333)
        // Every other section reloads only inside this callback. When the fetch yields anything
        // but a MarketBasicInfosEntry, nothing on the screen changes. With send true, no tick is
        // queued in that case either, so the minute loop does not start.
        DataRequester.getInstance(context).fetchMarketBasicInfos(object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry is MarketBasicInfosEntry) {
                    marketInfoAdapter?.updateList(stockNewsList, entry.marketBasicInfos)
                    loadStockNews()
                    loadStockLists()
                    loadBanners()

                    // The first tick is queued only after a successful load; from then on the
                    // handler requeues itself.
                    if (send) {
                        refreshHandler.sendEmptyMessageDelayed(333, 1000 * 60)
                    }
                }
            }

        })
    }

    /**
     * Clears pending ticks so the minute loop stops once the view leaves the window.
     * removeCallbacksAndMessages(null) also drops any other message or Runnable on this handler.
     * Reattaching does not restart the loop; that takes another setSendMessage(true).
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        refreshHandler.removeMessages(333)
        refreshHandler.removeCallbacksAndMessages(null)
    }

    fun onResumeView() {
    }

    fun onPauseView() {
    }

    override fun onRetry() {
    }

    /**
     * Passes the id as a String, alongside the whole ArticleItem and its level, under the
     * key_push_article keys.
     */
    private fun openArticleDetail(articleItem: ArticleItem) {
        val intent = Intent(context, CommonApplication.articleActivityClass)
        intent.putExtra("key_push_article_id", articleItem.articleId.toString())
        intent.putExtra("key_push_article", articleItem)
        intent.putExtra("key_push_article_level", articleItem.level)
        context.startActivity(intent)
    }

    /**
     * Starts stock detail through an implicit action string rather than a class, so whichever
     * activity declares that action receives the Bundle. anchorIndex and the serialized StockEntry
     * travel in the Bundle. Both callers here pass 2.
     */
    private fun launchStockDetail(stockEntry: StockListEntry.StockEntry, anchorIndex: Int) {
        val intent = Intent()
        intent.action = "cn.com.obrafen.businessweek.stock.launch.action"
        val bundle = Bundle()
        bundle.putInt("anchorIndex", anchorIndex)
        bundle.putSerializable("stockEntry", stockEntry)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }
}
