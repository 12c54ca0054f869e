/*
 * Remembers which articles were read in two in-memory maps, one keyed by integer id and one by
 * string id; lookups return false for unknown ids, and clear empties both.
 */
package cn.com.obrafen.util

/** 文章已读缓存 */
object ArticleReadCache {
    val readArticleIds = mutableMapOf<Int, Boolean>()
    val readArticleIdStrings = mutableMapOf<String, Boolean>()

    fun isArticleRead(articleId: Int): Boolean = readArticleIds[articleId] ?: false

    fun isArticleIdRead(articleid: String): Boolean = readArticleIdStrings[articleid] ?: false

    fun markArticleRead(articleId: Int) {
        readArticleIds[articleId] = true
    }

    fun markArticleIdRead(articleid: String) {
        readArticleIdStrings[articleid] = true
    }

    fun clear() {
        readArticleIds.clear()
        readArticleIdStrings.clear()
    }
}
