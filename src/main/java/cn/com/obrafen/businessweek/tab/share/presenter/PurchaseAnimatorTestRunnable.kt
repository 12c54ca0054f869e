/*
 * When run, hides the holder's label as INVISIBLE, keeping its space, removes the cover container
 * from layout and empties it, then starts the holder's video player.
 */
package cn.com.obrafen.businessweek.tab.share.presenter

import android.view.View
import cn.com.obrafen.businessweek.tab.share.view.VideoCourseItemHolder

internal class PurchaseAnimatorTestRunnable(private val viewHolder: VideoCourseItemHolder) : Runnable {
    override fun run() {
        viewHolder.videoLableTv.visibility = View.INVISIBLE
        viewHolder.videoCoverRootView.visibility = View.GONE
        viewHolder.videoCoverRootView.removeAllViews()
        viewHolder.videoPlayer.startVideo()
    }

}
