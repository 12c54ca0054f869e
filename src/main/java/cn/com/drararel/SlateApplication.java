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

    /** Set when pages should refresh on return (e.g. after login), read by the article screen. */
    public static boolean needRefresh;

    /** Tells observers (e.g. the favourites sync) that the favourites changed: 1 login, 2 local change, 3 fetch. */
    public static cn.com.drararel.util.TagNotifier favNotifier = new cn.com.drararel.util.TagNotifier();

    /** Folder of the app's files (cache, pages, books), ending with "/". */
    public static String rootPath = "";
    /** Device advertising id, its certificate, and the code of the IP-location service. */
    public static String oaid = "";
    public static String oaidPem = "";
    public static String appCode = "";

    /** Whether the ordered ("booked") columns are synced with the server before they are shown. */
    public static boolean bookSyncEnabled = true;

    /** Tags the user follows and tags of the user's reading history (personal recommendations). */
    public static java.util.ArrayList<String> followingTags = new java.util.ArrayList<String>();
    public static java.util.ArrayList<String> readingHistoryTags = new java.util.ArrayList<String>();

    /** Keeps the user's reading-history and followed tags, as the server gave them. */
    public static void setUserTags(java.util.List<String> historyTags, java.util.List<String> followTags) {
        readingHistoryTags = new java.util.ArrayList<String>(historyTags == null
                ? new java.util.ArrayList<String>() : historyTags);
        followingTags = new java.util.ArrayList<String>(followTags == null
                ? new java.util.ArrayList<String>() : followTags);
    }

    /** The living fragment screens, by their tag. */
    public static Map<String, Activity> activityStack = new HashMap<>();

    /** When set, the user centre keeps its own VIP entry text instead of the default labels. */
    public static boolean customVipText;
    /** Code of the flow that opened the user list (102: the card setup after registration). */
    public static int pageCode;
    /** Set when the user signed in or registered, so screens showing the user reload it. */
    public static boolean loginStatusChanged;
    /** Set by the payment screen when a payment went through; read (and cleared) by its caller. */
    public static boolean paySuccess;
    /** Set once the membership state was fetched from the server after a sign-in. */
    public static boolean payInfoChecked;
    /** Set when the user deleted the account. */
    public static boolean accountLoggedOut;

    private static SlateApplication instance;

    public static SlateApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        rootPath = getFilesDir().getAbsolutePath() + "/";
        settings.setAppTitle(getApplicationInfo().loadLabel(getPackageManager()).toString());
        initScreenInfo();
    }

    /**
     * Registers a screen in activityStack under its class name, so it can be found and closed
     * later; it leaves the stack when it is destroyed.
     */
    public void addActivity(Activity activity) {
        activityStack.put(activity.getClass().getName(), activity);
        addedActivities.add(activity);
        if (!stackCleanerRegistered) {
            stackCleanerRegistered = true;
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity a) {
                    if (activityStack.get(a.getClass().getName()) == a) {
                        activityStack.remove(a.getClass().getName());
                    }
                    addedActivities.remove(a);
                }

                @Override
                public void onActivityCreated(Activity a, android.os.Bundle b) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {
                }
            });
        }
    }

    private boolean stackCleanerRegistered;

    /** The screens registered with addActivity (e.g. the steps of a membership purchase). */
    private final java.util.List<Activity> addedActivities = new java.util.ArrayList<Activity>();

    /** Closes every screen registered with addActivity that is still open, and forgets them. */
    public void removeActivities() {
        for (Activity activity : new java.util.ArrayList<Activity>(addedActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
            if (activityStack.get(activity.getClass().getName()) == activity) {
                activityStack.remove(activity.getClass().getName());
            }
        }
        addedActivities.clear();
    }

    /** Reads the display size into screenWidth/screenHeight (and their short names). */
    public void initScreenInfo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = width = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = height = Math.max(dm.widthPixels, dm.heightPixels);
        density = dm.density;
    }
}
