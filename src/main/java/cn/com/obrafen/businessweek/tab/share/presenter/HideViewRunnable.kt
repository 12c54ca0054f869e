/*
 * When run, sets the view GONE; a null view is skipped.
 */
package cn.com.obrafen.businessweek.tab.share.presenter

import android.view.View

internal class HideViewRunnable(private val targetView: View?) : Runnable {
    override fun run() {
        targetView?.visibility = View.GONE
    }

}
