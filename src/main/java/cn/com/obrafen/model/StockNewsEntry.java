/*
 * Holds one page of news as a public, initially empty article list that callers fill and read
 * directly; nothing here pages or sorts.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of stock news articles.
 */
public class StockNewsEntry extends Entry {
    private static final long serialVersionUID = 1L;

    public List<ArticleItem> articleList = new ArrayList<ArticleItem>();
}
