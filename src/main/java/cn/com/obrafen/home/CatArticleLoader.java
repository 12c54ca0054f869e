/*
 * Fetches the article list of one fixed column through DataRequester and passes the outcome to an
 * abstract callback. loadArticles builds a TagInfo for that column with no children and stamps it
 * with the app-wide update time. It records a statistics hit for the column URL, then requests the
 * list with cache update. Only a TagArticleList with a non-empty map counts as success; any other
 * result yields null and false.
 */
package cn.com.obrafen.home;

import android.content.Context;

import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.http.DataFetchMode.FetchMode;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.StatisticsManager;

/**
 * 加载默认栏目(cat_191)的文章列表
 */
public abstract class CatArticleLoader {
    private static final String DEFAULT_TAG_NAME = "cat_191";

    private Context context;

    public CatArticleLoader(Context context) {
        this.context = context;
    }

    /**
     * 加载文章列表
     */
    public void loadArticles(FetchMode fetchMode) {
        TagInfo mEntry = new TagInfo();
        // 获取默认文章
        mEntry.setTagName(DEFAULT_TAG_NAME);
        mEntry.setHaveChildren(0);
        // Reads AppValue.appInfo, so app info must already be loaded before loadArticles is
        // called.
        mEntry.setColoumnupdatetime(AppValue.appInfo.getUpdatetime());
        StatisticsManager.getInstance().track(UrlBuilder.buildArticleUrl(context, mEntry, "", ""));
        DataRequester.getInstance(context).fetchColumnWithCacheUpdate(mEntry, "", "", null,
                fetchMode, new DataCallback() {
                    @Override
                    public void setData(final Entry result) {
                        if (result instanceof TagArticleList) {
                            TagArticleList articleList = (TagArticleList) result;
                            // A well-formed but empty article map is reported as failure, the same
                            // as a wrong or null result.
                            if (!articleList.getMap().isEmpty()) {
                                onArticlesLoaded(articleList, true);
                                return;
                            }
                        }
                        onArticlesLoaded(null, false);
                    }
                });
    }

    /**
     * 文章列表加载完成，子类实现后续逻辑
     */
    public abstract void onArticlesLoaded(TagArticleList result, boolean succeed);
}
