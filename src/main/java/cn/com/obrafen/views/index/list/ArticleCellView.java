/*
 * Wraps one list row whose view tree is parsed from a template string. The wrapper is stored in
 * the root view's tag so the row can be recycled: obtain reuses the cell held by a recycled view
 * and builds a new one otherwise. The bind methods pass item, grid, tag or article data to the
 * parser, which fills the parsed views.
 */
package cn.com.obrafen.views.index.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.com.obrafen.CommonArticleActivity.ListType;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.views.adapter.ArticleAdapter;
import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.views.column.ColumnAdapter;

import java.util.List;

/**
 * article list cell, use xml parse to generate ui.
 */
public class ArticleCellView {
    private View root;
    private LayoutXmlParser pageView;

    /**
     * Private so cells are only made through obtain, which relies on the root's tag pointing back
     * to its cell.
     */
    private ArticleCellView(Context context, String template, String host) {
        pageView = new LayoutXmlParser(context, null);
        root = pageView.parseLayout(template, null, host);
        /**
         * Set the entity object to the root view
         */
        root.setTag(this);
    }

    public static ArticleCellView obtain(Context context, View recycleView,
                                         String template, String host) {
        ArticleCellView cellView;
        // A recycled view keeps the cell it was built with, so on reuse the template and host
        // arguments are ignored; a missing or foreign tag gets a fresh cell.
        if (recycleView == null || recycleView.getTag() == null) {
            cellView = new ArticleCellView(context, template, host);
        } else {
            Object obj = recycleView.getTag();
            if (obj != null && obj instanceof ArticleCellView)
                cellView = (ArticleCellView) recycleView.getTag();
            else
                cellView = new ArticleCellView(context, template, host);
        }
        return cellView;
    }

    public View getRootView() {
        if (root != null) {
            // List rows need AbsListView params, full width and wrapped height, so they are reset
            // on each call before the row is handed to the list.
            root.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    public LayoutXmlParser getPageView() {
        return pageView;
    }

    public void bindItem(ArticleItem article, int index,
                         ArticleListAdapter articleListAdapter, ListType articleType) {
        // Binding goes through the parser, which fills the parsed views and keeps the adapter for
        // callbacks.
        pageView.setArticleData(article, index,
                articleListAdapter, articleType);
    }

    public void bindList(List<ArticleItem> articles, int index, int size, ArticleListAdapter articleListAdapter, ListType articleType) {
        // The whole list is passed with the row index and per-row count, and the parser picks out
        // that row's articles.
        pageView.setGridData(articles, index, size, articleListAdapter, articleType);
    }

    public void bindTag(TagInfo tag, int position, ColumnAdapter columnAdapter) {
        pageView.setColumnData(tag, position, columnAdapter);
    }

    public void bindArticle(ArticleItem article, int position, ArticleAdapter articleAdapter) {
        pageView.setArticleAdapterData(article, position, articleAdapter);
    }

}
