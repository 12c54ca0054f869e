/*
 * Coordinates audio playback of a list of articles between a bound ListeningService and up to
 * three player views: a main-page float, an article-page float and an activity that is itself a
 * ListeningPlayerView. Callers set the list and position and call init, then playArticleAt or
 * playCurrentArticle, which unbind any previous service and bind a new one for the chosen article.
 * Once connected, the service's progress and message callbacks are forwarded into messageHandler,
 * whose integer codes drive every UI update. Position, lastPlayedPosition, currentArticle and
 * progress are shared between the public methods and the handler, and the view helpers look each
 * view up again by ID on every call, so a view missing from the layout is skipped.
 */
package cn.com.obrafen.views.listening.controller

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
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.views.PushArticleActivity
import cn.com.obrafen.views.R
import cn.com.obrafen.views.listening.PlaybackManager
import cn.com.obrafen.views.listening.playdata.PlayItem
import cn.com.obrafen.views.listening.service.ListeningService
import cn.com.obrafen.views.listening.view.ArticleListeningView
import cn.com.obrafen.views.listening.view.ListeningPlayerView
import cn.com.obrafen.views.listening.view.MainListeningFloatView
import cn.com.drararel.SlateApplication
import cn.com.drararel.util.DeviceInfo
import cn.com.drararel.util.ListUtils
import cn.jzvd.JZVideoPlayer
import com.umeng.analytics.MobclickAgent
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

class ListeningController {
    /**
     * Rebuilt by buildListItems on each playArticleAt, with one PlayItem per article in
     * articleList order.
     */
    private val listItems: MutableList<PlayItem> = ArrayList()
    /**
     * Null until onServiceConnected runs and set back to null by unbindPlaybackService; message
     * code 1 checks it to decide whether to bind or to toggle.
     */
    private var service: ListeningService.PlaybackBinder? = null
    private var activity: Activity? = null
    private var currentArticle: ArticleItem? = null
    private var articleList: MutableList<ArticleItem> = ArrayList()
    private var autoPlayNext = true
    /**
     * Index into articleList of the selected article; -1 means none. playCurrentArticle indexes
     * articleList with it directly, so it must be in range before that call.
     */
    private var position = -1
    /**
     * Position of the article last started through playCurrentArticle; it is compared with
     * position to tell "same article, toggle" apart from "new article, rebind".
     */
    private var lastPlayedPosition = -1
    /**
     * Set true as soon as bindService is requested, before the connection arrives, so
     * unbindPlaybackService unbinds even if onServiceConnected never ran.
     */
    private var bound = false
    /**
     * Latest value passed to onProgress; codes 4 and 12 divide it by the service duration.
     */
    private var progress = 0
    /**
     * The view that currently counts as the player; code 5, 11 and 12 refresh its header, and
     * setDataForHead is called only on this view.
     */
    private var floatView: ListeningPlayerView? = null
    // 1: main page, 2: article page, 3: the activity itself is the player view
    private var mode = 0
    private var uiHandler: Handler? = null
    /**
     * Handler() with no looper argument binds to the looper of the thread that builds the
     * controller, so service callbacks posted here run there and can touch views.
     */
    private val messageHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // toggle play / pause
                1 -> if (service == null) {
                    // Nothing is bound yet, so the first tap binds the service for currentArticle;
                    // playback then starts through the service's later messages.
                    bindPlaybackService(currentArticle)
                } else {
                    val article = service!!.currentItem
                    var articleId = ""
                    article?.let {
                        articleId = it.articleId.toString()
                    }
                    val sourceStr = HashMap<String, Any>()
                    sourceStr["articleId"] = articleId
                    // The analytics source depends only on which float type is the current player,
                    // not on mode.
                    sourceStr["source"] = if (floatView is MainListeningFloatView) "source_from_main" else "source_from_article"
                    if (service!!.isPlaying) {
                        service!!.pause()
                        updatePlayPauseState(false)
                        MobclickAgent.onEventObject(activity, "android-click-article-auido-play", sourceStr)
                    } else {
                        service!!.resume2()
                        updatePlayPauseState(true)
                        MobclickAgent.onEventObject(activity, "android-click-article-auido-play", sourceStr)
                    }
                    // On the article page the article float stays shown and the main float is
                    // shown once the user has interacted.
                    if (mode == 2) {
                        setButtonsVisibility(true, true)
                    }
                }
                // playback prepared, start it
                2 -> {
                    val currentArticle = service?.currentItem
                    // The progress bar is reset to zero only when the article's audio has a
                    // non-empty length value.
                    currentArticle?.articleAudio?.length?.let {
                        val duration = it
                        if (!TextUtils.isEmpty(duration)) {
                            updateProgress(0f, 0)
                        }
                    }
                    service?.start()
                    updatePlayPauseState(true)
                    // Reapplies the shared speed so a newly prepared track keeps the speed chosen
                    // for the previous one.
                    PlaybackManager.setPlaybackSpeed(PlaybackManager.speed)
                    // Code 12 refreshes title, cover, progress and buttons from the new service
                    // state.
                    sendEmptyMessage(12)
                }
                // playback finished
                3 -> {
                    // With stop-after-article set, the list resets to the first item instead of
                    // advancing, and the countdown is finished.
                    if (PlaybackManager.stopAfterArticle) {
                        updatePlayPauseState(false)
                        updateProgress(0f, 0)
                        position = 0
                        lastPlayedPosition = position
                        PlaybackManager.finishCountDown()
                        return
                    }
                    // On the article page, playback continues only when the host is
                    // PushArticleActivity with continuousPlay on; any other article page stops and
                    // rewinds to position 0.
                    if (mode == 2) {
                        val localClassName = activity?.javaClass?.simpleName ?: ""
                        if (localClassName == "PushArticleActivity") {
                            if ((activity as PushArticleActivity).continuousPlay) {
                                autoAdvance()
                                return
                            }
                        }
                        updatePlayPauseState(false)
                        updateProgress(0f, 0)
                        position = 0
                        lastPlayedPosition = position
                        return
                    }
                    autoAdvance()
                }
                // progress update
                4 -> {
                    // Guards against dividing by zero before the duration is known; for example
                    // progress 50 with duration 200 gives 0.25.
                    val duration = service?.duration ?: 0
                    if (duration > 0) {
                        updateProgress(progress.toFloat() / duration, progress)
                    }
                }
                5 -> {
                    this@ListeningController.floatView?.setDataForHead()
                }
                // next
                10 -> {
                    // Example: size 3 and position 1 gives 2 < 3, so the article at index 2 plays;
                    // at position 2 the toast is shown instead.
                    if (position + 1 < articleList.size) {
                        playArticleAt(++position)
                    } else {
                        Toast.makeText(activity, "已是列表最后一首", Toast.LENGTH_SHORT).show()
                    }
                }
                // previous
                9 -> {
                    // Position 0 or -1 has no previous item, so only the toast is shown.
                    if (position > 0) {
                        playArticleAt(--position)
                    } else {
                        Toast.makeText(activity, "已是列表第一首", Toast.LENGTH_SHORT).show()
                    }
                }

                // preparing
                11 -> {
                    this@ListeningController.floatView?.setDataForHead()
                    // The service reports it is preparing; the header is refreshed and code 2 then
                    // starts playback.
                    sendEmptyMessage(2)
                }

                // refresh all player views from the service state
                12 -> {
                    // A refresh before the service connects or after it is unbound does nothing.
                    if (this@ListeningController.service == null) return

                    this@ListeningController.floatView?.setDataForHead()

                    val item = this@ListeningController.service!!.currentItem

                    when {
                        this@ListeningController.service?.isPlaying == true -> {
                            updatePlayPauseState(true)
                        }
                        else -> updatePlayPauseState(false)
                    }

                    updatePlayInfo(item?.articleAudio?.name)

                    val duration = this@ListeningController.service!!.duration

                    if (duration > 0) {
                        updateProgress(
                            progress.toFloat() / duration,
                            progress
                        )
                    }
                    loadCoverImage(item?.articleAudio?.coverimage)
                    // Mode 2 shows the article float and shows the main float only while audio
                    // plays; mode 1 hides the article float and shows the main one.
                    if (mode == 2) {
                        setButtonsVisibility(
                            true,
                            this@ListeningController.service!!.isPlaying
                        )
                    }
                    if (mode == 1) {
                        setButtonsVisibility(false, true)
                    }
                }
            }
        }
    }

    /**
     * Adds an ArticleListeningView to the content layout, vertically centred on the right edge;
     * the ID it is given is what findArticleFloatView later searches for.
     */
    private fun createArticleFloatView(mainLayout: FrameLayout?): ViewGroup {
        val frameLayout = ArticleListeningView(activity, this)
        frameLayout.id = R.id.article_page_listening_float_view
        val frameLayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        frameLayoutParams.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        mainLayout?.addView(frameLayout, frameLayoutParams)
        return frameLayout
    }

    /**
     * Adds a MainListeningFloatView centred at the bottom, 70dp above the edge; its ID is what
     * findMainFloatView searches for.
     */
    private fun createMainFloatView(mainLayout: FrameLayout?): ViewGroup {
        val frameLayout = MainListeningFloatView(activity, this)
        frameLayout.id = R.id.main_page_listening_float_view
        val frameLayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        frameLayoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        frameLayoutParams.bottomMargin = DeviceInfo.dpToPx(activity, 70f)
        mainLayout?.addView(frameLayout, frameLayoutParams)
        return frameLayout
    }

    /**
     * Marks with playState 1 each article whose articleId equals currentArticle's, and every other
     * article with 0.
     */
    private fun buildListItems() {
        listItems.clear()
        val size: Int = articleList.size
        for (i in 0 until size) {
            val item = PlayItem()
            item.article = articleList[i]
            // 1 marks the article being played
            if (currentArticle != null && currentArticle!!.articleId == articleList[i].articleId) {
                item.playState = 1
            } else {
                item.playState = 0
            }
            listItems.add(item)
        }
    }

    /**
     * Must run after service is set; onServiceConnected calls it so the service's events reach
     * messageHandler.
     */
    private fun registerServiceCallback() {
        if (service != null) {
            service!!.setListener(object : ListeningService.PlaybackListener {
                override fun onProgress(p: Int) {
                    // A message is posted only when progress moves forward, and progress is stored
                    // afterwards, so the handler reads the newest value when it runs; for example
                    // 10 then 12 posts code 4, while 12 then 5 posts nothing.
                    if (p > progress) {
                        messageHandler.sendEmptyMessage(4)
                    }
                    progress = p
                }

                override fun onMessage(m: Message) {
                    // Messages the service sends are dispatched through the same when block as the
                    // controller's own codes.
                    messageHandler.sendMessage(m)
                }
            })
        }
    }

    /**
     * Whatever visibility is chosen, the article float's button is reset to the play icon with
     * code 12.
     */
    fun setArticleFloatVisible(isVisible: Boolean) {
        val floatView = findArticleFloatView()
        val actionView = floatView as? ListeningPlayerView
        if (!isVisible) {
            actionView?.setVisibility(false)
        } else {
            actionView?.setVisibility(true)
        }

        actionView?.setPlayPauseImState(
            12,
            R.drawable.acticle_listening_play_icon
        )
    }

    /**
     * Posted instead of called directly so the step runs on the handler's thread in order with the
     * service's messages.
     */
    fun playNext() {
        messageHandler.sendEmptyMessage(10)
    }

    /**
     * Starts, resumes or toggles playback for the article at position, depending on mode, on the
     * caller passed in stringExtra, and on whether that article is already the last one played.
     */
    fun playCurrentArticle(stringExtra: String) {
        if (articleList.isEmpty()) {
            return
        }

        // The two audio URLs, with empty text when absent, decide whether the selected article is
        // the one already loaded.
        val id = currentArticle?.articleAudio?.url?:""
        val articleId = articleList[position].articleAudio?.url?:""
        // Before any branch, a stop broadcast goes out and JZVideoPlayer.goOnPlayOnPause is
        // called.
        val intent = Intent("cn.com.obrafen.audio.stop")
        activity?.sendBroadcast(intent)
        JZVideoPlayer.goOnPlayOnPause()
        when {
            // Since && binds tighter than ||, this branch covers mode 1, or mode 2 when called
            // from the main float; in mode 1 the inner test always sends code 1 and never rebinds.
            mode == 1 || mode == 2 && stringExtra == "MainListeningFloatView" ->
                if (lastPlayedPosition == position && id == articleId || mode == 1) {
                    messageHandler.sendEmptyMessage(1)
                } else {
                    lastPlayedPosition = position
                    currentArticle = articleList[lastPlayedPosition]
                    playArticleAt(position)
                }
            // The activity is the player: with no service it starts the selected article,
            // otherwise it toggles.
            mode == 3 ->
                if (service == null) {
                    currentArticle = articleList[position]
                    playArticleAt(position)
                } else {
                    messageHandler.sendEmptyMessage(1)
                }
            else -> {
                // Other cases, such as mode 2 from the article float, switch the controller's
                // player view to the article float and hide the main float if it was the player.
                val contentLayout: FrameLayout? =
                    activity?.window?.decorView?.findViewById(android.R.id.content)
                val floatView = contentLayout?.findViewById<ViewGroup>(
                    R.id.article_page_listening_float_view
                )
                // Same article as before: if the main float was the player, only a refresh is sent
                // so the article float takes over the running state; otherwise play is toggled.
                if (lastPlayedPosition == position && id == articleId) {
                    if (this.floatView is MainListeningFloatView) {
                        (this.floatView as MainListeningFloatView).setVisibility(false)
                        this.floatView = if (mode == 3)
                            activity as? ListeningPlayerView
                        else
                            floatView as? ListeningPlayerView
                        messageHandler.sendEmptyMessage(12)
                    } else {
                        this.floatView = if (mode == 3)
                            activity as? ListeningPlayerView
                        else
                            floatView as? ListeningPlayerView
                        messageHandler.sendEmptyMessage(1)
                    }
                } else {
                    if (this.floatView is MainListeningFloatView) {
                        (this.floatView as MainListeningFloatView).setVisibility(false)
                    }
                    this.floatView = if (mode == 3)
                        activity as? ListeningPlayerView
                    else
                        floatView as? ListeningPlayerView
                    lastPlayedPosition = position
                    currentArticle = articleList[lastPlayedPosition]
                    playArticleAt(position)
                }
            }
        }
    }

    /**
     * No-op when nothing is bound or already paused.
     */
    fun pausePlayback() {
        if (service != null && service!!.isPlaying) {
            service!!.pause()
            updatePlayPauseState(false)
        }
    }

    /**
     * Example: size 3 at position 2 gives 3 == 3, so the list stops and rewinds to 0; at position
     * 1 the article at index 2 plays if autoPlayNext is set, else nothing happens.
     */
    fun autoAdvance() {
        if (position + 1 == articleList.size) {
            updatePlayPauseState(false)
            updateProgress(0f, 0)
            position = 0
            lastPlayedPosition = position
        } else if (autoPlayNext) {
            playArticleAt(++position)
        }
    }

    /**
     * Called when the visible article changes; the new position's article ID is compared with
     * currentArticle's, using -1 when pos is outside articleList.
     */
    fun onArticlePositionChanged(pos: Int) {
        position = pos
        val lastArticleId = currentArticle?.articleId
        val currentArticleId = if (articleList.getOrNull(position) != null) {
            articleList[position].articleId
        } else {
            -1
        }
        findArticleFloatView()
        findMainFloatView()
        if (mode == 3) {
            floatView = activity as? ListeningPlayerView
        }
        // Without a service only the article float is shown; mode 3 starts playing the new article
        // right away.
        if (service == null) {
            setButtonsVisibility(true, false)
            setArticleFloatVisible(true)
            if (mode == 3) {
                playArticleAt(pos)
            }
        } else if (service!!.isPlaying) {
            // A different article while audio plays keeps both floats visible; mode 3 switches
            // playback to the new article, other modes leave the old one playing.
            if (lastArticleId == null || lastArticleId != currentArticleId) {
                setButtonsVisibility(true, true)
                setArticleFloatVisible(true)
                if (mode == 3) {
                    playArticleAt(pos)
                }
            } else {
                setButtonsVisibility(true, true)
                requestUiRefresh()
            }
        } else if (mode == 3) {
            requestUiRefresh()
        }
    }

    fun onResumeView() {
        if (mode == 2) {
            requestUiRefresh()
        }
    }

    /**
     * Picks the activity in mode 3 or the main float otherwise as the player, then shows it only
     * if a service is bound.
     */
    fun refreshFloatView() {
        if (mode == 3) {
            floatView = activity as? ListeningPlayerView
        } else {
            floatView = findMainFloatView() as? ListeningPlayerView
        }
        if (service != null) {
            floatView?.setVisibility(true)
            requestUiRefresh()
        } else {
            floatView?.setVisibility(false)
        }
    }

    /**
     * Returns without binding when the article is null or when neither unvipurl nor url is a
     * non-empty string; one usable URL is enough.
     */
    fun bindPlaybackService(currentPlayArt: ArticleItem?) {
        if (currentPlayArt == null) {
            return
        }
        if (currentPlayArt.articleAudio == null || currentPlayArt.articleAudio!!.unvipurl == null || currentPlayArt.articleAudio!!.unvipurl!!.length <= 0) {
            if (currentPlayArt.articleAudio == null || currentPlayArt.articleAudio!!.url == null || currentPlayArt.articleAudio!!.url!!.length <= 0) {
                return
            }
        }
        // Binding goes through the application context, so it is not tied to the current activity;
        // the article travels as the play_model extra.
        val serviceIntent = Intent(SlateApplication.appContext, ListeningService::class.java).apply {
            putExtra("play_model", currentPlayArt)
        }
        // BIND_AUTO_CREATE creates the service if needed; service is only filled in later by
        // onServiceConnected.
        SlateApplication.appContext?.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        bound = true
    }

    /**
     * Replaces the list reference; loadArticles instead changes the contents of whichever list is
     * current.
     */
    fun setArticleList(articleList: MutableList<ArticleItem>) {
        this.articleList = articleList
    }

    fun setFloatView(floatView: ListeningPlayerView?) {
        this.floatView = floatView
    }

    fun setAutoPlayNext(autoPlayNext: Boolean) {
        this.autoPlayNext = autoPlayNext
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * Views are looked up before the load starts; when it finishes, the bitmap goes to each that
     * was found. A null or empty URL leaves the old covers in place.
     */
    fun loadCoverImage(cdCoverUrl: String?) {
        val articleView = findArticleFloatView() as? ArticleListeningView
        val mainView = findMainFloatView() as? MainListeningFloatView
        val activityView = findActivityFloatView()

        if (cdCoverUrl != null && cdCoverUrl.isNotEmpty()) {
            ImageLoader.getInstance().loadImage(cdCoverUrl, object : SimpleImageLoadingListener() {
                override fun onLoadingComplete(imageUri: String?, view: View?, bitmap: Bitmap?) {
                    articleView?.setCoverIm(bitmap)
                    mainView?.setCoverIm(bitmap)
                    activityView?.setCoverIm(bitmap)
                }

            })
        }
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun setCurrentArticle(article: ArticleItem?) {
        currentArticle = article
    }

    fun setPosition(pos: Int) {
        position = pos
    }

    fun setLastPlayedPosition(pos: Int) {
        lastPlayedPosition = pos
    }

    fun setBound(isBound: Boolean) {
        bound = isBound
    }

    fun setService(binder: ListeningService.PlaybackBinder?) {
        service = binder
    }

    fun setUiHandler(handler: Handler?) {
        uiHandler = handler
    }

    /**
     * The same text goes to the article float, the main float and the player activity, whichever
     * exist.
     */
    fun updatePlayInfo(msg: String?) {
        val articleView = findArticleFloatView() as? ArticleListeningView
        val mainView = findMainFloatView() as? MainListeningFloatView
        val activityView = findActivityFloatView()

        articleView?.setPlayInfoMsg(msg)
        mainView?.setPlayInfoMsg(msg)
        activityView?.setPlayInfoMsg(msg)
    }

    /**
     * Playing shows the pause icon with code 11; paused shows a play icon with code 12, the
     * article float using its own play drawable.
     */
    fun updatePlayPauseState(isPlaying: Boolean) {
        val articleView = findArticleFloatView() as? ArticleListeningView
        val mainView = findMainFloatView() as? MainListeningFloatView
        val activityView = findActivityFloatView()

        if (isPlaying) {
            articleView?.setPlayPauseImState(
                11,
                R.drawable.listening_pause_icon
            )
            mainView?.setPlayPauseImState(
                11,
                R.drawable.listening_pause_icon
            )
            activityView?.setPlayPauseImState(
                11,
                R.drawable.listening_pause_icon
            )
        } else {
            articleView?.setPlayPauseImState(
                12,
                R.drawable.acticle_listening_play_icon
            )
            mainView?.setPlayPauseImState(
                12,
                R.drawable.listening_play_icon
            )
            activityView?.setPlayPauseImState(
                12,
                R.drawable.listening_play_icon
            )
        }
    }

    /**
     * progressValue is the fraction of the duration and currentPosition the raw progress; both go
     * to every player view found.
     */
    fun updateProgress(progressValue: Float, currentPosition: Int) {
        val articleView = findArticleFloatView() as? ArticleListeningView
        val mainView = findMainFloatView() as? MainListeningFloatView
        val activityView = findActivityFloatView()

        articleView?.setProgress(progressValue, currentPosition)
        mainView?.setProgress(progressValue, currentPosition)
        activityView?.setProgress(progressValue, currentPosition)
    }

    /**
     * Sets the stored progress without posting code 4, so views change only on the next refresh.
     */
    fun setProgress(progress: Int) {
        this.progress = progress
    }

    fun stopPlayback() {
        unbindPlaybackService()
    }

    fun requestUiRefresh() {
        messageHandler.sendEmptyMessage(12)
    }

    /**
     * On connect, the binder gets the current articleList as playlist and becomes
     * PlaybackManager's listener before callbacks are registered.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, boundService: IBinder?) {
            service = boundService as? ListeningService.PlaybackBinder
            service?.setPlaylist(articleList)
            PlaybackManager.serviceListener = service
            registerServiceCallback()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * Stops and unbinds only while bound, then clears service so the next toggle binds again; the
     * UI reset runs even when nothing was bound.
     */
    fun unbindPlaybackService() {
        if (bound) {
            service?.stop()
            SlateApplication.appContext?.unbindService(serviceConnection)
            bound = false
            service = null
        }
        setButtonsVisibility(true, false)
        updatePlayPauseState(false)
        updateProgress(0f, 0)
    }

    /**
     * The first flag controls the article float and the second the main float; the player activity
     * is not affected.
     */
    fun setButtonsVisibility(articleVisible: Boolean, floatVisible: Boolean) {
        val articleView = findArticleFloatView() as? ArticleListeningView
        val mainView = findMainFloatView() as? MainListeningFloatView

        articleView?.setVisibility(articleVisible)
        mainView?.setVisibility(floatVisible)
    }

    /**
     * Must run before playback, since every view lookup goes through activity. Existing floats are
     * reused by ID, so calling it again on the same activity adds no duplicates.
     */
    fun init(activity: Activity?, mode: Int, handler: Handler?) {
        this.activity = activity
        this.mode = mode
        val contentLayout: FrameLayout? = activity?.window?.decorView?.findViewById(android.R.id.content)
        var floatView = findArticleFloatView()
        var floatViewmain = findMainFloatView()
        when (mode) {
            // Main page: only the main float exists and it starts hidden.
            1 -> {
                if (floatViewmain == null) {
                    floatViewmain = createMainFloatView(contentLayout)
                }
                (floatViewmain as? ListeningPlayerView)?.setVisibility(false) // 默认隐藏
            }
            // Article page: both floats are ensured, and the article float becomes the player
            // view.
            2 -> {
                if (floatViewmain == null) {
                    floatViewmain = createMainFloatView(contentLayout)
                    (floatViewmain as? ListeningPlayerView)?.setVisibility(false) // 默认隐藏
                }
                if (floatView == null) {
                    // 如果文章界面浮标不存在，创建文章界面浮标
                    floatView = createArticleFloatView(contentLayout)

                    this@ListeningController.floatView?.setVisibility(false)
                }

                this.floatView = floatView as? ListeningPlayerView
            }
            3 -> {
                // The activity must implement ListeningPlayerView; otherwise floatView becomes
                // null.
                this.floatView = this.activity as? ListeningPlayerView
            }
        }
    }

    /**
     * Clears and refills the current list in place, so any holder of the same list object sees the
     * change.
     */
    fun loadArticles(articleItems: List<ArticleItem>) {
        articleList.clear()
        articleList.addAll(articleItems)
    }

    /**
     * Rebinding is the way to switch tracks: unbindPlaybackService stops the old service and
     * resets the UI before the new article is bound.
     */
    fun playArticleAt(p: Int) {
        if (!ListUtils.isNotEmpty(articleList))
            return
        position = p
        currentArticle = articleList[position]
        buildListItems()
        unbindPlaybackService()
        bindPlaybackService(currentArticle)
    }

    /**
     * Does nothing until a service is bound.
     */
    fun setPlaybackSpeed(speed: Float) {
        service?.setSpeed2(speed)
    }

    fun getArticleList(): MutableList<ArticleItem> {
        return articleList
    }

    /**
     * Searches the activity's content frame by ID, so it returns null with no activity or before
     * init or createArticleFloatView added the view.
     */
    fun findArticleFloatView(): ViewGroup? {
        val contentView: FrameLayout? =
            activity?.window?.decorView?.findViewById(android.R.id.content)

        return contentView?.findViewById(R.id.article_page_listening_float_view)
    }

    fun getFloatView(): ListeningPlayerView? {
        return floatView
    }

    fun getActivity(): Activity? {
        return activity
    }

    fun getMode(): Int {
        return mode
    }

    fun getCurrentArticle(): ArticleItem? {
        return currentArticle
    }

    fun getPosition(): Int {
        return position
    }

    fun getListItems(): MutableList<PlayItem> {
        return listItems
    }

    fun findMainFloatView(): ViewGroup? {
        val contentView: FrameLayout? =
            activity?.window?.decorView?.findViewById(android.R.id.content)

        return contentView?.findViewById(R.id.main_page_listening_float_view)
    }

    fun getLastPlayedPosition(): Int {
        return lastPlayedPosition
    }

    /**
     * Lets views post control codes such as 1, 9 and 10 into the same queue as service events.
     */
    fun getMessageHandler(): Handler {
        return messageHandler
    }

    fun getService(): ListeningService.PlaybackBinder? {
        return service
    }

    fun getUiHandler(): Handler? {
        return uiHandler
    }

    fun getProgress(): Int {
        return progress
    }

    /**
     * Non-null only when the activity itself implements ListeningPlayerView, as in mode 3.
     */
    fun findActivityFloatView(): ListeningPlayerView? {
        return activity as? ListeningPlayerView
    }

    fun isAutoPlayNext(): Boolean {
        return autoPlayNext
    }

    fun isBound(): Boolean {
        return bound
    }

    /**
     * Posts code 9 so the step back is handled on the handler's thread.
     */
    fun playPrevious() {
        messageHandler.sendEmptyMessage(9)
    }
}
