/*
 * Wraps an IndexWebView in a BaseView page. The constructor stores the URL and inflates the
 * layout, and the URL is only loaded into the web view when setSendMessage is called.
 */
package cn.com.obrafen.businessweek.market.web

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.views.index.IndexWebView
import cn.com.obrafen.widget.BaseView

class MarketWebView(context: Context?, url: String) : BaseView(context) {

    private var viewCache: HashMap<Int, View?>? = null
    private var url = ""
    private var webView: IndexWebView? = null

    init {
        this.url = url
        initView()
    }

    private fun initView() {
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.view_market_web_view, this, false
        )
        webView = contentView.findViewById<View>(
            R.id.pager_item_webview
        ) as IndexWebView
        addView(contentView)
    }

    override fun onRetry() {

    }

    /**
     * The isSendMsg value is not checked, so each call passes the stored url to setData again.
     */
    override fun setSendMessage(isSendMsg: Boolean) {
        webView?.setData(url)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Looks each id up once and keeps the result; a null result is stored but looked up again on
     * the next call.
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

    fun onShown() {
    }

    fun onHidden() {
    }
}
