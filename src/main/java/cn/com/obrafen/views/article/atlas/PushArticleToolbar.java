/*
 * Toolbar for PushArticleActivity: back, favorite and share are sent to that activity instead, and
 * favorite skips the app-type buy dialog step. All other clicks and refresh work as in
 * ArticleToolbar.
 */
package cn.com.obrafen.views.article.atlas;

import android.content.Context;
import android.view.View;

import cn.com.obrafen.views.PushArticleActivity;

import java.util.HashMap;
import java.util.List;

public class PushArticleToolbar extends ArticleToolbar {

    public PushArticleToolbar(Context context, HashMap<String, View> viewMap, List<View> clickViewList, List<View> ninePatchViewList) {
        super(context, viewMap, clickViewList, ninePatchViewList);
    }

    @Override
    protected void onBack() {
        ((PushArticleActivity) context).handleExit();
    }

    @Override
    protected void onFavClick() {
        ((PushArticleActivity) context).buyFavorite();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected void onShareClick() {
        ((PushArticleActivity) context).showShareDialog();
    }

}
