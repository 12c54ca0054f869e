/*
 * On run, the holder's label turns INVISIBLE, its cover container turns GONE and drops all child
 * views, and only then is the player's startVideo called.
 */
package cn.com.obrafen.businessweek.tab.share.presenter

import android.view.View
import cn.com.obrafen.businessweek.tab.share.view.VideoCourseItemHolder

internal class StartVideoRunnable constructor(private val viewHolder: VideoCourseItemHolder) : Runnable {
    override fun run() {
        viewHolder.videoLableTv.visibility = View.INVISIBLE
        viewHolder.videoCoverRootView.visibility = View.GONE
        viewHolder.videoCoverRootView.removeAllViews()
        viewHolder.videoPlayer.startVideo()
    }

}
