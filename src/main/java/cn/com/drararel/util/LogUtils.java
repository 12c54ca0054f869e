/*
 * log writes only while isDebug is true; logError and logException always write at error level
 * under the tag "slate".
 */
package cn.com.drararel.util;

import android.util.Log;

/**
 * Debug logging, on only while isDebug is set.
 */
public class LogUtils {
    private static final String TAG = "slate";
    public static boolean isDebug;

    public static void log(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
