/*
 * Binds a back button: a click view whose click tag is the string back finishes the hosting
 * activity.
 */
package cn.com.obrafen.views.article;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.R;

import java.util.HashMap;
import java.util.List;

/**
 * 回退按钮
 */

public class BackButtonViewBinder extends BaseArticleView {

    public BackButtonViewBinder(Context context, HashMap<String, View> filterViews, List<View> clickViews, List<View> ninePatchViews) {
        super(context, filterViews, clickViews, ninePatchViews);
    }

    public void dispatchBack() {
        // A back button has no item or list type, so both are passed as null; handleClick never
        // reads them.
        bindClickViews(null, null);
    }

    @Override
    protected void handleClick(View view, ArticleItem articleItem, CommonArticleActivity.ListType articleType) {
        if (view.getTag(R.id.click) instanceof String) {
            String clickEvent = view.getTag(R.id.click).toString();
            // The cast requires the binder's context to be an Activity. Any click tag other than
            // back does nothing.
            if (TextUtils.equals(clickEvent, "back")) {
                ((Activity) context).finish();
            }
        }
    }
}
