package cn.com.drararel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored state: privacy agreement, the time the home screen last opened, and plain
 * preference values.
 */
public class UserUtils {
    private static final String PREFS = "slate_user";
    private static final String KEY_PRIVACY = "privacy_agreed";
    private static final String KEY_RECORD_TIME = "record_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isPrivacyAgreed(Context context) {
        return prefs(context).getBoolean(KEY_PRIVACY, false);
    }

    public static void setPrivacyAgreed(Context context) {
        prefs(context).edit().putBoolean(KEY_PRIVACY, true).apply();
    }

    public static void recordTime(Context context) {
        prefs(context).edit().putLong(KEY_RECORD_TIME, System.currentTimeMillis()).apply();
    }

    public static long getRecordedTime(Context context) {
        return prefs(context).getLong(KEY_RECORD_TIME, 0);
    }

    public static String getStringPref(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
