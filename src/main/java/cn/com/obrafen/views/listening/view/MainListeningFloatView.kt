/*
 * A floating mini-player on the main screen made of a circular cover/progress image, a message
 * text, a play/pause button and a close control. Tapping the circular image toggles the other
 * controls; when they are shown that way, or when the view is made visible, a delayed message on
 * uiHandler hides them after 5000 ms, and taps on play/pause or the image first cancel any pending
 * hide. Tapping the message opens ListeningPlayerActvity with the current article, and close
 * unbinds the playback service and sets mode -1. The presenter's mode at construction picks the
 * initial control visibility.
 */
package cn.com.obrafen.views.listening.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.com.obrafen.views.R
import cn.com.obrafen.views.listening.ListeningPlayerActvity
import cn.com.obrafen.views.listening.controller.ListeningController

/**
 * 主页浮动窗口
 */
class MainListeningFloatView : LinearLayout, ListeningPlayerView {


    private var closeView: View? = null
    private var playPauseIm: ImageView? = null
    private var playingMsg: TextView? = null
    private var infoLayout: RelativeLayout? = null

    private var viewCache = HashMap<Int, View?>()
    fun clearViews() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    private val presenter: ListeningController
    private var progressIm: CircleImageView? = null

    /**
     * The only Message.what value uiHandler acts on; the delayed hides below are posted and
     * removed by this value.
     */
    val HIDE_CONTROLLER_VIEW_MSG = 22
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view, so the
     * delayed hide runs on that thread.
     */
    val uiHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == HIDE_CONTROLLER_VIEW_MSG
            ) {
                hideControls();
            }
        }

    }

    /**
     * Hides the close, message and play/pause controls and clears the info layout background,
     * leaving only the circular image visible.
     */
    fun hideControls() {
        if (closeView != null) {
            closeView!!.visibility = View.GONE
        }
        if (playingMsg != null) {
            playingMsg!!.visibility = View.GONE
        }
        if (playPauseIm != null) {
            playPauseIm!!.visibility = View.GONE
        }
        infoLayout?.setBackgroundDrawable(null)
    }

    /**
     * Judged from closeView alone; when closeView is null, null differs from VISIBLE and the
     * controls count as hidden.
     */
    fun isControlsHidden(): Boolean {
        return closeView?.visibility != View.VISIBLE
    }

    fun showControls() {
        if (closeView != null) {
            closeView!!.visibility = View.VISIBLE
        }
        if (playingMsg != null) {
            playingMsg!!.visibility = View.VISIBLE
        }
        if (playPauseIm != null) {
            playPauseIm!!.visibility = View.VISIBLE
        }
        infoLayout?.setBackgroundResource(R.drawable.float_listening_player_bg)
    }

    constructor(context: Context?, articleListeningPresenter: ListeningController) : super(
        context
    ) {
        this.presenter = articleListeningPresenter
        initView()
    }


    public fun getArticleListeningPresenter(): ListeningController {
        return this.presenter
    }

    public override fun initView() {
        val floatPlaylayout =
            LayoutInflater.from(context).inflate(
                R.layout.listening_float_play_layout, this, false
            )
        addView(floatPlaylayout)
        infoLayout = floatPlaylayout.findViewById(R.id.play_info_layout) as RelativeLayout?
        closeView = floatPlaylayout.findViewById(R.id.close_tv)
        playingMsg = floatPlaylayout.findViewById(R.id.playing_msg_tv) as TextView?
        playPauseIm = floatPlaylayout.findViewById(
            R.id.play_pause_im
        ) as ImageView?
        progressIm = floatPlaylayout.findViewById(R.id.article_listening_progress_im) as CircleImageView?
        playingMsg?.setOnClickListener {
            // Read at tap time, so the intent carries whatever article the controller holds at
            // that moment.
            val currentArticle = presenter.getCurrentArticle()
            val intent = Intent(
                context, ListeningPlayerActvity::class.java
            )
            // The article goes under currentItem and the fixed value 31 under SOURCE_PLAYER for
            // the opened activity to read.
            intent.putExtra("currentItem", currentArticle)
            intent.putExtra("SOURCE_PLAYER", 31)
            context.startActivity(intent)
        }
        closeView?.setOnClickListener { v ->
            presenter.unbindPlaybackService()
            // After unbinding, the mode is set to -1, which the check at the end of initView
            // treats as neither shown nor hidden.
            presenter.setMode(-1)
        }
        playPauseIm?.setOnClickListener {
            // Cancels a pending auto-hide; none is scheduled again, so the controls stay up until
            // the image is tapped or the view is shown again.
            uiHandler.removeMessages(HIDE_CONTROLLER_VIEW_MSG)
            presenter.playCurrentArticle(
                "MainListeningFloatView"
            )
        }
        progressIm?.setOnClickListener {
            uiHandler.removeMessages(HIDE_CONTROLLER_VIEW_MSG)
            // Hidden: show the controls and schedule a hide in 5000 ms. Shown: hide them at once,
            // since the pending hide was already removed above.
            if (isControlsHidden()) {
                showControls()
                uiHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER_VIEW_MSG, 5000)
            } else {
                hideControls()
            }
        }

        // Mode 1 shows the controls and 2 hides them; any other value leaves them as the layout
        // inflated them. The mode is read only once, at construction.
        when (presenter.getMode()) {
            1 -> showControls()
            2 -> hideControls()
        }
    }

    public override fun reset() {}

    override fun setCoverIm(coverIm: Bitmap?) {
        progressIm?.setImageBitmap(coverIm)
    }

    override fun setPlayInfoMsg(msg: String?) {
        playingMsg?.text = msg
    }

    public override fun setDataForHead() {}

    /**
     * The player state is ignored here and only the given icon resource is applied.
     */
    override fun setPlayPauseImState(playerState: Int, defautResId: Int) {
        playPauseIm?.setImageResource(defautResId)
    }

    override fun setProgress(progress: Float, currentPosition: Int) {
        if (progressIm != null) {
            this.progressIm!!.setAngle(progress)
        }
    }

    /**
     * Beyond the visibility change and progress reset, showing also brings up the controls and
     * restarts the 5000 ms hide timer; removing first keeps only one hide pending. Hiding leaves
     * the controls and any pending hide message as they are.
     */
    public override fun setVisibility(visibility: Boolean) {
        setVisibility(if (visibility) View.VISIBLE else View.GONE)
        setProgress(0f, 0)
        if (visibility) {
            showControls()
            uiHandler.removeMessages(HIDE_CONTROLLER_VIEW_MSG)
            uiHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER_VIEW_MSG, 5000)
        }
    }

    var showGuideed = false
    private fun doNothing() {}

}
