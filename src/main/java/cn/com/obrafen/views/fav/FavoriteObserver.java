package cn.com.obrafen.views.fav;

import android.content.Context;

import cn.com.obrafen.api.ApiController;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.listener.EntryCallback;
import cn.com.obrafen.model.ArticleItem;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.User;
import cn.com.drararel.util.AccountUtil;
import cn.com.drararel.util.ListUtil;
import cn.com.drararel.util.UserUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 用户收藏监听
 */
public class FavoriteObserver implements Observer {
    private Context context;

    public FavoriteObserver(Context context) {
        this.context = context;
    }

    /**
     * Does nothing without a current user. With isReplace false the fetched entry is discarded;
     * only true overwrites local favorites.
     */
    private void fetchRemote(final boolean isReplace) {
        User user = UserUtil.getCurrentUser(context);
        if (user != null) {
            ApiController.getInstance(context).fetchFavorites(user.getUid(), new EntryCallback() {
                @Override
                public void setData(Entry entry) {
                    if (isReplace) {
                        ArticleStore.getInstance(context).saveFavorites(entry, AccountUtil.getUserId(context));
                    }
                }
            });
        }
    }

    /**
     * Uploads the current user's local favorites, then stores the returned entry as the favorites
     * list.
     */
    private void pushLocal() {
        final User user = UserUtil.getCurrentUser(context);
        if (user == null) return;
        List<ArticleItem> list = ArticleStore.getInstance(context).getFavorites(user.getUid());
        ApiController.getInstance(context).uploadFavorites(user.getUid(),
                AppConfig.getAppId(), list,
                new EntryCallback() {
                    @Override
                    public void setData(Entry entry) {
                        ArticleStore.getInstance(context).saveFavorites(entry, AccountUtil.getUserId(context));
                    }
                });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Payloads that are not an Integer are ignored; types other than 1, 2 and 3 fall through
        // doing nothing.
        if (!(data instanceof Integer)) return;
        int type = (Integer) data;
        switch (type) {
            case 1:
                // 本地有收藏时上传，否则拉取远端收藏并保存
                if (ListUtil.isNotEmpty(ArticleStore.getInstance(context).getFavorites(AccountUtil.getUserId(context)))) {
                    // Returning here keeps the remote fetch from overwriting local items before
                    // they are uploaded.
                    pushLocal();
                    return;
                }
                fetchRemote(true);
                break;
            case 2:
                pushLocal();
                break;
            case 3:
                fetchRemote(false);
                break;
        }

    }
}
