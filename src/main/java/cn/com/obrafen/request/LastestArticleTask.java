/*
 * Fetches the latest articles per tag and keeps only those the local article database holds no
 * state for, treating them as unread. parseResponse checks every article id against ArticleDb and
 * fills one LastestArticleId with a per-tag map and a flat list of ids, read afterwards through
 * getLastestArticleId. onResult stores the raw reply under a key that adds the tag name when one
 * is given.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.db.ArticleDb;
import cn.com.obrafen.model.LastestArticleId;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.CacheFileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取最新未读文章列表
 * 
 */
public class LastestArticleTask extends BaseRequest {
    private String url;
    private LastestArticleId lastestArticleId;
    
    private static final String cacheKeyPrefix = AppConfig.lastestArticleCacheKeyPrefix();
    private ArticleDb articleDb;
    
    private String tagName;

    protected LastestArticleTask(Context context,String tagName) {
        this.url = UrlBuilder.getLastestArticleUrl(tagName);
        this.articleDb = ArticleDb.getInstance(context);
        lastestArticleId = new LastestArticleId();
        this.tagName = tagName;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // One map per parse, handed to lastestArticleId each time a tag adds entries, so it ends
        // up holding every tag that had at least one unread article.
        HashMap<String, ArrayList<Integer>> unReadedArticles = new HashMap<String, ArrayList<Integer>>();
        JSONArray data = json.optJSONArray("articletag");
        if (!isEmptyArray(data)) {
            int length = data.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = data.optJSONObject(i);
                if (!isNullJson(item)) {
                    String tagname = item.optString("tagname");
                    JSONArray articleJSONArray = item.optJSONArray("article");
                    if (!isEmptyArray(articleJSONArray)) {
                        int size = articleJSONArray.length();
                        ArrayList<Integer> articleIds = new ArrayList<Integer>();
                        for (int j = 0; j < size; j++) {
                            JSONObject json_article = articleJSONArray.optJSONObject(j);
                            if (!isNullJson(json_article)) {
                                int articleid = json_article.optInt("articleid");
                                int saveState = articleDb.getArticleState(articleid);
                                // A state of -1 from getArticleState counts as unread here; any
                                // other value skips the article.
                                if (saveState == -1) {
                                    articleIds.add(articleid);
                                    // The flat list holds each id once even when several tags list
                                    // it, while each per-tag list keeps its own copy.
                                    if(!lastestArticleId.getUnReadedId().contains(articleid))
                                    lastestArticleId.getUnReadedId().add(articleid);
                                }
                            }
                        }
                        // If no tag yields an unread id, setUnReadedArticles is never called and
                        // lastestArticleId keeps the map it was built with.
                        if (articleIds.size() > 0) {
                            unReadedArticles.put(tagname, articleIds);
                            lastestArticleId.setUnReadedArticles(unReadedArticles);
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void onResult(String result) {
        CacheFileUtils.writeCachedText(getCacheKey(), result);
    }
    
    public LastestArticleId getLastestArticleId() {
        return lastestArticleId;
    }

    @Override
    protected String getCacheKey() {
        // Example: tagName "finance" gives the prefix plus "_finance"; a null or empty tagName
        // gives just the prefix.
        return TextUtils.isEmpty(tagName)?cacheKeyPrefix : cacheKeyPrefix+"_"+tagName;
    }

    @Override
    protected String getUrl() {
        return this.url;
    }
}
