/*
 * Shows a pull-to-load-more article list with two header views, the first of which shows a
 * tappable banner image sized to the screen width. setSendMessage drives loading: a fresh load
 * clears the list, cursor and banner, reloads the banner from AdvUtils and fetches the first page,
 * while a load-more request passes the saved offset cursor to get the next page. The DataRequester
 * callback updates articleList and offset, then sends a numbered message to RefreshHandler. The
 * handler pushes articleList into the adapter and ends the load-more state on its own looper. Item
 * taps map list positions past the headers onto articleList and open the article screen.
 */
package cn.com.obrafen.businessweek.market.caifu

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import cn.com.obrafen.CommonApplication
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.market.MarketLinkHelper
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.model.AdvUtils
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.TagArticleList
import cn.com.obrafen.model.TagInfoList
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.util.ActivityHelper
import cn.com.obrafen.widget.BaseView
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout
import cn.com.obrafen.widget.newrefresh.PullableListView
import cn.com.drararel.SlateApplication
import cn.com.drararel.http.DataFetchMode
import cn.com.drararel.model.Entry
import cn.com.drararel.util.DeviceInfo
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

class MarketCaiFuView : BaseView {
    private var refreshLayout: PullToRefreshLayout? = null
    private var headerImage: ImageView? = null
    private var listView: PullableListView? = null
    private var adapter: CaifuListAdapter? = null
    /**
     * Banner entries from AdvUtils; only the first one is shown, in headerImage.
     */
    private var bannerList: MutableList<ArticleItem> = ArrayList()
    /**
     * Backing list for the adapter; the same list is passed to setItems after each change.
     */
    private var articleList: MutableList<ArticleItem> = ArrayList()
    /**
     * Paging cursor sent with each request: empty asks for the first page, otherwise it holds the
     * offset of the last loaded article.
     */
    private var offset = ""

    /**
     * Created with the view, so Handler() binds to the looper of the thread that constructs the
     * view, and list updates run there.
     */
    private var refreshHandler = RefreshHandler()

    inner class RefreshHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // 0 follows a first-page load, 1 follows an appended page, and 2 means a load-more
            // request returned nothing or no usable entry.
            when (msg.what) {
                // 获取第一页
                0 -> adapter?.setItems(articleList)
                // 刷新数据
                1 -> {
                    adapter?.setItems(articleList)
                    refreshLayout?.loadMoreFinish(0)
                }
                // 没更多数据
                2 -> refreshLayout?.loadMoreFinish(0)
            }
        }
    }

    constructor(context: Context?) : super(context) {
        // initView inflates and attaches the layout here, so headerImage, listView and adapter
        // exist before any load is requested.
        initView()
        initViews()
    }

    fun onPause() {

    }

    fun onResume() {

    }

    private fun openArticle(articleItem: ArticleItem) {
        val intent = Intent(context, CommonApplication.articleActivityClass)
        intent.putExtra("key_push_article_id", "" + articleItem.articleId)
        intent.putExtra("key_push_article", articleItem)
        intent.putExtra("key_push_article_level", articleItem.level)
        context.startActivity(intent)
    }

    private fun initView() {
        val mView = LayoutInflater.from(context).inflate(R.layout.view_market_caifu_view, this, false)
        refreshLayout = mView.findViewById<View>(R.id.refresh_view) as PullToRefreshLayout?
        refreshLayout?.setPadding(0, 0, 0, 0)
        refreshLayout?.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
            }

            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                // Pulling up requests the next page using the current offset.
                setSendMessage(true);
            }
        })
        adapter = CaifuListAdapter(context)
        listView = mView.findViewById<View>(R.id.stock_news_listview) as? PullableListView
        listView?.setDisablePullUp(false)
        // Only pull-up (load more) is enabled; pull-down refresh is turned off for the list.
        listView?.setDisablePullDown(true)
        listView?.setOnScrollListener(ScrollListener())
        listView?.setBackgroundColor(resources.getColor(R.color.white_bg))
        listView?.setVerticalScrollBarEnabled(false)
        listView?.selector = ColorDrawable(0)
        listView?.divider = null


        listView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The list counts header views as positions. With the two headers added below,
                // position 2 maps to articleList index 0, and a tap on a header gives a negative
                // index and is ignored.
                val pos = position - (listView?.headerViewsCount ?: 0)
                if (pos < 0 || articleList.size <= 0) return

                val intent = Intent(context, CommonApplication.articleActivityClass)
                intent.putExtra("is_need_share", false)
                intent.putExtra("key_push_article_id", "" + articleList.get(pos).articleId)
                // The level comes from the item's property rather than from the item itself.
                val model = articleList.get(pos).property
                intent.putExtra("key_push_article_level", model.level)
                context.startActivity(intent)
                ActivityHelper.afterStartActivity(context);
            }
        })

        // Added first, so this banner header sits above the intro header.
        val headerView = LayoutInflater.from(context).inflate(R.layout.view_market_analysis_header_view, null, false)
        headerImage = headerView.findViewById<View>(R.id.view_market_analysis_header_im) as ImageView?
        listView?.addHeaderView(headerView)

        val introHeaderView = LayoutInflater.from(context).inflate(R.layout.view_market_caifu_header_view, null, false)
        listView?.addHeaderView(introHeaderView)

        // The headers are added before setAdapter.
        listView?.setAdapter(adapter)
        notifyAdapter()
        addView(mView)
    }

    class ScrollListener : AbsListView.OnScrollListener {

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        }
    }

    fun notifyAdapter() {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * When isLoadMore is false, loading starts over from the first page and refreshes the banner;
     * when it is true, the next page after offset is appended.
     */
    override fun setSendMessage(isLoadMore: Boolean) {
        showLoading(false)
        if (!isLoadMore) {
            articleList.clear()
            // Resetting the cursor makes the request below fetch from the start.
            offset = ""
            bannerList.clear()
            bannerList.addAll(AdvUtils.getMarketsCaifuTopBannerAdv())
            if (bannerList.size > 0) {
                val item = bannerList.get(0);
                val imageUrl = AdvUtils.getImageUrl(item)
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Captured as a local so the click listener opens the link of the banner item
                    // read during this load.
                    val link: String = item.slateLink;
                    headerImage?.setOnClickListener(object : OnClickListener {
                        override fun onClick(v: View?) {
                            MarketLinkHelper.openLink(context, link);

                        }
                    });
                    var screenWidth = SlateApplication.screenWidth;
                    ImageLoader.getInstance().loadImage(imageUrl, DeviceInfo.createDisplayOptions(), object : ImageLoadingListener {
                        override fun onLoadingComplete(s: String, view: View?, bitmap: Bitmap?) {

                            // Missing or zero-sized bitmaps are skipped, which also keeps the
                            // ratio below from dividing by zero.
                            if (bitmap == null || bitmap.getWidth() <= 0
                                    || bitmap.getHeight() <= 0) {
                                return;
                            }
                            val imageWidth = bitmap.getWidth()

                            val imageHeight = bitmap.getHeight()

                            // Scale the banner to the screen width, keeping its aspect ratio
                            val ratio = (imageHeight.toFloat() / imageWidth.toFloat());

                            val matchWidth = screenWidth.toFloat()
                            // Example: a 1080x540 image on a 720-pixel-wide screen gives a ratio
                            // of 0.5 and a height of 360.
                            val matchHeight = matchWidth * ratio;

                            // The image is only applied when the header image has layout params;
                            // otherwise the bitmap is dropped.
                            val params = headerImage?.getLayoutParams()
                            if (params != null) {
                                params.width = screenWidth
                                params.height = matchHeight.toInt()
                                headerImage?.setLayoutParams(params)
                                headerImage?.setImageBitmap(bitmap)
                                headerImage?.setScaleType(ImageView.ScaleType.FIT_XY)
                            }
                        }

                        override fun onLoadingStarted(s: String, view: View?) {
                        }

                        override fun onLoadingFailed(s: String, view: View?, failReason: FailReason) {
                        }

                        override fun onLoadingCancelled(s: String, view: View?) {
                        }

                    })

                }
            }
        }
        // The column is requested by this tag name with a page size of "20", trying HTTP before
        // the cache.
        var info = TagInfoList.TagInfo();
        info.tagName = "cat_1896";
        DataRequester.getInstance(context).fetchColumnWithCacheUpdate(info, offset, "20", null, DataFetchMode.FetchMode.USE_HTTP_FIRST, object : DataCallback {
            override fun setData(entry: Entry?) {
                hideLoadingView()
                // Only a TagArticleList is used; a null or other entry on a fresh load leaves the
                // list and cursor unchanged.
                if (entry != null && entry is TagArticleList) {
                    var list = entry as TagArticleList
                    if (isLoadMore) {
                        // An empty page on load more means there is no more data, so only the
                        // load-more state is ended.
                        if (list.articleList.size == 0) {
                            refreshHandler.sendEmptyMessage(2)
                        } else {
                            articleList.addAll(list.articleList)
                            refreshHandler.sendEmptyMessage(1)
                        }
                    } else {
                        // Clearing again drops anything added to the list while the request was
                        // pending, so a fresh load shows only this page.
                        articleList.clear()
                        articleList.addAll(list.articleList)
                        refreshHandler.sendEmptyMessage(0)
                    }
                    // The cursor moves to the last article's offset whenever the list is
                    // non-empty, so the next load more continues after it; an empty list keeps the
                    // previous value.
                    if (articleList.size > 0)
                        offset = articleList[articleList.size - 1].offset
                } else if (isLoadMore) {
                    refreshHandler.sendEmptyMessage(2)
                }
            }
        })
    }

    override fun onRetry() {
    }
}
