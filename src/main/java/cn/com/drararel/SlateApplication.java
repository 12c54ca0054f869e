package cn.com.drararel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

import cn.com.drararel.model.AppConfig;

/**
 * Base application: the static registry that the whole tree reads (screen size, app context,
 * settings, the activity classes each module opens, and global flags).
 */
public class SlateApplication extends Application {

    public static Context appContext;
    public static int screenWidth;
    public static int screenHeight;
    public static int width;
    public static int height;
    public static float density;

    /** Per-app settings. */
    public static AppConfig settings = new AppConfig();

    public static Class<? extends Activity> firstScreenClass;
    public static Class<? extends Activity> secondScreenClass;
    public static Class<? extends Activity> mainActivityClass;
    public static Class<? extends Activity> splashActivityClass;
    public static Class<? extends Activity> videoCourseActivityClass;

    public static boolean activityStyleEnabled;

    /** The living fragment screens, by their tag. */
    public static Map<String, Activity> activityStack = new HashMap<>();

    private static SlateApplication instance;

    public static SlateApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        settings.setAppTitle(getApplicationInfo().loadLabel(getPackageManager()).toString());
        initScreenInfo();
    }

    /** Reads the display size into screenWidth/screenHeight (and their short names). */
    public void initScreenInfo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = width = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = height = Math.max(dm.widthPixels, dm.heightPixels);
        density = dm.density;
    }
}
