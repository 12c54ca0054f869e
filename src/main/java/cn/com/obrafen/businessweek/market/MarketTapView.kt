/*
 * Builds a market screen from a tab strip and a content frame that stacks one child view per tab.
 * At construction it inflates the layout and creates three default child views. It registers those
 * views by template key and asks DataRequester for the market sort list. The callback maps each
 * sort number to a title and a view, then refreshTabs stacks the views and binds tab selection to
 * toggle which one is visible. The search icon opens StockSearchActivity with a serializable stock
 * entry.
 */
package cn.com.obrafen.businessweek.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.market.analysis.MarketAnalysisView
import cn.com.obrafen.businessweek.market.basicinfo.MarketBasicInfoView
import cn.com.obrafen.businessweek.market.caifu.MarketCaiFuView
import cn.com.obrafen.businessweek.market.dubao.MarketDubaoView
import cn.com.obrafen.businessweek.market.web.MarketWebView
import cn.com.obrafen.businessweek.stock.StockSearchActivity
import cn.com.obrafen.listener.DataCallback
import cn.com.obrafen.model.MarketSortBeanList
import cn.com.obrafen.model.StockListEntry
import cn.com.obrafen.request.DataRequester
import cn.com.obrafen.util.ActivityHelper
import cn.com.obrafen.widget.BaseView
import cn.com.drararel.model.Entry
import cn.com.ralrinix.widget.MarketShareTabBtn

class MarketTapView(context: Context?) : RelativeLayout(context), View.OnClickListener {

    private var contentView: FrameLayout? = null
    private var tabBtn: MarketShareTabBtn? = null
    private var searchImage: ImageView? = null
    private var basicInfoView: MarketBasicInfoView? = null
    private var dubaoView: MarketDubaoView? = null
    private var caiFuView: MarketCaiFuView? = null
    var marketChildViewSize = 0
    /**
     * Keyed by each bean's sort number, holding the tab title and its view; refreshTabs reads it
     * by key, so insertion order does not set tab order.
     */
    val marketChildTapsMap: MutableMap<Int, Pair<String, BaseView?>> =
        LinkedHashMap()
    private val marketSortBeans: MutableList<MarketSortBeanList.MarketSortBean> = ArrayList()
    /**
     * Template key to prebuilt view, used for beans whose template is neither "list" nor
     * "webview".
     */
    val defaultMarketChildViews: MutableMap<String?, BaseView?> =
        LinkedHashMap()
    var operateController: DataRequester? = null
    /**
     * Passed to the search screen; onClick overwrites its enFinanceMic before every launch.
     */
    var stockEntry: StockListEntry.StockEntry? = StockListEntry.StockEntry()

    init {
        initState()
        initViews()
    }

    private fun initState() {}

    private fun initViews() {
        operateController = DataRequester.getInstance(
            context
        )
        val inflate = LayoutInflater.from(context)
            .inflate(R.layout.market_tap_view_layout, this,
                false)
        contentView = inflate.findViewById(R.id.tab_content_view)
        addView(inflate)
        searchImage = inflate.findViewById(R.id.stock_search_im)
        searchImage?.setOnClickListener(this)
        contentView = findViewById(R.id.tab_content_view)
        basicInfoView = MarketBasicInfoView(
            context
        )
        dubaoView = MarketDubaoView(context)
        caiFuView = MarketCaiFuView(context)
        // Must run after the three views exist, or the map would store nulls, and before the sort
        // callback looks templates up in it.
        fillDefaultChildViews()
        // Set to true here and in resetSelection; selecting a tab sets the shown view to false.
        basicInfoView?.setSendMessage(true)
        operateController?.fetchMarketSort(object :
            DataCallback {
            override fun setData(entry: Entry?) {
                if (entry is MarketSortBeanList) {
                    val marketSortBeanList: MarketSortBeanList =
                        entry
                    // Cleared so that a repeated callback replaces the tabs instead of adding to
                    // them.
                    marketChildTapsMap.clear()
                    for (bean in marketSortBeanList.list) {
                        val type = bean.sort
                        val baseView: BaseView?
                        val template = bean.template
                        // "list" and "webview" tabs are built per entry; other templates use the default views
                        when (template) {
                            "list" -> baseView = MarketAnalysisView(
                                context, bean.alias
                            )
                            "webview" -> baseView = MarketWebView(
                                context, bean.url
                            )
                            else -> baseView =
                                defaultMarketChildViews[bean.template]
                        }
                        // Beans with an unknown template give a null view and get no tab, and a
                        // repeated sort value overwrites the earlier entry.
                        if (baseView != null) marketChildTapsMap[type] =
                            Pair(
                                bean.cat_name,
                                baseView
                            )
                    }
                }
                // Runs even when the entry is not a MarketSortBeanList, rebuilding from whatever
                // the map already holds.
                refreshTabs()
            }
        })
        ActivityHelper.onMarketViewCreated(context)
    }

    fun refreshTabs() {
        val views: MutableList<BaseView> =
            ArrayList()
        val tabs: MutableList<String> = ArrayList()
        try {
            // Only keys 1 to size are scanned, so sorts {1, 2, 5} give size 3 and tab 5 is never
            // shown; any exception is swallowed, keeping the views collected so far.
            for (i in 1..marketChildTapsMap.size) {
                if (marketChildTapsMap.containsKey(i)) {
                    val item = marketChildTapsMap[i]!!
                    val view = item.second
                    if (view != null) {
                        views.add(view)
                        tabs.add(item.first)
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Each view is added at full size (-1 is MATCH_PARENT) on top of the others, so visibility
        // alone decides which one shows.
        contentView?.removeAllViews()
        for (view in views) {
            contentView?.addView(
                view,
                ViewGroup.LayoutParams(-1, -1)
            )
        }
        tabBtn = findViewById(R.id.sharetabbtn)
        tabBtn?.setTabDatas(tabs)
        tabBtn?.setOnTabItemSelectedListener(TabSelectListener(views))
        // Tab index 0 matches the first entry of views, the lowest sort key that has a view.
        tabBtn?.setSelectTab(0)
    }

    /**
     * 将tab回复第一个tab的选中状态
     */
    fun resetSelection() {
        // Applies the same first-tab selection and basic-info flag that construction sets up.
        tabBtn?.setSelectTab(0)
        basicInfoView?.setSendMessage(true)
    }

    fun fillDefaultChildViews() {
        defaultMarketChildViews.clear()
        defaultMarketChildViews["trends"] = basicInfoView
        defaultMarketChildViews["rdg"] = dubaoView
        defaultMarketChildViews["fri"] = caiFuView
    }

    fun onRefresh() {}
    fun onShow() {}
    fun onHide() {}
    override fun onClick(v: View?) {
        val intent = Intent(
            context,
            StockSearchActivity::class.java
        )
        val bundle = Bundle()
        stockEntry?.enFinanceMic = "HKG.ES,HKM.ES,N,O,A"
        bundle.putSerializable("stockEntry", stockEntry)
        intent.putExtras(bundle)
        context.startActivity(intent)
        ActivityHelper.onStockSearchOpened(context)
    }

    private class TabSelectListener(private val tabViews: List<BaseView>) :
        MarketShareTabBtn.OnTabItemSelectedListener {

        /**
         * Hides every view and then shows only index i; an out-of-range index, such as 3 with
         * three views, leaves all of them hidden.
         */
        override fun onTabItemSelected(i: Int) {
            for (tabView in tabViews) {
                tabView.setVisibility(View.INVISIBLE)
            }
            val size = tabViews.size
            if (i >= 0 && size > i) {
                tabViews[i].setVisibility(View.VISIBLE)
                tabViews[i].setSendMessage(false)
            }
        }
    }
}
