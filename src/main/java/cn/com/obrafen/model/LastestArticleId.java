/*
 * Keeps two views of unread articles: a flat list of ids and a map from tag name to a list of ids.
 * Both start empty.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ids of the newest articles not read yet, all together and by tag name.
 */
public class LastestArticleId extends Entry {
    private static final long serialVersionUID = 1L;

    /**
     * This list has no setter, so code that fills it adds ids to the returned list in place.
     */
    private List<Integer> unReadedId = new ArrayList<Integer>();
    /**
     * Declared with the concrete HashMap and ArrayList types, so the setter accepts only those
     * types.
     */
    private HashMap<String, ArrayList<Integer>> unReadedArticles = new HashMap<String, ArrayList<Integer>>();

    public List<Integer> getUnReadedId() {
        return unReadedId;
    }

    public HashMap<String, ArrayList<Integer>> getUnReadedArticles() {
        return unReadedArticles;
    }

    public void setUnReadedArticles(HashMap<String, ArrayList<Integer>> unReadedArticles) {
        this.unReadedArticles = unReadedArticles;
    }
}
