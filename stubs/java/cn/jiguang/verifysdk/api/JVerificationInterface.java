// Stand-in for the JiGuang one-tap login SDK (JVerification, cn.jiguang.verifysdk), which no public registry serves.
package cn.jiguang.verifysdk.api;

import android.content.Context;

/**
 * Entry point of the SDK. This stand-in cannot reach the operators: init fails, one-tap login is
 * reported unavailable, and every token or login request is answered with code 2016 ("the
 * network environment does not support verification"), so the app falls back to its own login.
 */
public class JVerificationInterface {
    /** Code of every refused request. */
    private static final int CODE_UNAVAILABLE = 2016;
    private static final String MSG_UNAVAILABLE = "JVerification is not available";

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(8004, MSG_UNAVAILABLE);
        }
    }

    public static boolean isInitSuccess() {
        return false;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setDebugMode(boolean enable) {
    }

    public static void clearPreLoginCache() {
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
    }

    public static void getToken(Context context, VerifyListener listener) {
        if (listener != null) {
            listener.onResult(CODE_UNAVAILABLE, MSG_UNAVAILABLE, null, null);
        }
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (listener != null) {
            listener.onResult(CODE_UNAVAILABLE, MSG_UNAVAILABLE, null);
        }
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        if (listener != null) {
            listener.onResult(CODE_UNAVAILABLE, MSG_UNAVAILABLE, null, null);
        }
    }

    public static void loginAuth(boolean autoFinish, Context context, LoginSettings settings,
                                 VerifyListener listener) {
        loginAuth(context, settings, listener);
    }

    public static void dismissLoginAuthActivity() {
    }
}
