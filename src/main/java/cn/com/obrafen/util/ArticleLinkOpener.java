package cn.com.obrafen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.CommonArticleActivity;

import java.io.Serializable;

/**
 * Opens the article reading screen (CommonApplication.articleActivityClass) on an article of a
 * column: the screen pages through the column's articles, starting at the given one.
 */
public class ArticleLinkOpener {

    /**
     * What the article screen shows, passed as the extra ExtraKeys.TRANSFER_ARTICLE.
     */
    public static class ArticleParams extends cn.com.drararel.model.Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        /** The ad to start at, when above 0 (ad articles have no article id). */
        private int advId = -1;
        private String tagName = "";
        /** The column's parent column, "" for a top-level column. */
        private String parent = "";
        /** The article to start at; -1 starts at the first. */
        private int articleId = -1;
        private CommonArticleActivity.ListType listType = CommonArticleActivity.ListType.Default;
        /** The user whose favourites (ListType.Fav) are shown. */
        private String uid = "";
        /** Publish time of the column's issue; "" for the latest. */
        private String publishTime = "";

        public ArticleParams(int advId, String tagName, String parent, int articleId,
                             CommonArticleActivity.ListType listType) {
            this.advId = advId;
            this.tagName = tagName == null ? "" : tagName;
            this.parent = parent == null ? "" : parent;
            this.articleId = articleId;
            this.listType = listType == null ? CommonArticleActivity.ListType.Default : listType;
        }

        public int getAdvId() {
            return advId;
        }

        public String getTagName() {
            return tagName;
        }

        public String getParent() {
            return parent;
        }

        public int getArticleId() {
            return articleId;
        }

        public CommonArticleActivity.ListType getListType() {
            return listType;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid == null ? "" : uid;
        }

        public String getPublishTime() {
            return publishTime;
        }
    }

    /** Opens the article screen on params. */
    public static void open(Context context, ArticleParams params) {
        if (context == null || params == null || CommonApplication.articleActivityClass == null) {
            return;
        }
        Intent intent = new Intent(context, CommonApplication.articleActivityClass);
        intent.putExtra(ExtraKeys.TRANSFER_ARTICLE, params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
