/*
 * Two callbacks, one for each direction of change, each given the article and user id.
 */
package cn.com.obrafen.listener;

import cn.com.obrafen.model.ArticleItem;

/**
 * 收藏变化后的动作(如把收藏绑定到登录用户并同步到服务器)，由 FavoriteHandler 实现。
 */
public interface FavoriteAction {

    void addFavorite(ArticleItem item, String uid);

    void removeFavorite(ArticleItem item, String uid);
}
