/*
 * Holds app-wide state for article audio playback and a sleep timer, and forwards playback
 * commands to one shared ArticleListeningPresenter. updateArticleData stores the full article list
 * in originArticles and copies only the articles that have audio into articleItems and
 * articleAudioMap. fetchPlayerIndex and readyPlayInSinglePage turn a list position or an article
 * ID into an index within articleItems. The timer runs from startCurrentPlayColckTime through
 * crateCountDownTimer and startCountDownTimer; when it expires, onTimeFinish stops the presenter
 * and sets the clock back to "-1". A timer counts as running only when countDownTimerState is
 * STARTED and countDownTimer is non-null.
 */
package cn.com.obrafen.views.listening

import android.app.Activity
import android.os.Handler

import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.views.listening.presenter.ArticleListeningPresenter
import cn.com.obrafen.views.listening.service.CountDownTimerService
import cn.com.obrafen.views.listening.service.ListeningService
import cn.com.drararel.unit.ParseUtil

object ArticleListeningManager {

    /**
     * Only INIT and STARTED are assigned here: resetCountDownTimer sets INIT, and
     * startCountDownTimer sets STARTED.
     */
    const val COUNTDOWN_TIMER_STATE_INIT = 0x01
    const val COUNTDOWN_TIMER_STATE_STARTED = 0x02
    const val COUNTDOWN_TIMER_STATE_PENDING = 0x03

    //语音播放服务
    var listeningService: ListeningService? = null
    //语音播放服务绑定器
    var musicBinder: ListeningService.MusicBinder? = null

    var articleListeningPresenter: ArticleListeningPresenter =
        ArticleListeningPresenter()

    /**
     * Holds every article passed to updateArticleData, in the same order, so list-page positions
     * given to fetchPlayerIndex index into it directly.
     */
    var originArticles = mutableListOf<ArticleItem>()

    val articleAudioMap = mutableMapOf<Int, ArticleItem.ArticleAudio>() //带有音资源的文章<文章ID：音频信息>
    var articleItems = mutableListOf<ArticleItem>() //带有音资源的文章信息
    var historyArticles = mutableListOf<ArticleItem>() //历史阅读页
    /**
     * Set true only by the "-2" clock choice; the "-1" choice and onTimeFinish set it back to
     * false.
     */
    var finishWhenCompleted = false

    //当前播放速度
    var currentPlaySpeed = "1.0"
    //当前选择的定时播放时间
    var currentPlayColckTime = "-1"

    var countDownTimer: CountDownTimerService? = null
    var countDownTimerListener: OnCountDownTimerListener? = null
    var countDownTimerState = COUNTDOWN_TIMER_STATE_INIT //倒计时状态

    var hasClearList = false
        set(value) {
            field = value
        }

    /**
     * onCountDownTimer receives the remaining milliseconds on each tick, and -1 once the timer has
     * finished; onCancle fires for the "-1" and "-2" clock choices.
     */
    interface OnCountDownTimerListener {
        fun onCountDownTimer(millisUntilFinished: Long)
        fun onCancle()
    }

    //修改播放速度
    fun changeCurrentPlaySpeed(speed: String) {
        currentPlaySpeed = speed
        // The speed is kept as the given string, while the presenter receives it parsed to a
        // Float, with 1.0F passed as stof's second argument.
        articleListeningPresenter.changePlayerSpeed(ParseUtil.stof(speed, 1.0F))
    }

    fun startBindToOwnerView(ownerActivity: Activity?, type: Int, ownerHandler: Handler?) {
        articleListeningPresenter.bindToOwnerView(ownerActivity, type, ownerHandler)
    }

    fun bindCountDownTimerListener(downTimerListener: OnCountDownTimerListener?) {
        this.countDownTimerListener = downTimerListener
    }

    //创建定时播放定时器
    private fun crateCountDownTimer(millisInFuture: Long) {
        // Cancels any earlier timer first; otherwise two timers could tick into the same listener
        // and both call onTimeFinish.
        resetCountDownTimer()
        // Asks for a tick every 1000 ms, and each tick is forwarded to the current listener.
        countDownTimer = object : CountDownTimerService(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countDownTimerListener?.onCountDownTimer(millisUntilFinished)
            }

            override fun onFinish() {
                onTimeFinish()
            }
        }
        // resetCountDownTimer has just set the state to INIT, so the guard in startCountDownTimer
        // lets start() run.
        startCountDownTimer()
    }

    //计时结束
    fun onTimeFinish() {
        // -1 lets the listener tell expiry apart from a real remaining time.
        countDownTimerListener?.onCountDownTimer(-1)
        resetCountDownTimer()
        articleListeningPresenter.stop()
        currentPlayColckTime = "-1"
        finishWhenCompleted = false
    }

    fun resetCountDownTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
        countDownTimerState = COUNTDOWN_TIMER_STATE_INIT
    }

    fun countDownTimerRunning(): Boolean {
        return countDownTimerState == COUNTDOWN_TIMER_STATE_STARTED && countDownTimer != null
    }

    fun startCountDownTimer() {
        // Stops a timer that has already started from being started again; the state is still set
        // to STARTED even when countDownTimer is null.
        if (countDownTimerState != COUNTDOWN_TIMER_STATE_STARTED) {
            countDownTimer?.start()
        }
        countDownTimerState = COUNTDOWN_TIMER_STATE_STARTED
    }

    fun startCurrentPlayColckTime(clock: String, countDownTimerListener: OnCountDownTimerListener?) {
        currentPlayColckTime = clock
        bindCountDownTimerListener(countDownTimerListener)
        // The parsed value is used only in the else branch, because "-1" and "-2" are compared as
        // strings; for example, "1800000" goes to crateCountDownTimer(1800000).
        val colck = ParseUtil.stol(clock)
        when (clock) {
            "-1" -> { //取消定时
                resetCountDownTimer()
                countDownTimerListener?.onCancle()
                finishWhenCompleted = false
            }
            "-2" -> { //播完当前后停止
                resetCountDownTimer()
                countDownTimerListener?.onCancle()
                finishWhenCompleted = true
            }
            else -> {
                crateCountDownTimer(colck)
            }
        }
    }

    fun clearArticleData() {
        articleAudioMap.clear()
        historyArticles.clear()
        articleItems.clear()
        originArticles.clear()
        articleListeningPresenter?.articleItems?.clear()
    }

    fun updateArticleData(originArticles: List<ArticleItem>) {
        articleAudioMap.clear()
        articleItems.clear()
        // The parameter has the same name as the property, so this. points to the stored list,
        // while the loop below walks the parameter.
        this.originArticles.clear()
        this.originArticles.addAll(originArticles)
        for (item in originArticles) {
            val id = item.articleId
            val audio = item.articleAudio
            if (isHasArticleAudioResource(audio)) {
                articleItems.add(item)
                articleAudioMap[id] = audio
            }
        }
        // When no article has audio, the presenter is not updated and keeps its earlier list.
        if (articleItems.isNotEmpty())
            articleListeningPresenter.updateArticleData(articleItems)
    }

    fun isHasArticleAudioResource(articleAudio: ArticleItem.ArticleAudio): Boolean {
        //任一音频地址不为空即视为带有音资源
        return articleAudio.unvipurl.isNotEmpty() || articleAudio.url.isNotEmpty()
    }

    //列表页准备播放
    fun readyPlayInListPage(pos: Int) {
        // The result is -1 when pos is out of range or the article at pos has no audio; in that
        // case the floating view is refreshed and hidden instead of playing.
        val playPos = fetchPlayerIndex(pos)
        if (playPos == -1) { //如果当前列表内没有带音资源的文章
            articleListeningPresenter.refreshGlobalFloatView()
            articleListeningPresenter.makeArticleListeningViewVisibility(false)
        } else {
            articleListeningPresenter.readyPlay(playPos)
        }

    }

    //主动刷新悬浮框
    fun refreshGlobalFloatView() {
        articleListeningPresenter.refreshGlobalFloatView()
    }

    //文章页准备播放
    fun readyPlayInSinglePage(articleId: Int) {
        var playPos = -1
        // The loop has no break, so if several articles share the ID, the last match wins.
        for (i in 0 until articleItems.size) {
            val item = articleItems[i]
            if (item.articleId == articleId) {
                playPos = i
            }
        }
        if (playPos >= 0)
            articleListeningPresenter.readyPlay(playPos)
        else {
            articleListeningPresenter.refreshGlobalFloatView()
            articleListeningPresenter.makeArticleListeningViewVisibility(false)
        }
    }

    //列表页抓取将要播放音乐所在的position
    fun fetchPlayerIndex(pos: Int): Int {
        var targetArticleId = -1
        var playPos = -1
        if (pos >= 0 && pos < originArticles.size) {
            val item = originArticles[pos]
            targetArticleId = item.articleId
        }
        //根据文章ID获取带有音资源的文章的positin值
        for (i in 0 until articleItems.size) {
            // Example: originArticles is [A (no audio), B, C] and articleItems is [B, C]; pos 2
            // points to C, so the result is 1.
            val item = articleItems[i]
            if (item.articleId == targetArticleId) {
                playPos = i
                break
            }
        }
        return playPos
    }

    fun pauseArticlePlayer() {
        articleListeningPresenter.pauseArticlePlayer()
    }

    //验证文章ID已存在与历史阅读列表的情况
    fun updateHistoryArticles(articleItem: ArticleItem): Int {
        // Returns the index of the existing entry after refreshing its property and level, or -1
        // when the article was not found and was added at the front.
        val newId = articleItem.articleId
        var fetchPos = -1
        for (i in 0 until historyArticles.size) {
            val oldItem = historyArticles[i]
            val oldId = oldItem.articleId
            if (oldId == newId) { //如果存在与历史阅读列表
                fetchPos = i //获取在集合中的位置
                oldItem.freshProperty(articleItem.property) //更新文章属性
                oldItem.level = articleItem.level //更新等级
                break
            }
        }
        if (fetchPos < 0) {
            historyArticles.add(0, articleItem)
        }
        return fetchPos
    }

    fun updateAllHistoryArticles(newArticles: ArrayList<ArticleItem>) {
        // Replaces the contents of the list while keeping the same list object.
        historyArticles?.clear()
        historyArticles?.addAll(newArticles)
    }
}
