package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK, which no registry serves: it keeps the push state on this device
 * and receives nothing.
 */
public class JPushInterface {
    private static boolean debugMode;
    private static boolean running;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        running = true;
    }

    public static void resumePush(Context context) {
        running = true;
    }

    public static boolean isPushStopped(Context context) {
        return !running;
    }
}
