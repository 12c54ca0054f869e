package cn.com.obrafen.util;

import android.content.Context;
import android.widget.Toast;

import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.listener.FavoriteAction;
import cn.com.obrafen.model.ArticleItem;
import cn.com.drararel.util.HashUtil;

/**
 * Names of the downloaded article pages under AppConfig.PAGE_DIR: the page archive and the folder
 * it is unpacked into, both named after the hash of the page name.
 */
public class ArticleActions {

    public static String getPageFileName(String name) {
        return HashUtil.hash(name) + ".zip";
    }

    public static String getPageDirName(String name) {
        return HashUtil.hash(name) + "/";
    }

    /**
     * A column's list was rebuilt from new data: the article pages kept by article id
     * (ArticleItemManager) are dropped, so the reader builds them again from the new list.
     */
    public static void reset(Context context) {
        ArticleItemManager.INSTANCE.getArticleDetailItemMap().clear();
    }

    /**
     * The favourite button of an article: favourites it for uid, or removes it when it already is
     * one, with a toast either way. action (may be null) is told afterwards, e.g. to sync a
     * logged-in user's favourites.
     */
    public static void addFavorite(Context context, ArticleItem item, String uid, FavoriteAction action) {
        if (item == null) {
            return;
        }
        ArticleStore store = ArticleStore.getInstance(context);
        if (store.isFavorited(item.getArticleId(), uid)) {
            store.deleteFavorite(item, uid, false);
            Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
            if (action != null) {
                action.removeFavorite(item, uid);
            }
        } else {
            store.saveFavorite(item, uid);
            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
            if (action != null) {
                action.addFavorite(item, uid);
            }
        }
    }
}
