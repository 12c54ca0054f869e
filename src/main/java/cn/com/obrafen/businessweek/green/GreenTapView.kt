/*
 * Wraps GreenView in an inflated tab layout with a logo that opens a green link through
 * LinkRouter. On construction it sets GreenMemberState from the read level and makes the logo
 * invisible for members. It then forwards start, pause, resume and destroy calls to GreenView.
 */
package cn.com.obrafen.businessweek.green

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import cn.com.obrafen.businessweek.R
import cn.com.obrafen.util.LinkRouter
import cn.com.drararel.SlateApplication
import cn.com.drararel.util.UserUtils

class GreenTapView(context: Context?) : RelativeLayout(context) {
    var greenView: GreenView? = null
    private var viewCache: HashMap<Int, View?>? = null

    init {
        initView()
        setupDefaults()
    }

    private fun initView() {
        // Inflated with attachToRoot false, so it joins this layout only at the addView call
        // below, after the logo and GreenView are set up.
        val view = LayoutInflater.from(context).inflate(R.layout.green_tap_view_layout, this, false)
        val tabContentView = view.findViewById<FrameLayout>(R.id.tab_content_view)
        val imageView = view.findViewById<View>(R.id.green_logo) as? View
        imageView?.setOnClickListener {
            LinkRouter.openGreenLink(context)
        }
        val str = UserUtils.getReadLevels(SlateApplication.appContext)
        // Uses the same check as GreenMemberState.refreshVip; INVISIBLE keeps the logo's space in
        // the layout for members.
        GreenMemberState.setVip(str != null && str.startsWith("9"))
        imageView?.visibility = if (GreenMemberState.isVip()) View.INVISIBLE else View.VISIBLE
        greenView = GreenView(context)
        // -1 by -1 is MATCH_PARENT in both directions, so GreenView fills the tab frame.
        tabContentView?.addView(greenView, LayoutParams(-1, -1))
        addView(view)
    }

    fun onStart() {
        greenView?.refreshData()
    }

    fun onPause() {
        greenView?.pauseAutoScroll()
    }

    fun onResume() {
        greenView?.resumeAutoScroll()
    }

    fun onDestroy() {
        greenView?.cancelPendingLoads()
    }

    private fun setupDefaults() {}

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A lookup that returns null is stored as null, so the next call misses again and retries
        // findViewById.
        var view = viewCache!![i]
        if (view == null) {
            view = findViewById(i)
            viewCache!![i] = view
        }
        return view
    }
}
