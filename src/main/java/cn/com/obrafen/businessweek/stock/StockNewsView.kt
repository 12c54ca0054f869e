/*
 * Lists news articles for one stock. loadNews fetches them by the stock's trans code and shows
 * them through StockNewsAdapter. Pull-down and pull-up are both disabled, so the list changes only
 * when loadNews is called. Tapping an item opens the article screen with that item's id, data and
 * level as extras.
 */
package cn.com.obrafen.businessweek.stock

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import cn.com.obrafen.CommonApplication
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.model.StockListEntry.StockEntry
import cn.com.obrafen.model.StockNewsEntry
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.widget.BaseView
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout
import cn.com.obrafen.widget.newrefresh.PullableListView
import cn.com.drararel.model.Entry

/**
 * 个股新闻控件
 */
class StockNewsView : BaseView {

    private var refreshLayout: PullToRefreshLayout? = null
    private var listView: PullableListView? = null
    private var adapter: StockNewsAdapter? = null
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * stockEntry is stored before the view is built. loadNews reads it later, so it can also be
     * set afterwards through the public property.
     */
    constructor(context: Context?, stockEntry: StockEntry? = null) : super(context) {
        this.stockEntry = stockEntry
        buildView()
        initViews()
    }

    private fun openArticle(articleItem: ArticleItem) {
        // The target activity class comes from CommonApplication. The id is sent as a string, and
        // the article and its level are sent as separate extras.
        val intent = Intent(context, CommonApplication.articleActivityClass)
        intent.putExtra("key_push_article_id", "${articleItem.articleId}")
        intent.putExtra("key_push_article", articleItem)
        intent.putExtra("key_push_article_level", articleItem.level)
        context.startActivity(intent)
    }

    private fun buildView() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.stock_news_list, this, false)
        refreshLayout = contentView.findViewById(R.id.refresh_view)
        refreshLayout?.setPadding(0, 0, 0, 0)
        refreshLayout?.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            // Left empty because pull-down is disabled below. onLoadMore only stops the indicator
            // in case it is triggered.
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
            }

            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                refreshLayout?.loadMoreFinish(0)
            }
        })

        adapter = StockNewsAdapter(context)
        listView = contentView.findViewById<View>(R.id.stock_news_listview) as? PullableListView
        listView?.setDisablePullUp(true)
        listView?.setDisablePullDown(true)
        listView?.setOnScrollListener(StockNewsScrollListener())
        listView?.setBackgroundColor(resources.getColor(R.color.white_bg))
        listView?.isVerticalScrollBarEnabled = false
        listView?.selector = ColorDrawable(0)
        listView?.setDivider(null)
        listView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // No header is added, so the tap position indexes the adapter's articles directly.
                // A null articles list skips the tap.
                val entry = adapter?.getArticles()?.get(position)
                if (entry != null) {
                    openArticle(entry)
                }
            }

        })
        listView?.setAdapter(adapter)
        addView(contentView)
    }

    var stockEntry: StockEntry? = null

    fun loadNews() {
        // The callback hides the loading view whatever arrives. Only a StockNewsEntry replaces the
        // articles.
        showLoading(false)
        val requester = DataRequester.getInstance(context)
        // When stockEntry is null, null is passed as the code.
        requester.fetchByCode(stockEntry?.trans, object : DataCallback {
            override fun setData(entry: Entry?) {
                hideLoadingView()
                if (entry is StockNewsEntry) {
                    adapter?.setArticles(entry.articleList)
                }
            }
        })
    }

    fun notifyDataChanged() {
        adapter?.notifyDataSetChanged()
    }

    fun onShown() {
    }

    fun onHidden() {
    }

    override fun onRetry() {
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Looks each id up once and keeps the result. A null result is looked up again on the next
     * call.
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

    /**
     * Both callbacks are empty, so scrolling this list does no work.
     */
    class StockNewsScrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

        }

        override fun onScroll(
            view: AbsListView,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int
        ) {
        }

    }
}
