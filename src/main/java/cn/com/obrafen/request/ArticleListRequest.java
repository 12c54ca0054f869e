/*
 * Fetches the article list for one id and turns each element of the response's data.list array
 * into an ArticleItem. The items go into a StockAttentionsEntry that getEntry returns. The URL is
 * fixed in the constructor, and parseResponse refills the entry's list on each successful parse.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.StockAttentionsEntry;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ArticleListRequest extends BaseRequest {
    private String url;
    private String body;
    private StockAttentionsEntry articleEntry = new StockAttentionsEntry();

    public ArticleListRequest(Context context, String id) {
        // The context is not kept, and no separator is added between the base URL and the id. body
        // is never assigned, so getRequestBody returns null.
        url = UrlBuilder.getStockAttentionsUrl() + id;
    }

    /**
     * Missing keys fall back to org.json defaults: 0 for the optInt fields and "" for the
     * optString fields.
     */
    private ArticleItem parseArticle(JSONObject obj) {
        ArticleItem article = new ArticleItem();
        article.setLevel(obj.optInt("level"));
        article.setArticleId(obj.optInt("id"));
        article.setCat_id(obj.optString("catid", ""));
        article.setStyle(obj.optInt("style"));
        article.setTitle(obj.optString("title", ""));
        article.setWeburl(obj.optString("url", ""));
        article.setPreviewUrl(obj.optString("thumb"));
        article.setSubtitle(obj.optString("keywordTag"));
        article.setPrefix(obj.optInt("prefix"));
        return article;
    }


    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null){
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null){
            return;
        }
        // The list is cleared only after data is found. A null response or a missing data object
        // therefore keeps the previous list, while data without a list leaves it empty.
        articleEntry.articleList.clear();
        JSONArray ja = data.optJSONArray("list");
        if (!isEmptyArray(ja)) {
            int count = ja.length();
            // Items are gathered locally and added to the entry in one addAll.
            List<ArticleItem> articles = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                JSONObject o = ja.optJSONObject(i);
                articles.add(this.parseArticle(o));
            }
            articleEntry.articleList.addAll(articles);
        }
    }

    @Override
    protected void onResult(String result) {
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected String getRequestBody() {
        return body;
    }

    public Entry getEntry() {
        return articleEntry;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }
}
