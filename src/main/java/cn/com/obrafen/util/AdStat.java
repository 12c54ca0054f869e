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

    /** Update time of the app data that the shop page last loaded ("" before any). */
    public static String getStoredUpdateTime(Context context) {
        return prefs(context).getString("app_update_time", "");
    }
}
