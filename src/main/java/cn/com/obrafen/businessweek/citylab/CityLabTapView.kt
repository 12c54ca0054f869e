/*
 * Builds a titled tab from green_tap_view_layout and embeds a CityLabView in its content area. The
 * constructor inflates and wires everything once. The host then calls onResume and onPause, which
 * forward to the embedded view.
 */
package cn.com.obrafen.businessweek.citylab

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.com.obrafen.businessweek.R

/**
 * @description CityLab栏目View
 */

class CityLabTapView(context: Context?) : RelativeLayout(context) {
    var cityLabView: CityLabView? = null
    var buyInfoIm: View? = null
    var green_title: TextView? = null


    init {
        initFields()
        initViews()
    }

    private fun initFields() {
    }

    private fun initViews() {
        // The inflate uses attachToRoot false, so the addView at the end is what actually places
        // the content in this layout.
        var contentView = LayoutInflater.from(context).inflate(R.layout.green_tap_view_layout, this, false)
        val tabContentView = contentView.findViewById<FrameLayout>(R.id.tab_content_view) as FrameLayout
        // Kept public so callers can reach the buy-info view, which this class does not touch
        // again.
        buyInfoIm = contentView.findViewById(R.id.buy_info_im)
        green_title = contentView.findViewById(R.id.green_title) as TextView?
        green_title?.text = "CITYLAB"
        (contentView.findViewById(R.id.green_logo) as? View)?.visibility = View.INVISIBLE
        // Created after inflation so it can go into tab_content_view and fill it in both
        // directions.
        cityLabView = CityLabView(context)
        tabContentView.addView(cityLabView, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT))
        addView(contentView)
    }

    fun onResume() {
        cityLabView?.reloadData()
    }

    fun onPause() {
        cityLabView?.stopAutoScroll()
    }

    fun onDestroy() {
        cityLabView?.onRetry()
    }
}
