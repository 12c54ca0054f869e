package cn.com.obrafen.api;

import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.request.BaseArticleTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Articles grouped by tag: {"articletag":[{"tagname":"...","article":[{article}, ...]}, ...]},
 * read into a TagArticleList with the article parser of BaseArticleTask. A subclass sets url.
 */
public class GetTagArticlesOperate extends BaseOperate {
    protected String url;
    /** Set when the reply is the article index of a column (the user's bought list). */
    protected boolean isCatIndex;
    private final ArticleParser parser = new ArticleParser();

    public TagArticleList getArticleList() {
        return parser.getArticleList();
    }

    /** Adds the articles of every tag group of arr to the list. */
    protected void parseArr(JSONArray arr) {
        parser.parse(arr);
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void handler(JSONObject json) throws Exception {
        JSONArray tag = json.optJSONArray("articletag");
        if (isNull(tag)) {
            return;
        }
        parseArr(tag);
    }

    @Override
    protected void saveData(String raw) {
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    /** Gives access to the parser of BaseArticleTask. */
    private static class ArticleParser extends BaseArticleTask {
        void parse(JSONArray arr) {
            parseArticles(arr);
        }
    }
}
