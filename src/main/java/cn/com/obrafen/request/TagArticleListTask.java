/*
 * Requests a channel's article list filtered by category tags, top and publish time, parses the
 * "articletag" array with the inherited article parser into a TagArticleList, and caches the raw
 * reply under a key built from lastIssueTag.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.CacheFileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 频道列表request
 * 
 */
public class TagArticleListTask extends BaseArticleTask {

    /**
     * 上次请求的栏目的id
     */
    private String lastIssueTag = "";

    @Override
    protected void parseResponse(JSONObject json) {
        JSONArray list = json.optJSONArray("articletag");
        // A missing or empty array returns early, leaving the list as constructed.
        if (isEmptyArray(list))
            return;
        parseArticles(list);
    }

    public TagArticleListTask(String lastIssueTag, String catTags, String top,
                              String publishTime) {
        this.catID = catTags;
        this.top = top;
        this.isTagInfo = false;
        this.url = UrlBuilder.buildTagArticleUrl(catTags, top, publishTime);
        this.articleList = new TagArticleList();
        this.lastIssueTag = lastIssueTag;
        this.useCache = false;
    }

    /**
     * Sets only the list and the tag used for the cache key; url, catID, top and useCache keep
     * their inherited values.
     */
    public TagArticleListTask(String tagName) {
        this.articleList = new TagArticleList();
        this.lastIssueTag = tagName;
    }

    @Override
    protected void onResult(String result) {
        CacheFileUtils.writeCachedText(getCacheKey(), result);
    }

    @Override
    protected String getCacheKey() {
        return AppConfig.tagArticleCacheKey(lastIssueTag);
    }
}
