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
    /** The article screen opened by article id (push messages, favourites, article links). */
    public static Class<? extends Activity> pushArticleCls;
    public static Class<? extends Activity> activeActivityClass;
    public static Class<? extends Activity> galleryActivityClass;

    /** Set to end the process the next time a base activity checks it. */
    public static boolean forceExit;
    /** True once a list video has started playing by itself, so only the first one autoplays. */
    public static boolean videoAutoPlayed;

    /**
     * The web page waiting to learn of a sign-in: it gets {loginStatus, user:{userId, userToken}}.
     */
    public static cn.com.obrafen.webridge.WBWebridge.AsynExecuteCommandListener loginStatusListener;
    /** The ads loaded at start (AdvParser). */
    public static cn.com.obrafen.model.AdvList advList;
    /** The user's network address, city and position, as found from the address. */
    public static String ipAddress;
    public static String city;
    public static String latitude;
    public static String longitude;
    /** Article being shared (-1: none, e.g. a picture or free text), for the share result. */
    public static int shareArticleId = -1;
    /** Market (store) key sent with payments. */
    public static String marketKey = "";
    /** The last reply of the third-party (AdHub) ad service. */
    public static cn.com.obrafen.model.OtherAdvResultEntryOut otherAdvResult;
    /** Events of the home start-up (home.BaseHomeLoader) to the home index. */
    public static cn.com.obrafen.home.HomeEventBus homeEventBus = new cn.com.obrafen.home.HomeEventBus();
    /** Ids of the latest articles (home type 20), for the unread marks. */
    public static cn.com.obrafen.model.LastestArticleId lastestArticleId;

    /** Resumable downloads by tag (BreakPointUtil): the running download, its status and bytes. */
    public static final java.util.Map<String, cn.com.obrafen.breakpoint.BreakPointUtil> breakPointUtils = new java.util.HashMap<>();
    public static final java.util.Map<String, Integer> downloadStatus = new java.util.HashMap<>();
    public static final java.util.Map<String, long[]> downloadProgress = new java.util.HashMap<>();

    public static void addBreakPointUtil(String tag, cn.com.obrafen.breakpoint.BreakPointUtil util) {
        breakPointUtils.put(tag, util);
    }

    public static void setDownloadStatus(String tag, int status) {
        downloadStatus.put(tag, status);
    }

    /** Bytes received and total of the download under tag. */
    public static void setDownloadProgress(String tag, long complete, long total) {
        downloadProgress.put(tag, new long[]{complete, total});
    }

    /** Fits the screen-dependent values to the size that initScreenInfo read. */
    public void initScreenConfig() {
    }
}
