/*
 * Adds or removes a favorite article in the local ArticleStore for a user id and then, for a
 * logged-in user, publishes code 2 on the shared favorite notifier.
 */
package cn.com.obrafen.views.fav;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.listener.FavoriteAction;
import cn.com.drararel.SlateApplication;

/**
 * 用户收藏操作
 */
public class FavoriteHandler implements FavoriteAction {
    private Context context;
    private ArticleStore cache;

    public FavoriteHandler(Context context) {
        this.context = context;
        this.cache = ArticleStore.getInstance(context);
    }

    /**
     * 已登录用户的收藏变化后发出通知
     */
    private void reportStatistic(ArticleItem bean, String uid) {
        // An empty uid or "0" counts as no logged-in user, so nothing is published; otherwise 2 is
        // the code that FavoriteObserver.update answers by uploading local favorites.
        if (!TextUtils.isEmpty(uid) && !uid.equals("0")) {
            SlateApplication.favNotifier.publish(2);
        }
    }

    @Override
    public void addFavorite(ArticleItem object, String uid) {
        cache.addFavorite(object.getArticleId(), uid);
        reportStatistic(object, uid);
    }

    @Override
    public void removeFavorite(ArticleItem object, String uid) {
        cache.deleteFavorite(object, uid, false);
        reportStatistic(object, uid);
    }

}
