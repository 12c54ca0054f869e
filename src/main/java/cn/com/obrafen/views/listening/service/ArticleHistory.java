/*
 * Saves and restores the playlist held by PlaybackManager.INSTANCE as one JSON array under a
 * single key in the default shared preferences. saveHistory first removes duplicates, then stores
 * each item's getJsonObject() string as one array element. loadHistory parses each element back
 * with Gson, replaces the playlist and removes duplicates again. clearHistory stores an empty
 * string, which loadHistory treats as no history, so the current playlist is left as it is. All
 * methods share one lazily cached SharedPreferences instance.
 */
package cn.com.obrafen.views.listening.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.listening.PlaybackManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import com.google.gson.Gson;

public class ArticleHistory {

    public static final String HISTORY_KEY = "HISTORY_ARTICLES_KEY";

    /**
     * Filled from the first Context passed to any method; later contexts only reach this cached
     * instance.
     */
    private static SharedPreferences preferences;

    public static void clearHistory(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(HISTORY_KEY, "");
        editor.commit();
    }

    public static void loadHistory(Context context) {
        ArrayList<ArticleItem> tem = new ArrayList<>();
        String history = getPreferences(context).getString(HISTORY_KEY, "");
        // Both a missing key and a cleared history give an empty string, and the method returns
        // before touching the playlist.
        if (TextUtils.isEmpty(history)) {
            return;
        }
        JSONArray all;
        try {
            all = new JSONArray(history);
            int len = all.length();
            for (int i = 0; i < len; i++) {
                String json = all.optString(i);
                tem.add(new Gson().fromJson(json, ArticleItem.class));
            }
        } catch (JSONException | com.google.gson.JsonParseException e) {
            e.printStackTrace();
        }
        // This still runs after a parse error, so the playlist becomes the items read before the
        // failing entry.
        PlaybackManager.INSTANCE.setPlaylist(tem);
        removeDuplicates();
    }

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences;
    }

    /**
     * Keeps the first item for each article id and preserves order, comparing each item against
     * the kept list: ids 5, 3, 5, 7, 3 become 5, 3, 7.
     */
    public static void removeDuplicates() {
        ArrayList<ArticleItem> temp = new ArrayList<>();
        List<ArticleItem> items = PlaybackManager.INSTANCE.getPlaylist();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            ArticleItem item = items.get(i);
            int current_id = item.getArticleId();
            boolean find = false;
            int count2 = temp.size();
            for (int j = 0; j < count2; j++) {
                if (temp.get(j).getArticleId() == current_id) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                temp.add(item);
            }
        }
        PlaybackManager.INSTANCE.setPlaylist(temp);
    }

    public static void saveHistory(Context context) {
        removeDuplicates();
        List<ArticleItem> items = PlaybackManager.INSTANCE.getPlaylist();
        int count = items.size();
        JSONArray all = new JSONArray();
        for (int i = 0; i < count; i++) {
            ArticleItem item = items.get(i);
            String json = item.getJsonObject();
            try {
                // Each element is stored as a string, not a nested object, which matches the
                // optString and Gson parsing in loadHistory.
                all.put(i, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String json = all.toString();
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(HISTORY_KEY, json);
        // commit writes synchronously, so the stored history is updated when this method returns.
        editor.commit();
    }
}
