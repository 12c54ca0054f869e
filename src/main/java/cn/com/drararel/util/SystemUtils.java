package cn.com.drararel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.drararel.SlateApplication;

/**
 * Device and app facts (version, device ids) and toasts.
 */
public class SystemUtils {

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The installed version code (0 when unknown). */
    public static long getVersionNumber(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The address with the app version added as parameter app_version (unless already there). */
    public static String appendAppVersion(String url) {
        Context context = SlateApplication.appContext;
        if (TextUtils.isEmpty(url) || context == null || url.contains("app_version=")) {
            return url;
        }
        String version = getVersionName(context);
        if (TextUtils.isEmpty(version)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "app_version=" + version;
    }

    /**
     * A device id for ad tracking macros. Apps may no longer read the IMEI, so this is the
     * Android id.
     */
    public static String getImei(Context context) {
        return androidId(context);
    }

    /** The device serial is not readable by apps either; the Android id stands for it. */
    public static String getSerialNumber(Context context) {
        return androidId(context);
    }

    @SuppressLint("HardwareIds")
    private static String androidId(Context context) {
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Shows or hides the busy mark of the screen's title bar (while a page loads). */
    @SuppressWarnings("deprecation")
    public static void setTitleBarVisible(Context context, boolean visible) {
        if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).setProgressBarIndeterminateVisibility(visible);
        }
    }

    /** Shows text as the title of the activity context. */
    public static void setTitleText(Context context, String text) {
        if (context instanceof android.app.Activity && text != null) {
            ((android.app.Activity) context).setTitle(text);
        }
    }

    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        android.net.NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the activity over the whole screen, without the status bar (e.g. the book reader). */
    public static void setFullScreen(android.app.Activity activity) {
        activity.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
