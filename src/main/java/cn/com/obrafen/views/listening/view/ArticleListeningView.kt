/*
 * A LinearLayout implementing ListeningPlayerView that inflates a layout holding one circular
 * play/progress image and decides what a tap on it does. When the controller has no article list
 * yet, the tap starts playback according to the hosting activity: ArticleActivity builds its
 * listening list and starts at its current position, while PushArticleActivity hands its single
 * article to PlaybackManager and plays it by id. Otherwise the tap goes to
 * presenter.playCurrentArticle. Player updates arrive through setPlayPauseImState and setProgress,
 * and the cover, reset, message and head callbacks do nothing here.
 */
package cn.com.obrafen.views.listening.view

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import cn.com.obrafen.model.ArticleItem
import cn.com.obrafen.views.ArticleActivity
import cn.com.obrafen.views.PushArticleActivity
import cn.com.obrafen.views.R
import cn.com.obrafen.views.listening.PlaybackManager
import cn.com.obrafen.views.listening.controller.ListeningController

/**
 * 文章详情页
 */
class ArticleListeningView : LinearLayout, ListeningPlayerView {

    /**
     * Keyed by view id; a null result is stored but still treated as a miss, so an id absent from
     * the hierarchy is searched again on every call.
     */
    private var viewCache = HashMap<Int, View?>()
    fun clearViews() {
        viewCache.clear()
    }

    /**
     * Returns the cached view when present, otherwise looks it up with findViewById and remembers
     * it; after clearViews every id is looked up again.
     */
    fun findCachedView(id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    private val presenter: ListeningController
    private var articleListeningProgressIm: CircleImageView? = null

    /**
     * The controller is stored before initView runs; the click handler installed there reads it
     * only when tapped.
     */
    constructor(context: Context?, articleListeningPresenter: ListeningController) : super(context) {
        this.presenter = articleListeningPresenter
        initView()
    }


    public fun getArticleListeningPresenter(): ListeningController {
        return this.presenter
    }

    public fun setArticleListeningProgressIm(articleListeningProgressIm: CircleImageView?) {
        this.articleListeningProgressIm = articleListeningProgressIm
    }

    fun getArticleListeningProgressIm(): CircleImageView? {
        return this.articleListeningProgressIm
    }

    public override fun initView() {
        // Inflated without attaching to this layout so it can be added explicitly with addView
        // below.
        val view = LayoutInflater.from(context).inflate(R.layout.article_listening_view, this, false)
        articleListeningProgressIm =
            view.findViewById(R.id.article_listening_progress_im) as cn.com.obrafen.views.listening.view.CircleImageView?
        addView(view)
        articleListeningProgressIm?.setOnClickListener({
            // An empty list means no playlist has been loaded, so playback has to be started from
            // the host activity's own data.
            if (presenter.getArticleList().isEmpty()) {
                // The host is recognised by the simple class name of the context, so a context
                // with any other name matches neither branch and the tap does nothing.
                val className = getContext()
                    .javaClass.simpleName
                if ("ArticleActivity" == className) {
                    val articleActivity = context as ArticleActivity
                    // The position is read before initListeningList runs and then passed to
                    // startListening.
                    val currentCatItem = articleActivity.getCurrentPosition()
                    articleActivity.initListeningList()
                    articleActivity.startListening(currentCatItem)
                } else if ("PushArticleActivity" == className) {
                    val articleItem = (context as PushArticleActivity)
                        .getArticleItem()
                    // A one-element list, so the playback queue holds only this article.
                    val articleLists = ArrayList<ArticleItem>()
                    articleLists.add(articleItem)
                    PlaybackManager.loadArticles(articleLists)
                    PlaybackManager.playArticle(articleItem.articleId)
                }
            } else {
                presenter.playCurrentArticle("ArticleListeningView")
            }
        })
        // -1 is not the playing state, so the image starts in its non-playing form with the play
        // icon.
        setPlayPauseImState(-1, R.drawable.listening_play_icon)
    }

    public override fun setPlayPauseImState(playerState: Int, defautResId: Int) {
        // state 11 means the player is currently playing
        articleListeningProgressIm?.setPlayerImageResource(defautResId,
            playerState == 11)
    }

    /**
     * Only the progress value is used; it becomes the angle of the circular image and
     * currentPosition is ignored.
     */
    override fun setProgress(progress: Float, currentPosition: Int) {
        articleListeningProgressIm?.setAngle(progress)
    }

    public override fun setVisibility(visibility: Boolean) {
        // This Boolean overload maps true to VISIBLE and false to GONE through
        // View.setVisibility(Int), then resets the progress angle to 0 in both cases.
        setVisibility(if (visibility)
            View.VISIBLE
        else
            View.GONE)
        setProgress(0f, 0)
    }

    override fun setCoverIm(coverIm: Bitmap?) {}

    public override fun reset() {}

    override fun setPlayInfoMsg(msg: String?) {}

    public override fun setDataForHead() {}

}
