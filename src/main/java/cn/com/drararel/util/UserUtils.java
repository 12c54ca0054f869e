package cn.com.drararel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import cn.com.drararel.model.UserInfo;
import com.google.gson.Gson;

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

    private static final String KEY_LOGIN_USER = "login_user";
    private static final String KEY_CITY = "city";

    /** The signed-in user, kept as JSON under "login_user"; null when nobody is signed in. */
    public static UserInfo getLoginUser(Context context) {
        String json = prefs(context).getString(KEY_LOGIN_USER, "");
        if (json.length() == 0) {
            return null;
        }
        try {
            UserInfo user =
                    new Gson().fromJson(json, UserInfo.class);
            return user == null || TextUtils.isEmpty(user.getUid()) ? null : user;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Keeps the signed-in user (null: signs out). */
    public static void saveLoginUser(Context context, UserInfo user) {
        if (user == null) {
            prefs(context).edit().remove(KEY_LOGIN_USER).apply();
        } else {
            prefs(context).edit().putString(KEY_LOGIN_USER, new Gson().toJson(user)).apply();
        }
    }

    /** Id of the signed-in user, or "0" when nobody is signed in. */
    public static String getUid(Context context) {
        UserInfo user = getLoginUser(context);
        return user == null ? "0" : user.getUid();
    }

    /** Token of the signed-in user, or "" when nobody is signed in. */
    public static String getUserToken(Context context) {
        UserInfo user = getLoginUser(context);
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    /** The user's city (found from the network address or the position). */
    public static void saveCity(Context context, String city) {
        prefs(context).edit().putString(KEY_CITY, city).apply();
    }

    /**
     * Read levels the signed-in user holds, as the server's comma-separated list in the user's vip
     * field (e.g. "2,3,7"); "" when nobody is signed in.
     */
    public static String getReadLevels(Context context) {
        UserInfo user = getLoginUser(context);
        return user == null || user.getVip() == null ? "" : user.getVip();
    }

    /** True when the signed-in user holds read level n. */
    public static boolean hasReadLevel(Context context, int level) {
        for (String item : getReadLevels(context).split(",")) {
            if (item.trim().equals(String.valueOf(level))) {
                return true;
            }
        }
        return false;
    }

    /** Whole days left until the signed-in user's membership ends (end time in seconds); 0 when none. */
    public static int getVipDays(Context context) {
        UserInfo user = getLoginUser(context);
        if (user == null) {
            return 0;
        }
        long left = user.getEndTime() - System.currentTimeMillis() / 1000;
        return left <= 0 ? 0 : (int) ((left + 86399) / 86400);
    }

    /**
     * Membership state of the signed-in user: the server's level (at least 1) while the membership
     * runs, -1 once its end time has passed, 0 without a membership (or nobody signed in).
     */
    public static int getVipLevel(Context context) {
        UserInfo user = getLoginUser(context);
        if (user == null || user.getEndTime() <= 0) {
            return 0;
        }
        if (getVipDays(context) > 0) {
            return Math.max(1, user.getLevel());
        }
        return -1;
    }

    /** Keeps the name and avatar of the last account that signed in, for the login screen. */
    public static void saveNameAndAvatar(Context context, String userName, String avatar) {
        prefs(context).edit().putString("last_user_name", userName == null ? "" : userName)
                .putString("last_user_avatar", avatar == null ? "" : avatar).apply();
    }

    /** Keeps email as the signed-in user's e-mail address. */
    public static void saveEmail(Context context, String email) {
        UserInfo user = getLoginUser(context);
        if (user != null) {
            user.setEmail(email);
            saveLoginUser(context, user);
        }
    }

    /** Name of the last account that signed in ("" before any). */
    public static String getLastUserName(Context context) {
        return prefs(context).getString("last_user_name", "");
    }

    /** Member type of the signed-in user (the server's level, e.g. "1" or "4"); "" when nobody is signed in. */
    public static String getUserType(Context context) {
        UserInfo user = getLoginUser(context);
        return user == null ? "" : String.valueOf(user.getLevel());
    }
}
