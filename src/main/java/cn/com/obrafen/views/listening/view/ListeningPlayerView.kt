/*
 * Callbacks through which the listening controller updates a player view: building it, cover art,
 * visibility, play state, message text and progress.
 */
package cn.com.obrafen.views.listening.view

import android.graphics.Bitmap

/**
 * 关于听牛的所有显示view
 */
interface ListeningPlayerView {

    public fun initView()

    fun reset()

    public fun setCoverIm(coverIm: Bitmap?)

    fun setVisibility(visibility: Boolean)

    fun setPlayPauseImState(playerState: Int, defautResId: Int)

    fun setDataForHead()

    fun setPlayInfoMsg(msg: String?)

    fun setProgress(progress: Float, currentPosition: Int)

}
