/*
 * Shows a paged list of articles grouped by year under an optional banner image. Construction
 * builds the expandable list, attaches the header and adapter, and requests the scene index.
 * setSendMessage(false) resets all state and fetches the first page of 20 articles;
 * setSendMessage(true) fetches the next page, starting from the saved offset. Each response is
 * merged into sourceDatas and regrouped by groupByYear into the parallel lists groupYears and
 * groupedArticles. The request callback then posts a message to handler, which passes those lists
 * to the adapter and hides the loading indicators on the handler's thread.
 */
package cn.com.obrafen.businessweek.market.dubao

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ExpandableListView
import android.widget.ImageView
import cn.com.obrafen.CommonApplication
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.jingxuan.ShangchengInfoActivity
import cn.com.obrafen.businessweek.market.MarketLinkHelper
import cn.com.obrafen.model.AdvUtils
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.ShangchengIndex
import cn.com.obrafen.model.TagArticleList
import cn.com.obrafen.model.TagInfoList
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.util.ActivityHelper
import cn.com.obrafen.widget.BaseView
import cn.com.drararel.SlateApplication
import cn.com.drararel.http.DataFetchMode
import cn.com.drararel.model.Entry
import cn.com.drararel.util.DateUtil
import cn.com.drararel.util.DeviceInfo
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import java.util.Collections

class MarketDubaoView(context: Context?) : BaseView(context) {

    private var listView: ExpandableListPageView? = null
    private var adapter: DubaoExpandableAdapter? = null
    private var headerImage: ImageView? = null

    /**
     * Filled in asynchronously by loadIndex. It stays null until the scene request returns a
     * ShangchengIndexItem, so openShangchengInfo may pass null before then.
     */
    private var indexItem: ShangchengIndex.ShangchengIndexItem? = null

    /**
     * Refilled on every fresh load; only the first entry is used, for the header image.
     */
    private var bannerAdvs: MutableList<ArticleItem> = ArrayList<ArticleItem>()

    /**
     * Holds every article loaded since the last fresh load, across all pages.
     */
    private var sourceDatas = ArrayList<ArticleItem>()
    /**
     * groupYears and groupedArticles are parallel: groupedArticles[i] holds the articles whose
     * formatted year equals groupYears[i].
     */
    private var groupYears = ArrayList<String>()
    private val groupedArticles = ArrayList<ArrayList<ArticleItem>>()
    /**
     * Paging cursor sent with each request. It is empty for the first page and afterwards holds
     * the offset of the last loaded article.
     */
    private var offset = ""

    /**
     * Message codes: 0 means the first page arrived, 1 means a further page was appended, 2 means
     * load-more got nothing usable. Every code hides the loading view, and codes 1 and 2 also hide
     * the list's progress bar. Handler() binds to the looper of the thread that builds this view.
     */
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            hideLoadingView()
            when (msg.what) {
                0 -> if (adapter != null) {
                    adapter?.setData(groupYears, groupedArticles)
                }
                1 -> {
                    if (adapter != null) {
                        adapter?.setData(groupYears, groupedArticles)
                    }
                    if (listView != null) {
                        listView?.setProggressBarVisible(false)
                    }
                }
                2 -> {
                    if (listView != null) {
                        listView?.setProggressBarVisible( false)
                    }
                }
            }
        }
    }

    init {
        initView()
        initViews()
    }

    /**
     * Unlike the child-click path, this passes the whole item as an extra and reads
     * articleItem.level instead of property.level.
     */
    private fun startArticleActivity(articleItem: ArticleItem) {
        val intent = Intent(getContext(), CommonApplication.articleActivityClass)
        intent.putExtra("key_push_article_id", articleItem.articleId.toString() + "")
        intent.putExtra("key_push_article", articleItem)
        intent.putExtra("key_push_article_level", articleItem.level)
        getContext().startActivity(intent)
    }


    /**
     * Entries of any other type are ignored, so indexItem keeps its previous value.
     */
    private fun loadIndex() {
        val dataRequester = DataRequester.getInstance(context)
        dataRequester.fetchScene(context, "app1_choice_readnewspaper_android", object : DataCallback {
            override fun setData(entry: Entry?) {
                if (entry is ShangchengIndex.ShangchengIndexItem) {
                    indexItem = entry
                }
            }
        })
    }


    private fun initView() {
        // Inflated without attaching, then added explicitly once the list is fully configured.
        val mainView =
            LayoutInflater.from(context).inflate(R.layout.market_dubao_view, this, false)

        adapter = DubaoExpandableAdapter(context)

        // A safe cast: if the view is missing or of another type, listView is null and every later
        // listView call does nothing.
        listView = mainView.findViewById<View>(R.id.stock_news_listview) as? ExpandableListPageView

        listView?.setOnScrollListener(NoOpScrollListener())
        listView?.setBackgroundColor(resources.getColor(R.color.white_bg))

        listView?.setVerticalScrollBarEnabled(false)

        listView?.setSelector(ColorDrawable(Color.TRANSPARENT))
        listView?.setDivider(null)
        // Returning true consumes group clicks, so tapping a year header never collapses or
        // expands it.
        listView?.setOnGroupClickListener { _, _, _, _ -> true }
        listView?.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(
                parent: ExpandableListView?, v: View?, groupPosition: Int,
                childPosition: Int, id: Long
            ): Boolean {
                // Only ArticleItem children open an article; anything else is ignored.
                val item: Any? = adapter?.getChild(groupPosition, childPosition)
                if (item is ArticleItem) {
                    val intent = Intent(getContext(), CommonApplication.articleActivityClass)
                    intent.putExtra("is_need_share", false)
                    intent.putExtra("key_push_article_id", "" + item.articleId)
                    intent.putExtra("key_push_article_level", item.property.level)
                    getContext().startActivity(intent)
                    ActivityHelper.onArticleOpened(getContext())
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false
            }
        })
        listView?.setLoadMessage("数据加载中")

        // pageSize and pageIndex are ignored, because paging is driven by offset. hasMore is
        // always true, so the end of the data is shown only by message 2 hiding the progress bar.
        listView?.setOnPageLoadListener(object : ExpandableListPageView.OnPageLoadListener {
            override fun onPageLoad(pageSize: Int, pageIndex: Int) {
                listView?.setProggressBarVisible(true)
                setSendMessage(true)
            }

            override fun hasMore(): Boolean {
                return true
            }
        })

        /**
         * 给listview动态添加头部视图
         */
        val header =
            LayoutInflater.from(context).inflate(R.layout.view_market_analysis_header_view, null, false)
        // The header starts empty; setSendMessage fills it with the banner image and its click
        // target.
        headerImage = header.findViewById<View>(R.id.view_market_analysis_header_im) as ImageView
        listView?.addHeaderView(header)

        adapter?.setListView(listView)
        listView?.setAdapter(adapter)


        addView(mainView)

        // Started last, after the view tree is attached; its result is only read when
        // openShangchengInfo runs.
        loadIndex()
    }


    /**
     * Reads whatever indexItem holds at click time, including null if the index has not arrived
     * yet.
     */
    fun openShangchengInfo() {
        val intent = Intent(context, ShangchengInfoActivity::class.java)
        intent.putExtra("ShangchengInfo_info", indexItem)
        intent.putExtra(
            "ShangchengInfo_type",
            8
        )
        context.startActivity(intent)
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Runs after every response over all of sourceDatas. Pass one collects the distinct years,
     * using inputtime in seconds converted to milliseconds; these are then sorted with
     * YearComparator. Pass two scans every article once per year, so each group keeps the
     * articles' original order. Example: three articles whose years format as A, B, A give two
     * groups, and group A holds the first and third article in that order.
     */
    fun groupByYear() {
        var hashSet: HashSet<String> = HashSet<String>()
        for (i in sourceDatas.indices) {
            val articleItem = sourceDatas[i]
            val inAt = articleItem.inputtime
            val year = DateUtil.format2(inAt * 1000L, "yyyy")

            hashSet.add(year)
        }

        // Cleared first because it is rebuilt from scratch on each call.
        groupYears.clear();

        val it: Iterator<String> = hashSet.iterator()
        while (it.hasNext()) {
            val value = it.next()
            groupYears.add(value)
        }
        val comparator: Comparator<String> = YearComparator()
        Collections.sort(groupYears, comparator)


        // Rebuilt in full so its indices stay aligned with the freshly sorted groupYears.
        groupedArticles.clear()

        for (i in groupYears.indices) {
            val s = groupYears[i]

            val articles = ArrayList<ArticleItem>()
            for (j in sourceDatas.indices) {
                val articleItem = sourceDatas[j]
                val year = DateUtil.format2(articleItem.inputtime * 1000L, "yyyy")

                if (s.equals(year)) {
                    articles.add(articleItem);
                }
            }

            groupedArticles.add(articles);
        }
    }

    /**
     * 加载数据
     *
     * @param isLoadMore
     */
    override fun setSendMessage(isLoadMore: Boolean) {
        // A fresh load wipes all pages and resets offset, so the request below starts at the first
        // page.
        if (!isLoadMore) {
            showLoading(false)

            sourceDatas.clear()
            groupYears.clear()
            groupedArticles.clear()

            offset = ""

            bannerAdvs.clear()
            bannerAdvs.addAll(AdvUtils.getMarketsDuBaoTopBannerAdv())

            if (bannerAdvs.size > 0) {
                val adv: ArticleItem = bannerAdvs.get(0)

                val imageUrl: String? = AdvUtils.getImageUrl(adv)
                if (!TextUtils.isEmpty(imageUrl)) {

                    // Captured now so the click handler opens the link of this banner, even if
                    // bannerAdvs is refilled later.
                    val slateLink: String = adv.slateLink

                    headerImage?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            MarketLinkHelper.openLink(getContext(), slateLink);
                        }
                    })

                    val screenWidth: Int = SlateApplication.screenWidth

                    ImageLoader.getInstance().loadImage(imageUrl, DeviceInfo.createDisplayOptions(), object : ImageLoadingListener {
                        override fun onLoadingStarted(s: String, view: View?) {
                        }

                        override fun onLoadingComplete(s: String, view: View?, bitmap: Bitmap?) {
                            // Skips empty or zero-sized bitmaps, which also avoids dividing by
                            // zero in the ratio.
                            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                                // Scales the image to full screen width while keeping its aspect
                                // ratio. For example, a 750x300 bitmap on a 1080-pixel-wide screen
                                // gives a ratio of 0.4 and a height of 432.
                                val ratio = bitmap.height.toFloat() / bitmap.width
                                val height: Float = screenWidth * ratio

                                val params: ViewGroup.LayoutParams? = headerImage?.layoutParams
                                // If the header has no layout params yet, the image is not shown
                                // at all.
                                if (params != null) {
                                    params.width = screenWidth;
                                    params.height = height.toInt();
                                    headerImage?.layoutParams = params;

                                    headerImage?.setImageBitmap(bitmap);
                                    headerImage?.scaleType = ImageView.ScaleType.FIT_XY;
                                }
                            }
                        }

                        override fun onLoadingFailed(s: String, view: View?, failReason: FailReason) {
                        }

                        override fun onLoadingCancelled(s: String, view: View?) {
                        }

                    })
                }
            }
        }


        // Every page comes from the same column tag, 20 items at a time, trying HTTP before the
        // cache.
        val tagInfo: TagInfoList.TagInfo = TagInfoList.TagInfo()
        tagInfo.setTagName("cat_1850")
        DataRequester.getInstance(context)
            .fetchColumnWithCacheUpdate(
                tagInfo,
                offset,
                "20",
                null,
                DataFetchMode.FetchMode.USE_HTTP_FIRST,
                object : DataCallback {
                    override fun setData(entry: Entry?) {
                        if (entry is TagArticleList) {
                            val tagArticleList = entry
                            if (isLoadMore) {
                                if (tagArticleList.articleList.size == 0) {
                                    // An empty page only hides the progress bar; sourceDatas and
                                    // offset stay unchanged.
                                    handler.sendEmptyMessage(2)
                                } else {
                                    sourceDatas.addAll(entry.articleList)
                                    groupByYear()
                                    handler.sendEmptyMessage(1)
                                }
                            } else {
                                // Clears again on arrival, so a fresh-load response replaces
                                // rather than appends to anything added since the reset.
                                sourceDatas.clear();
                                sourceDatas.addAll(entry.articleList)
                                groupByYear()
                                handler.sendEmptyMessage(0)
                            }
                            if (sourceDatas.size > 0) {
                                // With no articles, offset keeps its previous value.
                                offset = sourceDatas.get(sourceDatas.size - 1).offset;
                            }
                        } else if (isLoadMore) {
                            handler.sendEmptyMessage(2)
                        }
                    }
                })

    }

    override fun onRetry() {
    }

    fun onRefresh() {
    }

    fun onLoadMore() {
    }

    /**
     * Installed by initView; both callbacks are empty, so scrolling triggers nothing in this view.
     */
    internal class NoOpScrollListener : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

        }
    }
}
