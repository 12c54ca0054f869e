package cn.com.obrafen.util;

import android.util.Log;

/**
 * Logging of the common module; debug output only while AppConfig.isDebug.
 */
public class AppLog {

    public static void log(String tag, String msg) {
        if (AppConfig.isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /** Always written: traces that help find failed requests. */
    public static void print(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
