/*
 * Holds two process-wide flag maps, one keyed by an `Int` article id and one by a `String` id.
 * Entries are only ever set to true, absent keys read as false, and `clear` empties both.
 */
package cn.com.obrafen.util

/**
 * 用于记录是否已经显示了底部购买栏，以及视频专题的购买状态
 */


object VideoCourseItemStateManager {
    //是否显示购买栏键值对
    val showedPurchaseInfoMap: MutableMap<Int, Boolean> = mutableMapOf()
    //视频专题是否已购买
    val videoCoursePurchasedMap: MutableMap<String, Boolean> = mutableMapOf()

    fun isHasShowPurchaseInfoBar(articleId: Int): Boolean {
        return if (showedPurchaseInfoMap.containsKey(articleId)) {
            showedPurchaseInfoMap[articleId]!!
        } else {
            false
        }
    }

    fun stashPurchaseShowedInfoBar(articleId: Int) {
        showedPurchaseInfoMap[articleId] = true
    }

    fun isPurchased(articleid: String): Boolean {
        return if (videoCoursePurchasedMap.containsKey(articleid)) {
            videoCoursePurchasedMap[articleid]!!
        } else {
            false
        }
    }

    /**
     * `MyVideoCoursePresenter` calls this for every item it keeps, so `isPurchased` reads true for
     * each listed course.
     */
    fun stashVideoCoursePurchasedState(articleid: String) {
        videoCoursePurchasedMap[articleid] = true
    }

    //清空map
    fun clear() {
        showedPurchaseInfoMap.clear()
        videoCoursePurchasedMap.clear()
    }

}
