/*
 * Shows the course list for a single tag. onCreate reads the "tagName" and "tag" extras that
 * VideoCoursePresenter.openTopicVideoCourse puts on the Intent. initViews then titles the page
 * with tagName, adds a VideoCourseView built from tag to the root layout and posts its first load.
 * A RESULT_OK result with request code 17 repeats that load and reruns initProcessViews.
 */
package cn.com.obrafen.businessweek.videocourse

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.obrafen.BaseActivity
import cn.com.obrafen.businessweek.R
import cn.com.obrafen.businessweek.tab.share.view.VideoCourseView

class TopicVideoCourseActivity : BaseActivity() {

    private var backView: View? = null
    private var titleView: TextView? = null
    private var rootLayout: LinearLayout? = null
    private var videoCourseView: VideoCourseView? = null
    private var tagName: String? = ""
    private var tag: String? = ""

    /**
     * 初始化控件
     */
    private fun initViews() {
        titleView = findViewById<View>(R.id.shang_title) as? TextView
        backView = findViewById(R.id.back_im)
        titleView?.setText(tagName)
        backView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        rootLayout = findViewById<View>(R.id.video_course_rootview) as? LinearLayout
        // tag must be non-null here because it is asserted with !!. Its value comes straight from
        // the "tag" extra.
        videoCourseView = VideoCourseView(this, "TOPIC_VIDEO", tag!!)
        rootLayout?.addView(videoCourseView, LinearLayout.LayoutParams(-1, -1))
        // Posting defers loadData to the view's message queue, so it runs after the current setup
        // pass, including initProcessViews, has finished.
        videoCourseView?.post(object : Runnable {
            override fun run() {
                videoCourseView?.loadData()
            }
        })
        initProcessViews()
    }

    override fun getActivity(): TopicVideoCourseActivity {
        return this
    }

    override fun getPageName(): String? {
        return TopicVideoCourseActivity::class.simpleName
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result code leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 17) {
            videoCourseView?.post(object : Runnable {
                override fun run() {
                    videoCourseView?.loadData()
                }
            })
            initProcessViews()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.topic_video_course_list)
        // Both extras are read before initViews, which uses them. getStringExtra yields null for
        // an absent key, which replaces the empty-string defaults.
        tagName = intent.getStringExtra("tagName")
        tag = intent.getStringExtra("tag")
        initViews()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onErrorClick() {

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
        // This works the same way as the cache in MyVideoCourseActivity: the map is built on the
        // first call, and a lookup that finds nothing is retried on every call.
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }
}
