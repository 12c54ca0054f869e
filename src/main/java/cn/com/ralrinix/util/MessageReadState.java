package cn.com.ralrinix.util;

import android.content.Context;

/**
 * Read mark of the user's messages: the id of the newest message the user has seen. The message
 * list request sends it, so only newer messages come back.
 */
public class MessageReadState {
    private static final String PREFS = "user_messages";
    private static final String KEY_LAST_READ = "last_read_id";

    /** Id of the newest message seen, "0" before any. */
    public static String getReadState(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_READ, "0");
    }

    public static void saveLastReadId(Context context, String lastId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LAST_READ, lastId == null ? "0" : lastId).apply();
    }
}
