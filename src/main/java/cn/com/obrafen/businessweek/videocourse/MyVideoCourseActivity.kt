/*
 * Shows two course lists in one tabbed screen. initViews stacks a MySerialVideoCourseView and a
 * MyVideoCourseView in one FrameLayout, and the ShareTabBtn listener makes at most one of them
 * visible. VideoCoursePresenter's handler reports fetch results back through refreshList when its
 * context is this activity. refreshList picks a list by the source string, ends its refresh and
 * hides the loading state.
 */
package cn.com.obrafen.businessweek.videocourse

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import cn.com.obrafen.BaseActivity
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.tab.share.view.MySerialVideoCourseView
import cn.com.obrafen.businessweek.tab.share.view.MyVideoCourseView
import cn.com.ralrinix.widget.ShareTabBtn
import cn.jzvd.JZVideoPlayer

class MyVideoCourseActivity : BaseActivity() {
    private var backView: View? = null
    private var myVideoCourseView: MyVideoCourseView? = null
    private var serialVideoCourseView: MySerialVideoCourseView? = null
    var shareTabBtn: ShareTabBtn? = null

    /**
     * 初始化控件
     */
    private fun initViews() {
        val backView = findViewById<View>(R.id.back_im)
        this.backView = backView
        if (this.backView != null) {
            this.backView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
        }

        // The view added later sits on top. If the tab button is missing, initViews returns before
        // any listener is set, and both lists stay visible with myVideoCourseView covering the
        // serial one.
        val frameLayout = findViewById<View>(R.id.tab_content_view) as FrameLayout

        myVideoCourseView = MyVideoCourseView(this, "SHARE_TAP", "videoarticle")
        serialVideoCourseView = MySerialVideoCourseView(this, "SHARE_TAP", "videoarticle")
        // -1 for both sizes is MATCH_PARENT, so each list fills the frame.
        frameLayout.addView(serialVideoCourseView, RelativeLayout.LayoutParams(-1, -1))
        frameLayout.addView(myVideoCourseView, RelativeLayout.LayoutParams(-1, -1))
        shareTabBtn = findViewById<View>(R.id.sharetabbtn) as ShareTabBtn?

        if (shareTabBtn == null) {
            return
        }

        shareTabBtn!!.setOnTabItemSelectedListener(object : ShareTabBtn.OnTabItemSelectedListener {
            override fun onTabItemSelected(tab: Int) {
                // Both lists are hidden first, so any tab other than 0 or 1 leaves neither shown.
                // Tab 0 shows the serial list and tab 1 shows the other.
                myVideoCourseView?.visibility = View.INVISIBLE
                serialVideoCourseView?.visibility = View.INVISIBLE
                if (tab == 0) {
                    if (serialVideoCourseView != null){
                        serialVideoCourseView?.visibility = View.VISIBLE
                    }
                } else if (tab == 1) {
                    if (myVideoCourseView != null){
                        myVideoCourseView?.visibility = View.VISIBLE
                    }
                }
            }
        })

        if (shareTabBtn != null){
            // The first tab is selected only after the listener is attached, so the serial list is
            // the one meant to show at start.
            shareTabBtn?.setSelectTab(0)
        }

    }


    override fun getActivity(): MyVideoCourseActivity {
        return this
    }

    override fun getPageName(): String? {
        return MyVideoCourseActivity::class.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because every findViewById call there reads it.
        setContentView(R.layout.my_video_course_list)
        initData()
        initViews()
    }

    fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases any JZVideoPlayer so playback does not outlive the screen.
        JZVideoPlayer.releaseAllVideos()
    }

    override fun onErrorClick() {

    }

    fun refreshList(isSuccess: Boolean, source: String) {
        // Only "MY_VIDEO" updates myVideoCourseView; every other source goes to the serial list.
        // The refresh is finished either way, but the adapter is notified only when isSuccess is
        // true.
        if (source == "MY_VIDEO") {
            myVideoCourseView?.videoCourseRefreshLayout?.refreshFinish(0)
            if (isSuccess) {
                myVideoCourseView?.videoCourseAdapter?.notifyDataSetChanged()
            }
        } else {
            serialVideoCourseView?.videoCourseRefreshLayout?.refreshFinish(0)
            if (isSuccess) {
                serialVideoCourseView?.videoCourseAdapter?.notifyDataSetChanged()
            }
        }

        showLoading(false)
    }

    /**
     * view缓存
     */
    private var viewCache: HashMap<Int?, View?>? = null

    fun clearViewCache() {
        if (viewCache != null) viewCache!!.clear()
    }

    /**
     * 先从缓存里查找R.id.对应的view，如果没，则从布局代码里查找
     */
    fun findCachedView(resId: Int): View? {
        // The map is created on first use. A null result is stored too, but it reads the same as a
        // missing entry, so a view that was not found is looked up again on each call.
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }
}
