package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Articles of a tag or column, in list order, plus the articles grouped by tag name.
 */
public class TagArticleList extends Entry {
    private static final long serialVersionUID = 1L;

    private List<ArticleItem> articleList = new ArrayList<ArticleItem>();
    private Map<String, List<ArticleItem>> map = new HashMap<String, List<ArticleItem>>();

    public List<ArticleItem> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ArticleItem> articleList) {
        this.articleList = articleList;
    }

    /** Articles grouped by the tag they were listed under. */
    public Map<String, List<ArticleItem>> getMap() {
        return map;
    }

}
