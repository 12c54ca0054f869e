/*
 * Drives article audio playback for three kinds of screen (main list, article page, standalone
 * player) by binding a playback service and mirroring its state onto floating views injected into
 * the current activity. The `handler` is the hub: user actions, progress callbacks and messages
 * forwarded from the service all end up as numbered messages whose branches change the binder and
 * redraw every view. `changeMusic` picks a track, rebuilds `fmModels`, unbinds the old service and
 * binds a new one, and `onServiceConnected` then hands the list to the binder and attaches the
 * progress listener. `bindToOwnerView` must run first on each screen, since the view lookups,
 * `currentPageType` and the analytics calls all go through `baseActivity`.
 */
package cn.com.obrafen.views.listening.presenter

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.drawable.NinePatchDrawable
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.views.PushArticleActivity
import cn.com.obrafen.views.R
import cn.com.obrafen.views.listening.ArticleListeningManager
import cn.com.obrafen.views.listening.model.ListeningStatusModel
import cn.com.obrafen.views.listening.service.ListeningService
import cn.com.obrafen.views.listening.view.ArticleListeningView
import cn.com.obrafen.views.listening.view.IArticleListeningView
import cn.com.obrafen.views.listening.view.MainListeningFloatView
import cn.com.drararel.SlateApplication
import cn.com.drararel.listener.ImageDownloadStateListener
import cn.com.drararel.unit.ParseUtil
import cn.jzvd.JZVideoPlayer

import com.umeng.analytics.MobclickAgent

import java.io.Serializable

import net.tsz.afinal.utils.Utils

/**
 * Holds one screen's playback state at a time; the fields are reassigned each time
 * `bindToOwnerView` is called.
 */
class ArticleListeningPresenter {


    //是否当前为自动的,否自动跳下一条
    var isAutoChange: Boolean = true
    //当前路由
    var baseActivity: Activity? = null
    //当前页面类型：1主页，2文章页，3独立播放页
    var currentPageType: Int = 0
    //当前数据
    var currentPlayArt: ArticleItem? = null
    //当前文章
    var articleItems: MutableList<ArticleItem> = mutableListOf()
    /**
     * Not assigned anywhere in this class; `bindToOwnerView` takes a parameter of the same name
     * that shadows it.
     */
    var ownerHandler: Handler? = null
    /**
     * Set only in `onServiceConnected` and cleared in `unbindService`, so it stays null between
     * binding and connection; several handler branches do nothing in that gap.
     */
    var musicPlayBinder: ListeningService.MusicBinder? = null
    /**
     * Last position reported by the service's progress listener. Message 4 and message 12 divide
     * it by the binder's duration to get a fraction.
     */
    var progress: Int = 0
    //fm 数据
    val fmModels = mutableListOf<ListeningStatusModel>()
    //标识当前播放的位置，主要是因为一直在子页面，要定位在跳转到子页面前播放的文章的位置
    var globalPos = -1
    //当前播放位置的序号
    var currentPos = -1
    //关联页面
    var articleListeningView: IArticleListeningView? = null

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the presenter. Message codes: 1 toggles pause/resume, 2 starts playback, 3 handles
     * completion, 4 redraws progress, 5 and 11 refresh the header, 9 and 10 step back and forward,
     * 12 resyncs everything.
     */
    val handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
            //通用，暂停和播放
                1 -> {
                    // With no binder there is nothing to toggle, so this binds the service for
                    // `currentPlayArt` instead; playback state is redrawn once the service reports
                    // back.
                    if (musicPlayBinder == null) {
                        sendIntent(currentPlayArt)
                        return
                    }
                    //播放埋点
                    val articleItem = musicPlayBinder?.currentArt
                    // An empty id is sent when the binder has no current article, so the event is
                    // still logged.
                    val currentArticleId = if (articleItem != null) "${articleItem.articleId}" else ""
                    val eventMap = mutableMapOf<String, Any>()
                    eventMap.put("articleId", currentArticleId)
                    // The source tag depends only on whether the linked view is the main-page
                    // float; every other view counts as the article source.
                    eventMap.put("source", if (articleListeningView is MainListeningFloatView) "source_from_main" else "source_from_article")

                    if (musicPlayBinder != null && musicPlayBinder!!.isPlaying) {
                        musicPlayBinder?.pause()
                        setPlayPauseImState(false)
                        MobclickAgent.onEventObject(baseActivity, "android-click-article-auido-play", eventMap)
                    } else {
                        musicPlayBinder?.resume()
                        setPlayPauseImState(true)
                        MobclickAgent.onEventObject(baseActivity, "android-click-article-auido-play", eventMap)
                    }
                    // On the article page, resuming or pausing from any control shows both the
                    // article button and the global float.
                    if (currentPageType == 2) {
                        //文章页显示悬浮控件
                        updateAllFloatVisibility(true, true)
                    }
                }
            //自动播放
                2 -> {
                    // Start path, reached directly or through message 11. The progress bar is
                    // reset, playback starts, the manager's saved speed is reapplied to the new
                    // track, and message 12 then redraws every view.
                    val data = musicPlayBinder?.currentArt
                    val url = data?.articleAudio?.length
                    if (url != null && !TextUtils.isEmpty(url))
                        setProgress(0f, 0)
                    musicPlayBinder?.start()
                    setPlayPauseImState(true)
                    ArticleListeningManager.changeCurrentPlaySpeed(ArticleListeningManager.currentPlaySpeed)
                    sendEmptyMessage(12)
                }
                3 -> {
                    //播放完毕，更新UI
                    if (ArticleListeningManager.finishWhenCompleted) {
                        setPlayPauseImState(false)
                        setProgress(0f, 0)
                        currentPos = 0
                        globalPos = currentPos
                        ArticleListeningManager.onTimeFinish()
                        return
                    }
                    // Article pages normally stop after one item, unless the host is
                    // `PushArticleActivity` with `playerNeedAuto` set. Main and standalone pages
                    // always advance through `playNext`.
                    if (currentPageType == 2) {
                        //文章类只播放一首
                        var isDetailAutoPlay = false
                        if (baseActivity?.javaClass?.simpleName ?: "" == "PushArticleActivity") {
                            isDetailAutoPlay = (baseActivity as PushArticleActivity).playerNeedAuto
                            if (isDetailAutoPlay) {
                                playNext()
                                return
                            }
                        }
                        setPlayPauseImState(false)
                        setProgress(0f, 0)
                        currentPos = 0
                        globalPos = currentPos
                    } else {
                        playNext()
                    }
                }
                4 -> {
                    //播放进度变化
                    val totalDuration = musicPlayBinder?.duration ?: 0
                    // A duration of 0 (nothing prepared yet) skips the update, which avoids
                    // dividing by zero. For example, progress 30000 against duration 120000 draws
                    // 0.25.
                    if (totalDuration > 0) {
                        setProgress(progress.toFloat() / totalDuration.toFloat(), progress)
                    }
                }
                11 -> {
                    //此处同步3个UI
                    // 1头部文章
                    articleListeningView?.setDataForHead()
                    sendEmptyMessage(2)
                }
                5 -> {
                    // 1头部文章
                    articleListeningView?.setDataForHead()
                }
                // Full resync used after starting and by `syncPlayerInfo`. It redraws header, play
                // icon, title, progress and cover from the binder's current article. Float
                // visibility follows the page type: on article pages the global float shows only
                // while playing, and on the main page only the global float shows.
                12 -> {
                    if (musicPlayBinder != null) {
                        //头部数据
                        articleListeningView?.setDataForHead()
                        //播放UI等
                        val data = musicPlayBinder?.currentArt
                        if (musicPlayBinder != null && musicPlayBinder!!.isPlaying) {
                            setPlayPauseImState(true)
                        } else
                            setPlayPauseImState(false)
                        setPlayInfoMsg(data?.articleAudio?.name)
                        val totalDuration = musicPlayBinder?.duration ?: 0
                        if (totalDuration > 0) {
                            setProgress(progress.toFloat() / totalDuration.toFloat(), progress)
                        }
                        //封面
                        setCoverIm(data?.articleAudio?.coverimage)
                        if (currentPageType == 2) {
                            //2是否影藏
                            updateAllFloatVisibility(true, musicPlayBinder?.isPlaying ?: false)
                        } else if (currentPageType == 1) {
                            //主页
                            updateAllFloatVisibility(false, true)
                        }
                    }
                }
                10 -> {
                    // Steps forward by one and rebinds. For example, with 3 items and `currentPos`
                    // 1 it moves to 2; at 2 it only shows a toast.
                    if (currentPos + 1 < articleItems.size) {
                        currentPos += 1
                        changeMusic(currentPos)
                    } else {
                        Toast.makeText(baseActivity, "已是列表最后一首", Toast.LENGTH_SHORT).show()
                    }
                }
                9 -> {
                    // Steps back by one and rebinds; at position 0 it only shows a toast.
                    if (currentPos > 0) {
                        currentPos -= 1
                        changeMusic(currentPos)
                    } else {
                        Toast.makeText(baseActivity, "已是列表第一首", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }


    }

    /**
     * 服务实例
     */
    private val serviceConnection = object : ServiceConnection {
        // Leaves `musicPlayBinder` untouched; only `unbindService` clears it.
        override fun onServiceDisconnected(name: ComponentName) {
        }

        /**
         * 与服务器端交互的接口方法 绑定服务的时候被回调，在这个方法获取绑定Service传递过来的IBinder对象，
         * 通过这个IBinder对象，实现宿主和Service的交互。
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // A binder of another type leaves the field null, and the null-safe calls below then
            // do nothing. The manager gets the same binder so its speed changes reach this
            // service.
            musicPlayBinder = service as? ListeningService.MusicBinder
            // Passes the shared `articleItems` list itself, not a copy, to the binder.
            musicPlayBinder?.setArticleItems(articleItems)
            ArticleListeningManager.setMusicBinder(musicPlayBinder)
            listenProgress()
        }
    }

    /**
     * 下一首
     */
    fun playNext() {
        // Reaching the end resets to item 0 and stops the UI without starting playback. For
        // example, with 3 items, `currentPos` 2 gives 3 == size. When `isAutoChange` is false, a
        // non-final item does not advance either.
        if (currentPos + 1 == articleItems.size) {
            setPlayPauseImState(false)
            setProgress(0f, 0)
            currentPos = 0
            globalPos = currentPos

        } else if (isAutoChange)
            changeMusic(++currentPos)
    }


    /**
     * 设置播放图标状态
     */
    fun setPlayPauseImState(isplaying: Boolean) {
        // Each of the three views may be absent on the current screen; the safe casts turn a
        // missing or differently typed view into a skipped call.
        val floatView = getArticleListeningFloatView() as? ArticleListeningView
        val mainPageFloatView = getGlobalFloatView() as? MainListeningFloatView
        val sigleView = getSinglePlayerView()
        if (isplaying) {
            if (floatView != null)
                // The code 11 goes with the pause icon (playing) and 12 with the play icon
                // (paused). The article-page float uses its own play icon, while the others share
                // one.
                floatView.setPlayPauseImState(11, R.drawable.listening_pause_icon)
            if (mainPageFloatView != null)
                mainPageFloatView.setPlayPauseImState(11, R.drawable.listening_pause_icon)
            sigleView?.setPlayPauseImState(11, R.drawable.listening_pause_icon)
        } else {
            if (floatView != null)
                floatView.setPlayPauseImState(12, R.drawable.acticle_listening_play_icon)
            if (mainPageFloatView != null)
                mainPageFloatView.setPlayPauseImState(12, R.drawable.listening_play_icon)
            sigleView?.setPlayPauseImState(12, R.drawable.listening_play_icon)
        }
    }

    /**
     * 设置播放文字
     */
    fun setPlayInfoMsg(msg: String?) {
        val floatView = getArticleListeningFloatView() as? ArticleListeningView
        val mainPageFloatView = getGlobalFloatView() as? MainListeningFloatView
        // The standalone player is the activity itself when it implements the view interface.
        val sigleView = getSinglePlayerView()
        floatView?.setPlayInfoMsg(msg)
        mainPageFloatView?.setPlayInfoMsg(msg)
        sigleView?.setPlayInfoMsg(msg)
    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Float, currentPosition: Int) {
        val floatView = getArticleListeningFloatView() as? ArticleListeningView
        val mainPageFloatView = getGlobalFloatView() as? MainListeningFloatView
        val sigleView = getSinglePlayerView()
        floatView?.setProgress(progress, currentPosition)
        mainPageFloatView?.setProgress(progress, currentPosition)
        sigleView?.setProgress(progress, currentPosition)
    }

    /**
     * 设置封面
     */
    fun setCoverIm(cdCoverUrl: String?) {
        val floatView = getArticleListeningFloatView() as? ArticleListeningView
        val mainPageFloatView = getGlobalFloatView() as? MainListeningFloatView
        val sigleView = getSinglePlayerView()
        // A null or empty cover URL leaves the existing cover unchanged. The views are looked up
        // before the download, so a view added after this call gets no cover.
        if (cdCoverUrl == null || cdCoverUrl.length <= 0) {
            return
        }
        SlateApplication.finalBitmap.display(cdCoverUrl, object : ImageDownloadStateListener {
            override fun loadOk(mapBitmap: Bitmap, dp: NinePatchDrawable?, gifByte: ByteArray?) {
                floatView?.setCoverIm(mapBitmap)
                mainPageFloatView?.setCoverIm(mapBitmap)
                sigleView?.setCoverIm(mapBitmap)
            }

            // Download failures and progress are ignored, so the previous cover stays in place.
            override fun loadError() {
            }

            override fun loading() {
            }

        })
    }

    /**
     * 全局设置所有控件的显示和隐藏
     */
    fun updateAllFloatVisibility(acticleBtnVisibility: Boolean, globalBtnVisibility: Boolean) {
        // Only the two injected floats are affected; the standalone player view keeps its own
        // visibility.
        val floatView = getArticleListeningFloatView() as? ArticleListeningView
        val mainPageFloatView = getGlobalFloatView() as? MainListeningFloatView
        floatView?.setVisibility(acticleBtnVisibility)
        mainPageFloatView?.setVisibility(globalBtnVisibility)
    }

    /**
     * 正在播放时暂停文章播放器并更新UI
     */
    fun pauseArticlePlayer() {
        // A paused or unbound player is left alone, so the icons are not redrawn in that case.
        if (musicPlayBinder != null && musicPlayBinder!!.isPlaying) {
            musicPlayBinder?.pause()
            setPlayPauseImState(false)
        }
    }

    /**
     * 获取文章详情页的按钮
     */
    fun getArticleListeningFloatView(): ViewGroup? {
        // Looks the view up by id under the activity's content frame; `addArticlePageFloatView`
        // gives the injected view this same id so later lookups find it.
        val curPageConentView = baseActivity?.window?.decorView?.findViewById<FrameLayout>(android.R.id.content)
        return curPageConentView?.findViewById<ViewGroup>(R.id.article_page_listening_float_view)
    }

    /**
     * 获取首页
     */
    fun getGlobalFloatView(): ViewGroup? {
        val curPageConentView = baseActivity?.window?.decorView?.findViewById<FrameLayout>(android.R.id.content)
        return curPageConentView?.findViewById<ViewGroup>(R.id.main_page_listening_float_view)
    }

    /**
     * 获取传入界面
     */
    fun getSinglePlayerView(): IArticleListeningView? {
        // Null unless the current activity itself implements the view interface.
        return baseActivity as? IArticleListeningView
    }

    /**
     * 与界面绑定
     * 已有用到该方法的页面：
     ***************************
     * - SingleAudioActivity ：有此页面直接绑定
     * - Main页面，即每首文章列表： 有此页面移除添加的主，
     * - ArticlePage页面，即文章正文页，无此页面无需移除添加，有此页面无需添加
     *
     *
     * @param ownerActivity 当前访问的activity
     * @param type,    我所控制的所有控件所在的页面的类型：即在我的生命周期内，我所控制的所有控件所在的页面的类型是不会变化的。所以我在初始化的时候指定。后面不再提供相关方法去赋值。 有类型和无类型的，对应的创建和移除的方法也不同。
     */
    fun bindToOwnerView(ownerActivity: Activity?, type: Int, ownerHandler: Handler?) {
        //分别代表3种情况，主页的，内页的，单独Activiyt的
        baseActivity = ownerActivity
        // Fixed per bind, since the page hosting these controls is assumed not to change while
        // bound. Every later branch keys on it: 1 main, 2 article page, 3 standalone.
        currentPageType = type
        //检测控件是否已被添加，已被添加直接更新数据否则添加添加再更新数据
        val curPageConentView = ownerActivity?.window?.decorView?.findViewById<FrameLayout>(android.R.id.content)
        // These lookups use `baseActivity`, which was just set above, so they search the new
        // owner's content frame.
        var curPlayView = getArticleListeningFloatView()
        var curMainPagePlayView = getGlobalFloatView()
        when (type) {

            // Main page: the global float is added once per activity, starts hidden and is not
            // made the linked view here.
            1 -> {

                //查找当前页面有没有所需Tag的控件，
                //无则添加，有则更新mainpage
                //只需要显示一个就行，在设置列表的时候只设置文章页的控件的父页面
                if (curMainPagePlayView == null) {
                    curMainPagePlayView = addMainPageFloatView(curPageConentView)
                }
                val view = curMainPagePlayView as? IArticleListeningView
                view?.setVisibility(false)
            }
            // Article page: both floats are added if missing, the global one hidden. When the
            // article float is newly added, the previously linked view is hidden before the new
            // one replaces it.
            2 -> {
                if (curMainPagePlayView == null) {
                    val view = addMainPageFloatView(curPageConentView) as? IArticleListeningView
                    view?.setVisibility(false)
                }
                if (curPlayView == null) {
                    curPlayView = addArticlePageFloatView(curPageConentView)
                    articleListeningView?.setVisibility(false)
                }
                articleListeningView = curPlayView as? IArticleListeningView
            }
            // Standalone page: the activity itself is the linked view and nothing is injected.
            3 -> {
                articleListeningView = baseActivity as? IArticleListeningView
            }
        }
    }

    /**
     * 添加ArticlePageFloatView
     */
    private fun addArticlePageFloatView(conentView: FrameLayout?): ViewGroup {
        // `baseActivity` must be non-null here; the cast fails otherwise. The presenter is passed
        // in so the view can call back into it.
        val curPlayView = ArticleListeningView(baseActivity as Context, this)
        curPlayView.id = R.id.article_page_listening_float_view
        val layoutparams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Sits on the right edge, centred vertically, over the article content.
        layoutparams.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        conentView?.addView(curPlayView, layoutparams)
        return curPlayView
    }

    /**
     * 添加主页面MainPageFloatView
     */
    private fun addMainPageFloatView(conentView: FrameLayout?): ViewGroup {
        // Same precondition as the article float: `baseActivity` must be non-null for the cast.
        val curPlayView = MainListeningFloatView(baseActivity as Context, this)
        curPlayView.id = R.id.main_page_listening_float_view
        val layoutparams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutparams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // Anchored bottom-centre and lifted 70dp so it stays clear of the bottom of the main page.
        layoutparams.bottomMargin = Utils.dip2px(baseActivity as Context, 70f) //在主页显示的时候要距离主页的按钮一段距离，暂时这么做
        conentView?.addView(curPlayView, layoutparams)
        return curPlayView
    }

    /**
     * *******************************************************
     * *******************************************************
     * 文章相关...
     * * 发送播放意图
     * - setMusicData 添加数据
     * - changeMusic  根据位置定位音乐
     * - nextMusic    仅供换歌时候调用的UI，自增长
     *
     *
     */
    fun updateArticleData(articleItems: List<ArticleItem>) {
        // Replaces the contents in place rather than swapping the list, so a binder already
        // holding this list through `setArticleItems` sees the new items. Positions are not
        // adjusted, so `currentPos` may now point at a different item.
        this.articleItems.clear()
        this.articleItems.addAll(articleItems)
    }

    /**
     * 设置播放按钮播放相关状态
     */
    fun makeArticleListeningViewVisibility(visibility: Boolean) {
        val floatView = getArticleListeningFloatView() as? IArticleListeningView

        if (!visibility) {
            floatView?.setVisibility(false)
        } else {
            floatView?.setVisibility(true)
        }
        // Always sets the play icon (code 12), even while audio is playing; callers that are
        // playing resync afterwards.
        floatView?.setPlayPauseImState(12, R.drawable.acticle_listening_play_icon)
    }

    /**
     * * - refreshGlobalFloatView 按当前页面实际情况刷新全局控件 ，如有播放器刷新UI，
     * * - refreshAllFloatView      根据情况自动刷新当前所有的播放器控件
     *
     */
    fun refreshGlobalFloatView() {
        //对当前控制的
        if (currentPageType == 3) {
            // Re-links the controlled view for the current page; page types 1 and 2 both link to
            // the global float.
            articleListeningView = baseActivity as? IArticleListeningView
        } else {
            val mainPageFloatView = getGlobalFloatView()
            articleListeningView = mainPageFloatView as? IArticleListeningView
        }

        // The view shows only while a binder is connected, and then gets a full resync through
        // message 12.
        if (musicPlayBinder != null) {
            articleListeningView?.setVisibility(true)
            syncPlayerInfo()
        } else {
            articleListeningView?.setVisibility(false)
        }
    }

    fun refreshAllFloatView() {
        // Only article pages resync here; other page types do nothing.
        if (currentPageType == 2) {
            syncPlayerInfo()
        }
    }

    /**
     * 确认当前页，更新数据
     */
    fun readyPlay(pos: Int) {
        currentPos = pos
        val id = currentPlayArt?.articleId
        // -1 stands in for an out-of-range position, so it never equals a real article id and
        // counts as a different track.
        val posid: Int = articleItems.getOrNull(currentPos)?.articleId ?: -1
        val articleFloatView = getArticleListeningFloatView()
        val currentFloatView = getGlobalFloatView()
        if (currentPageType == 3) {
            articleListeningView = baseActivity as? IArticleListeningView
        }
        // Not bound: the article button shows in a paused state, and only the standalone page
        // starts the chosen item straight away.
        if (musicPlayBinder == null) {
            updateAllFloatVisibility(true, false)
            makeArticleListeningViewVisibility(true)
            if (currentPageType == 3) {
                changeMusic(pos)
            }
        } else {
            // While playing a different article, only the standalone page switches tracks; other
            // pages just show controls so the user can switch. Playing the same article only
            // triggers a resync.
            if (musicPlayBinder!!.isPlaying) {
                //更新UI
                if (id == null || id != posid) {
                    updateAllFloatVisibility(true, true)
                    makeArticleListeningViewVisibility(true)
                    if (currentPageType == 3) {
                        changeMusic(pos)
                    }
                } else {
                    //updateAll同步数据及UI，因为这里可确定articeId相同
                    updateAllFloatVisibility(true, true)
                    syncPlayerInfo()
                }
            } else {
                if (currentPageType == 3)
                    syncPlayerInfo()
            }
        }
    }

    /**
     * 当前页同步客户端状态UI
     */
    fun syncPlayerInfo() {
        // Posted rather than run directly, so the redraw happens on the handler's looper after the
        // current work.
        handler.sendEmptyMessage(12)
    }

    /**
     * 发送播放意图
     */
    fun sendIntent(currentPlayArt: ArticleItem?) {
        //当前数据没有音频则不启动
        if (currentPlayArt != null) {
            // Binding goes ahead if either the `unvipurl` or the `url` is non-empty; an item with
            // neither is skipped silently.
            if (currentPlayArt.articleAudio?.unvipurl == null || currentPlayArt.articleAudio!!.unvipurl!!.isEmpty()) {
                if (null == currentPlayArt.articleAudio || null == currentPlayArt.articleAudio!!.url
                        || currentPlayArt.articleAudio!!.url!!.isEmpty()) {
                    return
                }
            }
            val intent = Intent(SlateApplication.mContext, ListeningService::class.java)
            // The service receives the whole article as a Serializable extra and reads what it
            // plays from that.
            intent.putExtra("play_model", currentPlayArt as Serializable)
            SlateApplication.mContext?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            // Set as soon as the bind is requested, before `onServiceConnected`, so
            // `unbindService` can undo a pending bind.
            isHaveService = true
        }
    }

    /**
     * 根据文章列表 、当前view下标、当前播放的view下标 替换组合数据并更改播放音乐
     *
     * @param p
     */
    fun changeMusic(p: Int) {
        // An empty list is a no-op; `p` is not range-checked and must be a valid index.
        if (!ParseUtil.listNotNull(articleItems)) {
            return
        }
        currentPos = p
        currentPlayArt = articleItems[p]
        // list增删改
        updateFmModels()
        // service更新数据

        unbindService()
        sendIntent(currentPlayArt)
    }

    /**
     * 按当前状态自动播放下一首
     */
    fun nextMusic() {
        // Goes through message 10 so the step happens on the handler's looper and reuses its
        // bounds check.
        handler.sendEmptyMessage(10)
    }

    /**
     * 播放上一首
     */
    fun lastMusic() {
        handler.sendEmptyMessage(9)
    }

    /**
     * 更新fm数据
     */
    private fun updateFmModels() {
        // Rebuilt from scratch on every track change. Items are matched by `articleId`, so
        // duplicates of the playing article are all flagged 1.
        fmModels.clear()
        for (i in 0 until articleItems.size) {
            val model = ListeningStatusModel()
            model.setArticleItem(articleItems[i])
            if (currentPlayArt != null) {
                if (currentPlayArt!!.articleId == articleItems[i].articleId) {
                    model.setIsPlaying(1)
                } else {
                    model.setIsPlaying(0)
                }
            } else {
                model.setIsPlaying(0)
            }
            fmModels.add(model)
        }
    }

    /**
     * *******************************************************
     * *******************************************************
     * * 断开Service绑定
     * * 停止播放器
     */
    fun stop() {
        // Stopping and unbinding are the same operation; there is no pause-only path here.
        unbindService()
    }

    /**
     * 是否已绑定播放服务
     */
    var isHaveService = false

    /**
     * 断开连接前先停止播放
     */
    fun unbindService() {
        // Stops the binder before unbinding, so audio does not continue after the connection is
        // dropped. The UI is reset whether or not a service was bound.
        if (isHaveService) {
            musicPlayBinder?.stop()
            SlateApplication.mContext?.unbindService(serviceConnection)
            isHaveService = false
            musicPlayBinder = null
        }
        //这里处理样式问题，交给当前空间显示
        updateAllFloatVisibility(true, false)
        setPlayPauseImState(false)
        setProgress(0f, 0)
    }

    fun changePlayerSpeed(speed: Float) {
        // Has no effect before the service connects; the manager reapplies its saved speed on
        // message 2.
        if (musicPlayBinder != null) {
            musicPlayBinder?.changePlayerSpeed(speed)
        }
    }

    /**
     * progress listener
     */
    private fun listenProgress() {
        if (musicPlayBinder != null) {
            musicPlayBinder?.setOnProgressListener(object : ListeningService.OnProgressListener {
                override fun OnProgressChangeListener(p: Int) {
                    // Redraws only when the position moves forward; a backward jump updates the
                    // stored value without posting message 4.
                    if (p > progress) {
                        handler.sendEmptyMessage(4)
                    }
                    progress = p
                }

                override fun onMessageListener(message: Message) {
                    // Messages from the service go into the same switch, so their `what` codes
                    // must match the branches above.
                    handler.sendMessage(message)
                }

            })
        }
    }

    /**
     * 播放
     */
    fun onPlayPauseClicked(source: String) {

        // Empty lists are ignored. `currentPos` must index a valid item, since it is used directly
        // below.
        if (articleItems.isEmpty()) {
            return
        }
        //试图判断当前播放地址是不是一样的
        val curUrl = currentPlayArt?.articleAudio?.url ?: ""
        val item = articleItems[currentPos]
        val posUrl = item.articleAudio?.url ?: ""

        // Before any action, other audio in the app gets a stop broadcast and the embedded video
        // player is paused.
        val intent2 = Intent("cn.com.obrafen.audio.stop")
        baseActivity?.sendBroadcast(intent2)
        //视频播放暂停
        JZVideoPlayer.goOnPlayOnPause()

        // Main page, or the global float pressed on an article page. On the main page,
        // `currentPageType != 1` makes this always a toggle. On the article page a different
        // position or URL switches tracks first.
        if (currentPageType == 1 || (currentPageType == 2 && "MainListeningFloatView" == source)) {
            //当前全局控件为主页面控件，
            if ((globalPos != currentPos || curUrl != posUrl) && currentPageType != 1) {
                globalPos = currentPos
                currentPlayArt = articleItems[currentPos]
                changeMusic(currentPos)
            } else {
                handler.sendEmptyMessage(1)
            }
        } else if (currentPageType == 3) {
            // Standalone page: with no binder it starts the current item, otherwise it toggles.
            if (musicPlayBinder == null) {
                currentPlayArt = articleItems[currentPos]
                changeMusic(currentPos)
            } else {
                handler.sendEmptyMessage(1)
            }
        } else {
            //当前全局控件为文章页控件
            val curPageConentView = baseActivity?.window?.decorView?.findViewById<FrameLayout>(android.R.id.content)
            val curPageIamlistening = curPageConentView?.findViewById<ViewGroup>(R.id.article_page_listening_float_view)
            // Article-page button: when the position or URL differs from what is playing, control
            // moves from the global float to the page's own view (hidden and relinked) before
            // switching tracks. For the same track, the relinked view either resyncs (coming from
            // the global float) or toggles.
            if (globalPos != currentPos || curUrl != posUrl) {
                //当前全局控件为文章页控件，并且当前播放与当前要播放的不一致
                //位置不一致，需要更新数据，更新点击的位置
                if (articleListeningView is MainListeningFloatView) {
                    articleListeningView?.setVisibility(false)
                }
                //刷新所有，转移控件
                if (currentPageType == 3)
                    articleListeningView = baseActivity as? IArticleListeningView
                else
                    articleListeningView = curPageIamlistening as? IArticleListeningView
                globalPos = currentPos
                currentPlayArt = articleItems[currentPos]
                changeMusic(currentPos)
            } else {
                //当前界面一致，直接播放
                if (articleListeningView is MainListeningFloatView) {
                    articleListeningView?.setVisibility(false)
                    if (currentPageType == 3)
                        articleListeningView = baseActivity as? IArticleListeningView
                    else
                        articleListeningView = curPageIamlistening as? IArticleListeningView
                    handler.sendEmptyMessage(12)
                } else {
                    if (currentPageType == 3)
                        articleListeningView = baseActivity as? IArticleListeningView
                    else
                        articleListeningView = curPageIamlistening as? IArticleListeningView
                    handler.sendEmptyMessage(1)
                }
            }
        }
    }

}
