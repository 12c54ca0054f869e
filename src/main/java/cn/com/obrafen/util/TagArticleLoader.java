/*
 * Loads a tag's article list into the hosting CommonArticleActivity. load first asks for the tag's
 * articles cache-first. If that reply holds no articles, the loader fetches the tag's sub-tags,
 * joins the names of those without children into a comma list and requests their articles
 * HTTP-first. Results go to the activity's onTagDataLoaded, and a missing or empty sub-tag reply
 * shows the activity's error overlay. The context has to be that activity, since load checks for
 * it and each callback calls into it.
 */
package cn.com.obrafen.util;

import android.content.Context;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.request.DataRequester;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.ListUtils;

import java.util.List;

/**
 * 标签文章加载工具类
 */

public class TagArticleLoader {
    private Context context;
    private ArticleLinkOpener.ArticleParams transferArticle;

    public TagArticleLoader(Context mContext, ArticleLinkOpener.ArticleParams articleParams) {
        context = mContext;
        transferArticle = articleParams;
    }

    /**
     * False for null or for any entry that is not a TagArticleList, so an unexpected reply counts
     * as having no articles.
     */
    private boolean hasArticles(Entry entry) {
        if (!(entry instanceof TagArticleList)) {
            return false;
        }
        TagArticleList tagArticleList = (TagArticleList) entry;
        return ListUtils.isNotEmpty(tagArticleList.getArticleList());
    }

    /**
     * Null when the context is not a CommonArticleActivity; load checks this before making any
     * request.
     */
    private CommonArticleActivity getArticleActivity() {
        if (context instanceof CommonArticleActivity) {
            return (CommonArticleActivity) context;
        }
        return null;
    }

    /**
     * useCache both picks the fetch mode and marks the first pass: only the cache-first pass may
     * fall back to sub-tags, and the fallback calls this with false, so there is at most one
     * retry.
     */
    private void loadArticles(String title, final boolean useCache) {
      DataFetchMode.FetchMode fetchMode=useCache? DataFetchMode.FetchMode.USE_CACHE_FIRST:DataFetchMode.FetchMode.USE_HTTP_FIRST;
        DataRequester.getInstance(context).fetchTagArticles(
                transferArticle.getTagName(),
                title, "",
                transferArticle.getPublishTime(),fetchMode, new DataCallback() {

                    @Override
                    public void setData(Entry entry) {
                        // A second-pass reply goes to the activity even when it is empty or not a
                        // TagArticleList.
                        if (useCache && !hasArticles(entry)) {
                            loadChildTags();
                        } else {
                            getArticleActivity().onTagDataLoaded(entry);
                        }
                    }
                });
    }

    /**
     * 缓存中没有文章时，获取子标签，加载所有 haveChildren == 0 的标签下的文章列表
     */
    private void loadChildTags() {
        getArticleActivity().showLoadingOverlay(false);
        DataRequester.getInstance(context).fetchTagByName(transferArticle.getTagName(),
                new DataCallback() {

                    @Override
                    public void setData(Entry entry) {
                        if (entry instanceof TagInfoList) {
                            TagInfoList tagInfoList = (TagInfoList) entry;
                            List<TagInfoList.TagInfo> subTagList = tagInfoList.getList();
                            if (ListUtils.isNotEmpty(subTagList)) {
                                StringBuilder builder = new StringBuilder();
                                for (TagInfoList.TagInfo tag : subTagList) {
                                    // Only leaf tags, whose haveChildren is 0, are collected.
                                    if (tag.getHaveChildren() == 0) {
                                        builder.append(tag.getTagName());
                                        builder.append(",");
                                    }
                                }
                                String title = builder.toString();
                                // Drops the trailing comma, e.g. leaf tags A and C give "A,C," and
                                // then "A,C"; if no sub-tag is a leaf the builder stays empty and
                                // an empty title is requested.
                                if (title.length() > 1) {
                                    title = title.substring(0, title.length() - 1);

                                }
                                // A non-empty sub-tag list returns here even when it has no leaf,
                                // so the error overlay is shown only for an empty or missing
                                // sub-tag list or a reply of another type.
                                loadArticles(title, false);
                                return;
                            }
                        }
                        getArticleActivity().showErrorOverlay();
                    }
                });
    }

    public void load() {

        // Without article params or a CommonArticleActivity context nothing is requested.
        if (transferArticle == null || getArticleActivity() == null) {
            return;
        }
        AppConfig.prepareTag(transferArticle.getTagName());

        // Starts cache-first with an empty title; the sub-tag fallback supplies a title on the
        // second pass.
        loadArticles("", true);

    }
}
