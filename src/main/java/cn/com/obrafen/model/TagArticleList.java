package cn.com.obrafen.model;

import android.content.Context;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Articles of a tag or column, in list order, plus the articles grouped by their position (the
 * slot of the column page's template: head gallery, list, ...), and the column's paging and
 * display properties.
 */
public class TagArticleList extends Entry {
    private static final long serialVersionUID = 1L;

    private List<ArticleItem> articleList = new ArrayList<ArticleItem>();
    private Map<Integer, List<ArticleItem>> map = new LinkedHashMap<Integer, List<ArticleItem>>();
    private String tagName = "";
    /** Offset of the last article: the cursor of the next page; empty when there is none. */
    private String endOffset = "";
    /** How the list is grouped: "" (by position), "bycatname" or "byinputtime". */
    private String viewbygroup = "";
    /** Link of the column (the marquee column's "more" page). */
    private String link = "";
    private int enablesubscribe;
    /** The column's display properties as JSON text (see IndexPagerItem.parseColumnProperty). */
    private String columnJson = "";
    private ListProperty property = new ListProperty();
    /** Third-party impression URLs to call when the list is shown. */
    private List<String> impressionUrlList = new ArrayList<String>();

    public List<ArticleItem> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ArticleItem> articleList) {
        this.articleList = articleList;
    }

    /** Articles grouped by their position id, in the order the positions first came. */
    public Map<Integer, List<ArticleItem>> getMap() {
        return map;
    }

    /** True when the position holds at least one article. */
    public boolean hasData(int position) {
        List<ArticleItem> list = map.get(position);
        return list != null && !list.isEmpty();
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(String endOffset) {
        this.endOffset = endOffset;
    }

    public String getViewbygroup() {
        return viewbygroup;
    }

    public void setViewbygroup(String viewbygroup) {
        this.viewbygroup = viewbygroup;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getEnablesubscribe() {
        return enablesubscribe;
    }

    public void setEnablesubscribe(int enablesubscribe) {
        this.enablesubscribe = enablesubscribe;
    }

    public String getColumnJson() {
        return columnJson;
    }

    public void setColumnJson(String columnJson) {
        this.columnJson = columnJson;
    }

    public ListProperty getProperty() {
        return property;
    }

    public void setProperty(ListProperty property) {
        this.property = property;
    }

    public List<String> getImpressionUrlList() {
        return impressionUrlList;
    }

    /** Adds an article to the list and to its position's group. */
    public void addArticle(ArticleItem item) {
        int key = item.getPosition().getId();
        List<ArticleItem> group = map.get(key);
        if (group == null) {
            group = new ArrayList<ArticleItem>();
            map.put(key, group);
        }
        group.add(item);
        articleList.add(item);
    }

    /**
     * A copy with its own lists and groups (the articles are shared), so that articles can be
     * inserted without changing this list.
     */
    public TagArticleList copy() {
        TagArticleList copy = new TagArticleList();
        copy.tagName = tagName;
        copy.endOffset = endOffset;
        copy.viewbygroup = viewbygroup;
        copy.link = link;
        copy.enablesubscribe = enablesubscribe;
        copy.columnJson = columnJson;
        copy.property = property;
        copy.impressionUrlList = new ArrayList<String>(impressionUrlList);
        copy.articleList = new ArrayList<ArticleItem>(articleList);
        for (Map.Entry<Integer, List<ArticleItem>> e : map.entrySet()) {
            copy.map.put(e.getKey(), new ArrayList<ArticleItem>(e.getValue()));
        }
        return copy;
    }

    /**
     * Puts the column's top (pinned) articles before the articles of the list positions: each top
     * article goes to the front of the first group, taking that group's position, and an article
     * already in the list is moved rather than shown twice. With atTop false they go to the end.
     */
    public void insertSubscribeArticle(Context context, TagArticleList topList, boolean atTop) {
        if (topList == null || topList.getArticleList().isEmpty() || map.isEmpty()) {
            return;
        }
        Integer firstKey = map.keySet().iterator().next();
        List<ArticleItem> group = map.get(firstKey);
        List<ArticleItem> tops = new ArrayList<ArticleItem>();
        for (ArticleItem top : topList.getArticleList()) {
            for (List<ArticleItem> list : map.values()) {
                removeById(list, top.getArticleId());
            }
            removeById(articleList, top.getArticleId());
            ArticleItem item = top.copy();
            item.getPosition().setId(firstKey);
            if (group.size() > 0) {
                item.setStyle(group.get(0).getStyle());
            }
            tops.add(item);
        }
        if (atTop) {
            group.addAll(0, tops);
            articleList.addAll(0, tops);
        } else {
            group.addAll(tops);
            articleList.addAll(tops);
        }
    }

    private static void removeById(List<ArticleItem> list, int articleId) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getArticleId() == articleId) {
                list.remove(i);
            }
        }
    }

    /** Appends the next page: its articles and groups, and takes over its cursor and grouping. */
    public void addTagArticleList(TagArticleList next) {
        if (next == null || next == this) {
            return;
        }
        if (next.tagName != null && next.tagName.length() > 0) {
            tagName = next.tagName;
        }
        endOffset = next.endOffset;
        viewbygroup = next.viewbygroup;
        link = next.link;
        enablesubscribe = next.enablesubscribe;
        columnJson = next.columnJson;
        property = next.property;
        for (ArticleItem item : next.articleList) {
            addArticle(item);
        }
    }

    /** The column's name and the address of its list template. */
    public static class ListProperty implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name = "";
        private String template = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }
    }

}
