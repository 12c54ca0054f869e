/*
 * Keeps a process-wide map from article id to its `View`; putting an id again replaces the earlier
 * view, and an unknown id returns null.
 */
package cn.com.obrafen.util

import android.view.View

/**
 * 描   述 ：用于存储文章的item view
 */

object ArticleItemManager {
    //键为文章id，值为对应的view
    val articleDetailItemMap: MutableMap<Int, View> = mutableMapOf()

    fun putArticleDetailItemMap(articleId: Int, articleDetailItem: View) {
        articleDetailItemMap[articleId] = articleDetailItem
    }

    fun fetchArticleDetailItem(articleId: Int): View? {
        return if (articleDetailItemMap.containsKey(articleId)) {
            articleDetailItemMap[articleId]
        } else {
            null
        }
    }
}
