package cn.com.obrafen.request;

import android.content.Context;

/**
 * The newest articles of the app, in the article list shape of BaseArticleTask.
 */
public class LatestRequest extends BaseArticleTask {

    public LatestRequest(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        this.url = UrlBuilder.latestArticlesUrl(context);
    }

    public cn.com.obrafen.model.TagArticleList getEntry() {
        return getArticleList();
    }
}
