/*
 * Bundles a user id, an app id and an ArticleItem list. Each field is marked @Expose, so a Gson
 * instance that excludes unmarked fields writes only these three. article starts null, and
 * setArticle keeps the caller's list itself.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A user's favourite articles, uploaded as JSON (only the @Expose fields are written).
 */
public class FavList extends Entry {
    private static final long serialVersionUID = 1L;

    @Expose
    private String uid;
    @Expose
    private int appid;
    @Expose
    private List<ArticleItem> article;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public List<ArticleItem> getArticle() {
        return article;
    }

    public void setArticle(List<ArticleItem> article) {
        this.article = article;
    }
}
