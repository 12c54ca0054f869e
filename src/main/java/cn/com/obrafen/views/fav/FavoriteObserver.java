/*
 * Keeps a user's favorites in step with the server when an Observable passes it an Integer code: 1
 * uploads local favorites if there are any and otherwise downloads and stores the remote ones, 2
 * uploads, and 3 fetches the remote list. Both network paths first look up the logged-in user and
 * do nothing without one. Server replies are written back through ArticleStore under the uid read
 * when the callback runs.
 */
package cn.com.obrafen.views.fav;

import android.content.Context;

import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.ArticleItem;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;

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
     * Only when isReplace is true is the fetched entry saved over the stored favorites for the
     * current uid.
     */
    private void fetchRemote(final boolean isReplace) {
        UserInfo user = UserUtils.getLoginUser(context);
        if (user != null) {
            DataRequester.getInstance(context).fetchFavorites(user.getUid(), new DataCallback() {
                @Override
                public void setData(Entry entry) {
                    if (isReplace) {
                        ArticleStore.getInstance(context).saveFavorites(entry, UserUtils.getUid(context));
                    }
                }
            });
        }
    }

    private void pushLocal() {
        final UserInfo user = UserUtils.getLoginUser(context);
        if (user == null) return;
        List<ArticleItem> list = ArticleStore.getInstance(context).getFavorites(user.getUid());
        DataRequester.getInstance(context).submitArticles(user.getUid(),
                AppConfig.getAppId(), list,
                new DataCallback() {
                    @Override
                    public void setData(Entry entry) {
                        // The server's reply, not the uploaded list, becomes the stored favorites;
                        // the uid is read again here rather than taken from user.
                        ArticleStore.getInstance(context).saveFavorites(entry, UserUtils.getUid(context));
                    }
                });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Anything other than an Integer, and any code other than 1, 2 or 3, is ignored.
        if (!(data instanceof Integer)) return;
        int type = (Integer) data;
        switch (type) {
            case 1:
                // 本地有收藏时上传，否则拉取远端收藏并保存
                if (ListUtils.isNotEmpty(ArticleStore.getInstance(context).getFavorites(UserUtils.getUid(context)))) {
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
