/*
 * Holds the shared state of the listening player in one singleton: all articles, the subset with
 * audio, a playlist, playback speed and a sleep timer. Article lists come in through loadArticles
 * and go to a ListeningController. Lookups by position or id become indices into the audio-only
 * list before the controller is told to play. The timer's ticks go to the bound CountDownListener,
 * and its finish stops playback. playState tracks the timer, not the audio.
 */
package cn.com.obrafen.views.listening

import android.app.Activity
import android.os.Handler
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.views.listening.controller.ListeningController
import cn.com.obrafen.views.listening.service.CountDownTimer2
import cn.com.obrafen.views.listening.service.ListeningService
import cn.com.drararel.util.ListUtils

object PlaybackManager {
    var service: ListeningService? = null
    var serviceListener: ListeningService.PlaybackBinder? = null

    // 定时停止功能
    var stopAfterArticle = false
    var countDownTimer: CountDownTimer2? = null

    const val STATE_STOPPED = 1
    const val STATE_PLAYING = 2
    const val STATE_PAUSED = 3
    /**
     * Starts at 0, which is none of the three state constants, until a timer is first stopped or
     * started.
     */
    var playState = 0
    var countDownListener: CountDownListener? = null
    var autoPaused = false
    var listPlayer = ListeningController()
    var allArticles = mutableListOf<ArticleItem>()
    val audioByArticleId = mutableMapOf<Int, ArticleItem.ArticleAudio>()
    var audibleArticles = mutableListOf<ArticleItem>()

    // 播放列表
    var playlist = mutableListOf<ArticleItem>()

    /**
     * 音频播放倍速
     * 默认1倍
     */
    var speed = "1.0"

    /**
     * 设置定时
     * -1  		     关闭定时
     * -2  		     播放完后关闭定时
     * 其他           定时时长（毫秒）
     */
    var clock = "-1"

    /**
     * stopCountDown sets playState to STATE_STOPPED, so the following resumeCountDown passes its
     * guard and starts the new timer even if an old one was running.
     */
    private fun startCountDown(millisInFuture: Long) {
        stopCountDown()

        countDownTimer = PlaybackCountDownTimer(millisInFuture, millisInFuture, 1000)
        resumeCountDown()
    }

    fun stopCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
        playState = STATE_STOPPED
    }

    /**
     * Sends -1 as a final tick so the listener can tell the timer ended, then stops audio and
     * resets clock and the after-article flag to their off values.
     */
    fun finishCountDown() {
        countDownListener?.onCountDownTick(-1)
        stopCountDown()
        listPlayer.stopPlayback()
        clock = "-1"
        stopAfterArticle = false
    }

    fun isPlaying() = playState == STATE_PLAYING && countDownTimer != null

    /**
     * The guard keeps a running timer from being started twice.
     */
    fun resumeCountDown() {
        if (playState != STATE_PLAYING) {
            countDownTimer?.start()
            playState = STATE_PLAYING
        }
    }

    interface CountDownListener {
        fun onCountDownTick(millisUntilFinished: Long)

        //定时关闭被取消
        fun onCountDownCancelled()
    }

    /**
     * Reports the remaining time every 1000 ms to whichever listener is bound at that moment.
     */
    private class PlaybackCountDownTimer(
        private val totalMillis: Long,
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer2(millisInFuture, countDownInterval) {

        override fun onFinish() {
            finishCountDown()
        }

        override fun onTick(millisUntilFinished: Long) {
            countDownListener?.onCountDownTick(millisUntilFinished)
        }
    }

    // 开始定时
    fun startTiming(
        clock: String,
        countDownTimerListener: CountDownListener?
    ) {
        this.clock = clock
        bindCountDownListener(countDownTimerListener);
        val millis = ListUtils.parseLong(clock)
        // Example: clock "600000" takes the else branch and starts a ten-minute countdown, while
        // "-2" cancels any countdown and sets stopAfterArticle instead.
        if ("-1" == clock) {
            stopCountDown();
            countDownTimerListener?.onCountDownCancelled()
            stopAfterArticle = false;
        } else if ("-2" == clock) {
            stopCountDown();
            countDownTimerListener?.onCountDownCancelled()
            stopAfterArticle = true;
        } else {
            startCountDown(millis);
        }
    }

    fun showPlayer(
        ownerActivity: Activity?,
        type: Int,
        ownerHandler: Handler?
    ) {
        listPlayer.init(ownerActivity, type, ownerHandler)
    }

    fun playNext() {
        listPlayer.playNext()
    }

    fun stopPlayer() {
        listPlayer.refreshFloatView()
    }

    fun replacePlaylist(newArticles: ArrayList<ArticleItem>) {
        playlist?.clear()
        playlist?.addAll(newArticles)
    }

    fun loadArticles(originArticles: List<ArticleItem>) {
        // Rebuilds all three collections from scratch; only articles passing hasAudio enter
        // audibleArticles and audioByArticleId, and the controller is not reloaded when none do.
        audioByArticleId.clear()
        audibleArticles.clear()
        allArticles.clear()
        allArticles.addAll(originArticles)
        originArticles.forEach {
            val aid = it.articleId
            val audio = it.articleAudio
            if (hasAudio(audio)) {
                audibleArticles.add(it)
                audioByArticleId[aid] = audio
            }
        }
        if (!audibleArticles.isEmpty()) {
            listPlayer.loadArticles(audibleArticles)
        }
    }

    // 根据articleId更新或插入一条文章
    fun updateArticle(articleItem: ArticleItem): Int {
        // Returns the matching index after copying property and level onto the existing entry, or
        // -1 when the article was new and was inserted at the front.
        var selectIndex = -1
        val aid = articleItem.articleId
        for (index in 0 until playlist.size) {
            val article = playlist[index]
            if (article.articleId == aid) {
                article.property = articleItem.property
                article.level = articleItem.level
                selectIndex = index
                break
            }
        }
        if (selectIndex < 0) {
            playlist.add(0, articleItem)
        }
        return selectIndex
    }

    fun playAtPosition(pos: Int) {
        // pos indexes allArticles and is mapped to an index in audibleArticles; -1 hides the
        // floating view instead of playing.
        val aid = findAudibleIndex(pos)
        if (aid == -1) {
            listPlayer.refreshFloatView()
            listPlayer.setArticleFloatVisible(false)
        } else {
            listPlayer.onArticlePositionChanged(aid)
        }
    }

    // 播放文章
    fun playArticle(articleId: Int) {
        var selectIndex = -1
        // No break, so if several audible articles share the id, the last one's index is used.
        audibleArticles?.forEachIndexed { index, article ->
            if (article.articleId == articleId) {
                selectIndex = index
            }
        }
        if (selectIndex >= 0) {
            listPlayer.onArticlePositionChanged(selectIndex)
        } else {
            listPlayer.refreshFloatView()
            listPlayer.setArticleFloatVisible(false)
        }
    }

    fun findAudibleIndex(pos: Int): Int {
        // Example: allArticles [A without audio, B with audio] with pos 1 gives B, which is index
        // 0 in audibleArticles.
        val article = allArticles.getOrNull(pos)
        val aid = article?.articleId ?: -1
        audibleArticles.forEachIndexed { index, it ->
            if (it.articleId == aid) return index
        }
        return -1
    }

    fun setPlaybackSpeed(speed: String) {
        // The string is stored as given, while the controller gets 1f when it does not parse as a
        // float.
        this.speed = speed
        listPlayer.setPlaybackSpeed(speed.toFloatOrNull() ?: 1f)
    }

    fun bindCountDownListener(downTimerListener: CountDownListener?) {
        countDownListener = downTimerListener
    }

    fun resetAll() {
        // Clears article data only; the sleep timer, speed and clock keep their values.
        audioByArticleId.clear()
        playlist.clear()
        audibleArticles.clear()
        allArticles.clear()
        listPlayer.getArticleList().clear()
    }

    fun hasAudio(articleAudio: ArticleItem.ArticleAudio?): Boolean {
        // True when either URL is non-empty; a null audio makes both checks see null, so it
        // returns false.
        return !articleAudio?.unvipurl.isNullOrEmpty() || !articleAudio?.url.isNullOrEmpty()
    }
}
