/*
 * Ends every pull refresh or load-more at once with result 0; no data is fetched.
 */
package cn.com.obrafen.businessweek.green

import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout

class PullRefreshListener internal constructor(private val refreshLayout: PullToRefreshLayout?) :
        PullToRefreshLayout.OnRefreshListener {

    /**
     * Uses the layout passed to the constructor, not the callback argument.
     */
    override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
        refreshLayout?.refreshFinish(0)
    }

    override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
        refreshLayout?.loadMoreFinish(0)
    }

}
