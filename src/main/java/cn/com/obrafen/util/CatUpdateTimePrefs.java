/*
 * Keeps per-category update times as strings in the app's default SharedPreferences, under keys
 * made of a fixed prefix plus the category or article id. The preferences object is fetched once
 * and cached in a static field, so later calls reuse it whatever context they pass.
 */
package cn.com.obrafen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences存储分类的columns和articles的更新时间key-value
 */
public class CatUpdateTimePrefs {
    private static final String catIndexKeyPrefix = "cat_index_updatetime_";
    private static final String catArticleKeyPrefix = "cat_article_updatetime_";
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    public static String getCatIndexUpdateTime(Context context, String catId) {
        // An id that was never stored returns an empty string.
        return getPrefs(context).getString(catIndexKeyPrefix + catId, "");
    }

    public static String getCatArticleUpdateTime(Context context, String articleId) {
        return getPrefs(context).getString(catArticleKeyPrefix + articleId, "");
    }

    public static void setCatIndexUpdateTime(Context context, String catId, String updateTime) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // commit writes to disk synchronously on the calling thread, and its success result is not
        // used.
        editor.putString(catIndexKeyPrefix + catId, updateTime);
        editor.commit();
    }

    public static void setCatArticleUpdateTime(Context context, String articleId, String updateTime) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(catArticleKeyPrefix + articleId, updateTime);
        editor.commit();
    }
}
