package cn.com.obrafen.home;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.CacheFileUtils;

/**
 * Keys of the stored server replies that a screen can read instead of asking the server again.
 */
public class CacheKeyUtil {

    /**
     * The key of the stored detail reply of the article (the key ArticleRequest keeps it under),
     * or null when no reply of it is stored.
     */
    public static String getArticleCacheKey(ArticleItem item) {
        if (item == null) {
            return null;
        }
        String key = "article_detail_" + (item.getAdvId() > 0 ? "adv_" + item.getAdvId() : item.getArticleId());
        return CacheFileUtils.isCached(key) ? key : null;
    }
}
