package cn.com.obrafen;

import android.app.Activity;

import cn.com.drararel.SlateApplication;

/**
 * The app-level application of the common module: the activity classes that its screens open,
 * the sales channel and the global flags of the common code.
 */
public class CommonApplication extends SlateApplication {

    /** Sales channel; "googleplay" switches on the Google Play settings. */
    public static String channel = "official";

    public static Class<? extends Activity> articleActivityClass;
    public static Class<? extends Activity> activeActivityClass;
    public static Class<? extends Activity> galleryActivityClass;

    /** Set to end the process the next time a base activity checks it. */
    public static boolean forceExit;

    /** Fits the screen-dependent values to the size that initScreenInfo read. */
    public void initScreenConfig() {
    }
}
