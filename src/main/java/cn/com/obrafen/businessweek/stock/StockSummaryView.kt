/*
 * Shows a stock's detail screen: a web page for the stock, a list of related articles and two
 * banner ads, all inside one inflated layout. The constructor builds and wires the views but loads
 * nothing; loadData, run after stockEntry and singleStockType are set, builds the page URL, asks
 * the handler to load it, requests related articles and loads both banners. The results arrive
 * asynchronously and are written into views found at construction. The shared Handler controls the
 * loading view: message 0 loads pageUrl and message 1 hides the loading view, from either the
 * page-finished callback or an 8-second fallback.
 */
package cn.com.obrafen.businessweek.stock

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.obrafen.CommonApplication
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.model.AdvUtils
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.StockAttentionsEntry
import cn.com.obrafen.model.StockListEntry
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.request.UrlBuilder
import cn.com.obrafen.util.ActivityHelper
import cn.com.obrafen.util.LinkRouter
import cn.com.obrafen.views.article.BaseArticleView
import cn.com.obrafen.views.attr.DrawableSpan
import cn.com.obrafen.widget.BaseView
import cn.com.drararel.SlateApplication
import cn.com.drararel.model.Entry
import cn.com.drararel.util.DeviceInfo

import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

class StockSummaryView : BaseView {

    private var webView: WebView? = null
    private var backImage: ImageView? = null

    private var topBannerImage: ImageView? = null

    private var middleBannerImage: ImageView? = null
    private var recommendList: LinearLayout? = null
    private var recommendTitle: TextView? = null

    private var dataManager: DataRequester? = null

    protected var mLayoutInflater: LayoutInflater? = null

    var stockEntry: StockListEntry.StockEntry? = null
    var singleStockType: Boolean = false
    /**
     * Empty until loadData assigns it; loadData sets it before sending message 0, so the handler
     * always reads the new URL.
     */
    private var pageUrl: String = ""

    /**
     * The entry is stored before the views are built, but no request is made here; loadData must
     * be called to fill the screen.
     */
    constructor(context: Context?, stockEntry: StockListEntry.StockEntry? = null) : super(context) {
        this.stockEntry = stockEntry
        initListeners()
        initViews6()
    }

    // 0: load the stock page, 1: hide the loading view
    val mHandler: Handler = object : Handler() {
        // The two checks are independent and any other what value is ignored; the no-argument
        // Handler binds to the Looper of the thread that constructs this view.
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                webView?.loadUrl(pageUrl)
            }
            if (msg.what == 1) {
                hideLoadingView()
            }
        }
    }

    private fun renderRecommendList(articleList: List<ArticleItem>?) {
        // Old rows are removed first so that a second result replaces the list instead of adding
        // to it.
        recommendList?.removeAllViews()
        // A null list counts as size 0, which hides the section title and adds no rows.
        val size = articleList?.let { articleList.size } ?: 0
        if (size > 0) {
            recommendTitle?.visibility = View.VISIBLE
            recommendTitle?.text = "相关资讯"
        } else {
            recommendTitle?.visibility = View.GONE
        }
        for (i in 0 until size) {
            val article: ArticleItem? = articleList?.get(i)
            // Rows are inflated with attachToRoot false so they get the list's layout params, then
            // added by hand below; a null article still adds an empty row with no click handler.
            val listItem = mLayoutInflater?.inflate(R.layout.activity_stock_recommed_item, recommendList, false) as ViewGroup
            val titleTv = listItem.findViewById<TextView>(R.id.stock_title_tv)!!
            val summaryTv = listItem.findViewById<TextView>(R.id.stock_summary_tv)!!
            val imImage = listItem.findViewById<ImageView>(R.id.stock_im)!!
            article?.let { article ->
                if (article.prefix > 0 && article.level != 0) {
                    val drawable = BaseArticleView.getTitlePrefix(article.prefix).let {
                        context.resources.getDrawable(it)
                    }
                    // The icon is drawn at 75% of its size, e.g. 40x20 becomes 30x15.
                    drawable.setBounds(0, 0, (drawable.minimumWidth * 0.75f).toInt(), (drawable.minimumHeight * 0.75f).toInt())
                    val imageSpan = DrawableSpan(drawable)
                    val spanStr = SpannableString(" 专享  ")
                    // The span covers the first four characters, so the icon replaces them and the
                    // last space stays as a gap before the appended title.
                    spanStr.setSpan(imageSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    titleTv.append(spanStr)
                }
                titleTv.append(article.title)
                summaryTv.text = article.subtitle
                imImage.visibility = View.VISIBLE
                ImageLoader.getInstance().displayImage(article.previewUrl, imImage, DeviceInfo.createDisplayOptions())
                listItem.setOnClickListener {
                    openArticle(article)
                }
            }
            recommendList?.addView(listItem)
        }
    }

    /**
     * The article is passed both as the object and as its id converted to a string, with a fixed
     * source value; afterStartActivity runs only after the activity is started.
     */
    private fun openArticle(articleItem: ArticleItem) {
        val intent = Intent(context, CommonApplication.articleActivityClass)
        intent.putExtra("key_push_article_id", articleItem.articleId.toString() + "")
        intent.putExtra("key_push_article_source", "GREEN")
        intent.putExtra("key_push_article", articleItem)
        context.startActivity(intent)
        ActivityHelper.afterStartActivity(context)
    }

    private fun initListeners() {
    }

    private fun initViews6() {
        val layoutInflater = LayoutInflater.from(context)
        mLayoutInflater = layoutInflater
        // Inflated with no parent, so the XML root's layout params are dropped; the view is
        // attached by addView further down.
        val inflate = layoutInflater?.inflate(R.layout.stock_summary_layout, null)
        backImage = inflate?.findViewById<ImageView>(R.id.back_im)
        backImage?.setOnClickListener(BackClickListener())
        webView = inflate?.findViewById<WebView>(R.id.stock_webview)
        webView?.settings?.let {
            it.useWideViewPort = true
            it.loadWithOverviewMode = true
            // 缩放
            it.setSupportZoom(false)
            // 多窗口
            it.setSupportMultipleWindows(false)
            it.pluginState = WebSettings.PluginState.ON
            it.domStorageEnabled = true
            it.allowFileAccess = true
            // JavaScript and DOM storage are enabled so the stock page can run its scripts; zoom
            // and extra windows are turned off.
            it.javaScriptEnabled = true
            it.javaScriptCanOpenWindowsAutomatically = false
            it.mediaPlaybackRequiresUserGesture = true
            it.loadsImagesAutomatically = true
            it.setRenderPriority(WebSettings.RenderPriority.HIGH)
        }
        webView?.isVerticalScrollBarEnabled = false
        webView?.isHorizontalScrollBarEnabled = false
        webView?.webChromeClient = FullscreenChromeClient()
        val webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Clearing pending hides before scheduling a new one means several finish events,
                // such as from redirects, lead to one hide 500 ms after the last of them. This
                // also cancels the 8-second fallback sent by loadData.
                mHandler.removeMessages(1)
                mHandler.sendEmptyMessageDelayed(1, 500)
            }

            // Every link opens in this same WebView instead of leaving the app, because true is
            // returned after loading it here.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        webView?.webViewClient = webViewClient
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        recommendTitle = inflate?.findViewById<TextView>(R.id.stock_recommed_tv)
        recommendList = inflate?.findViewById<LinearLayout>(R.id.stock_recommed_list)
        topBannerImage = inflate
                ?.findViewById<View>(R.id.stock_top_banner_adv_im) as? ImageView
        middleBannerImage = inflate
                ?.findViewById<View>(R.id.stock_middle_banner_adv_im) as? ImageView
        addView(inflate)
        initViews()
    }

    fun dpToPx(dpValue: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10dp at density 2.25
        // gives 22.5 + 0.5 = 23.
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * The market decides two things: the path segment of the page URL and which code is sent to
     * fetch related articles.
     */
    fun loadData() {
        showLoading(false)
        var code = ""
        // A null entry, or a null isHKStock, takes the non-HK branch.
        if (stockEntry?.isHKStock ?: false) {
            pageUrl = UrlBuilder.getStockBaseUrl() + "/hk/?code=" + stockEntry?.allCode
            // For HK stocks the URL still uses allCode, but the article request uses trans.
            code = stockEntry?.trans ?: ""
        } else {
            pageUrl = UrlBuilder.getStockBaseUrl() + "/us/?code=" + stockEntry?.allCode
            code = stockEntry?.allCode ?: ""
        }
        // The page is loaded through the handler, so the load runs when the Looper processes the
        // message and not inside this call.
        mHandler.sendEmptyMessage(0)

        // Only a StockAttentionsEntry result is shown; any other type of result leaves the list
        // unchanged.
        DataRequester.getInstance(context).fetchByTag(code, object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry is StockAttentionsEntry) {
                    renderRecommendList(entry.articleList)
                }
            }
        })

        // Only the first ad in each list is used; the same list is cleared and reused for the
        // middle banner.
        val dataList = ArrayList<ArticleItem>()
        if (singleStockType) {
            dataList.addAll(AdvUtils.getSingleStockDetailTopBannerAdv())
        } else {
            dataList.addAll(AdvUtils.getStockDetailTopBannerAdv())
        }
        if (dataList.size > 0) {
            val adv = dataList[0]
            val imageUrl = AdvUtils.getImageUrl(adv)
            // With an empty image URL no click listener is set and nothing is loaded, so the
            // banner stays as the layout defines it.
            if (!TextUtils.isEmpty(imageUrl)) {
                val slateLink = adv.slateLink
                topBannerImage?.setOnClickListener {
                    LinkRouter.openLink(context, "slate://web/" + slateLink, true, "", true)
                }
                // The width is read when the request starts, and the banner is later sized to fill
                // it.
                val width = SlateApplication.screenWidth
                ImageLoader.getInstance().loadImage(imageUrl, DeviceInfo.createDisplayOptions(), object : ImageLoadingListener {

                    override fun onLoadingComplete(imageUri: String, view: View?, loadedImage: Bitmap?) {
                        loadedImage?.let {
                            // Zero-sized bitmaps are skipped so the ratio below never divides by
                            // zero.
                            if (it.width > 0 && it.height > 0) {
                                // Height keeps the bitmap's aspect ratio, e.g. a 1080 width and a
                                // 720x240 bitmap give 1080 * 0.333 = 360.
                                val height = (width * (it.height.toFloat() / it.width.toFloat())).toInt()
                                val layoutParams = topBannerImage?.layoutParams
                                // If the banner has no layout params yet, the bitmap is not shown
                                // at all.
                                layoutParams?.let {
                                    layoutParams.width = width
                                    layoutParams.height = height
                                    topBannerImage?.layoutParams = layoutParams
                                    topBannerImage?.setImageBitmap(loadedImage)
                                    topBannerImage?.scaleType = ImageView.ScaleType.FIT_XY
                                }
                            }
                        }
                    }

                    override fun onLoadingFailed(i: String, view: View?, failReason: FailReason) {

                    }

                    override fun onLoadingCancelled(i: String, view: View?) {

                    }

                    override fun onLoadingStarted(i: String, view: View?) {

                    }
                })
            }
        }

        dataList.clear()
        if (singleStockType) {
            dataList.addAll(AdvUtils.getSingleStockDetailMiddleBannerAdv())
        } else {
            dataList.addAll(AdvUtils.getStockDetailMiddleBannerAdv())
        }
        if (dataList.size > 0) {
            val adv = dataList[0]
            val imageUrl = AdvUtils.getImageUrl(adv)
            if (!TextUtils.isEmpty(imageUrl)) {
                val slateLink = adv.slateLink
                middleBannerImage?.setOnClickListener {
                    LinkRouter.openLink(context, "slate://web/" + slateLink, true, "", true)
                }
                val width = SlateApplication.screenWidth
                ImageLoader.getInstance().loadImage(imageUrl, DeviceInfo.createDisplayOptions(), object : ImageLoadingListener {

                    override fun onLoadingComplete(imageUri: String, view: View?, loadedImage: Bitmap?) {
                        // A null bitmap becomes -1, which fails the size check below.
                        val imageWidth = loadedImage?.let { loadedImage.width } ?: -1
                        val imageHeight = loadedImage?.let { loadedImage.height } ?: -1
                        if (imageWidth > 0 && imageHeight > 0) {
                            if (loadedImage != null) {
                                // prefer the size given by the ad, fall back to the bitmap's size
                                var originalWidth = adv.width
                                var originalHeight = adv.height
                                originalWidth = if (originalWidth > 0) originalWidth else imageWidth
                                originalHeight = if (originalHeight > 0) originalHeight else imageHeight
                                // The ad's declared size takes precedence over the bitmap, e.g. an
                                // ad of 640x100 on a 1080 width gives 1080 * 0.15625 = 168.75,
                                // truncated to 168.
                                val height = (width * (originalHeight.toFloat() / originalWidth.toFloat())).toInt()
                                val layoutParams = middleBannerImage?.layoutParams
                                layoutParams?.let {
                                    layoutParams.width = width
                                    layoutParams.height = height
                                    middleBannerImage?.layoutParams = layoutParams
                                    middleBannerImage?.setImageBitmap(loadedImage)
                                    middleBannerImage?.scaleType = ImageView.ScaleType.FIT_XY
                                }
                            }
                        }
                    }

                    override fun onLoadingFailed(i: String, view: View?, failReason: FailReason) {

                    }

                    override fun onLoadingCancelled(i: String, view: View?) {

                    }

                    override fun onLoadingStarted(i: String, view: View?) {

                    }
                })
            }
        }
        // Hides the loading view after 8 seconds even if the page never reports finishing; a
        // finish before then replaces this with the 500 ms hide.
        mHandler.sendEmptyMessageDelayed(1, 8000)
    }


    /**
     * Only hides the loading view; the notify flag is not read.
     */
    fun refreshDelayed(notify: Boolean) {
        hideLoadingView()

    }

    fun refresh() {

    }

    override fun onRetry() {

    }

    fun release() {
    }

    private class BackClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }

    private class FullscreenChromeClient : WebChromeClient() {
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        }
    }

}
