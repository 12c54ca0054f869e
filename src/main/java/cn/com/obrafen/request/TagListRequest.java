package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.TagArticleList;

/**
 * The videos and courses the signed-in user has bought, in the article list shape of
 * BaseArticleTask.
 */
public class TagListRequest extends BaseArticleTask {

    public TagListRequest(Context context, String top, String limited) {
        this.context = context == null ? null : context.getApplicationContext();
        this.top = top == null ? "" : top;
        this.url = UrlBuilder.paidArticlesUrl(context, top, limited);
    }

    public TagArticleList getEntry() {
        return getArticleList();
    }
}
