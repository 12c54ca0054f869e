/*
 * Builds the article-topic query URL from a keyword, a start and end time, top, level and offset.
 * It then reads the "articletag" array from the JSON reply and passes it to parseArticles from
 * BaseArticleTask. getCacheKey returns null, and onResult does nothing with the raw string.
 */
package cn.com.obrafen.request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取文章的话题
 */

public class ArticleTagRequest extends BaseArticleTask {
    private String keyword;//关键字搜索
    private long startTime;
    private long endTime;
    private String top;
    private String level;
    String offset;

    public ArticleTagRequest(String keyword, long startTime,
                             long endTime, String top, String level, String offset) {
        this.keyword = keyword;
        this.top = top;
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
        this.offset = offset;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        JSONArray islList = jsonObject.optJSONArray("articletag");

        if (isEmpty(islList))
            return;
        parseArticles(islList);
    }

    @Override
    protected String getUrl() {
        // The constructor stores every argument unchanged, and they reach UrlBuilder in this
        // order.
        return UrlBuilder.articleTagUrl(keyword, startTime,
                endTime, top, level, offset);
    }

    @Override
    protected void onResult(String data) {

    }

    @Override
    protected String getCacheKey() {
        return null;
    }
}
