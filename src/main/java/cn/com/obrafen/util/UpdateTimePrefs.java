/*
 * Stores column and article update times in the same default SharedPreferences file that
 * CatUpdateTimePrefs uses, kept apart by different key prefixes; a static instance is cached on
 * first use.
 */
package cn.com.obrafen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences存储栏目和文章的更新时间
 */
public class UpdateTimePrefs {
    private static SharedPreferences prefs;
    /**
     * Keys are the prefix joined directly to the id, so column 12 is stored under
     * coloumnupdatetime12.
     */
    private static final String columnKeyPrefix = "coloumnupdatetime";
    private static final String articleKeyPrefix = "articleupdatetime";

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    public static String getColumnUpdateTime(Context context, String columnId) {
        // A missing key gives an empty string rather than null.
        return getPrefs(context).getString(columnKeyPrefix + columnId, "");
    }

    public static String getArticleUpdateTime(Context context, String articleId) {
        return getPrefs(context).getString(articleKeyPrefix + articleId, "");
    }

    public static void setColumnUpdateTime(Context context, String columnId, String updateTime) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(columnKeyPrefix + columnId, updateTime);
        editor.commit();
    }

    public static void setArticleUpdateTime(Context context, String articleId, String updateTime) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // commit blocks until the value is written; the boolean it returns is ignored.
        editor.putString(articleKeyPrefix + articleId, updateTime);
        editor.commit();
    }
}
