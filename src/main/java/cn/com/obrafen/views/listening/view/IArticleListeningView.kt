/*
 * Declares the callbacks a listening screen implements: head data, playback progress, play/pause
 * icon, info message, cover bitmap and visibility.
 */
package cn.com.obrafen.views.listening.view

import android.graphics.Bitmap

interface IArticleListeningView {
    fun initView()
    fun setDataForHead()//头部显示数据
    fun onListeningTvClick()
    fun setProgress(progress:Float,currentPosition:Int)
    fun setPlayPauseImState(playerState:Int,defautResId:Int)
    fun setPlayInfoMsg(msg:String)
    fun setCoverIm(coverIm: Bitmap)
    fun setVisibility(visibility:Boolean)
}
