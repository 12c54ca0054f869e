package cn.com.obrafen.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored switches and states.
 */
public class AdStat {
    private static final String PREFS = "slate_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the user lets push messages in; on unless switched off. */
    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean("push_enabled", true);
    }

    /** Article text size, 1 (smallest) to 5; 2 unless the reader changed it. */
    public static int getTextSize(Context context) {
        return prefs(context).getInt("article_text_size", 2);
    }

    public static void setTextSize(Context context, int size) {
        prefs(context).edit().putInt("article_text_size", size).apply();
    }

    /** Article line spacing, 1 (tightest) to 5; 1 unless the reader changed it. */
    public static int getLineSpacing(Context context) {
        return prefs(context).getInt("article_line_spacing", 1);
    }

    public static void setLineSpacing(Context context, int spacing) {
        prefs(context).edit().putInt("article_line_spacing", spacing).apply();
    }

    /** Article reading mode: 1 day, 2 night. */
    public static int getNightMode(Context context) {
        return prefs(context).getInt("article_night_mode", 1);
    }

    public static void setNightMode(Context context, int mode) {
        prefs(context).edit().putInt("article_night_mode", mode).apply();
    }

    /** Whether the head galleries scroll by themselves; on unless switched off. */
    public static boolean canAutoScroll(Context context) {
        return prefs(context).getBoolean("auto_scroll", true);
    }

    /** Whether the home feed shows personalised recommendations; on unless switched off. */
    public static boolean isPersonalizedEnabled(Context context) {
        return prefs(context).getBoolean("personalized_enabled", true);
    }

    /** Update time of the app data that the shop page last loaded ("" before any). */
    public static String getStoredUpdateTime(Context context) {
        return prefs(context).getString("app_update_time", "");
    }

    /** Keeps the newest version code that the server announced. */
    public static void saveLatestVersion(Context context, int version) {
        prefs(context).edit().putInt("latest_version", version).apply();
    }

    /** Whether the user put the update off (later / cancel). */
    public static boolean isUpdateIgnored(Context context) {
        return prefs(context).getBoolean("update_ignored", false);
    }

    public static void setUpdateIgnored(Context context, boolean ignored) {
        prefs(context).edit().putBoolean("update_ignored", ignored).apply();
    }
}
