/*
 * Stand-in for the JiaoZiVideoPlayer SDK (cn.jzvd), which no package registry serves.
 * Only the members this app calls are present.
 */
package cn.jzvd;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers for the player: the url map (clarity name to url) and time formatting.
 */
public class JZUtils {

    /**
     * The url at position index of the map (in insertion order), or null when there is none.
     */
    public static String getCurrentUrlFromMap(LinkedHashMap map, int index) {
        Map.Entry entry = entryAt(map, index);
        return entry == null || entry.getValue() == null ? null : entry.getValue().toString();
    }

    /**
     * The key (clarity name) at position index of the map, or null when there is none.
     */
    public static String getKeyFromLinkedMap(LinkedHashMap map, int index) {
        Map.Entry entry = entryAt(map, index);
        return entry == null || entry.getKey() == null ? null : entry.getKey().toString();
    }

    private static Map.Entry entryAt(LinkedHashMap map, int index) {
        if (map == null || index < 0 || index >= map.size()) {
            return null;
        }
        Iterator iterator = map.entrySet().iterator();
        for (int i = 0; i < index; i++) {
            iterator.next();
        }
        return (Map.Entry) iterator.next();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour on. Negative values and values of a
     * day or more show as 00:00.
     */
    public static String stringForTime(int timeMs) {
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
