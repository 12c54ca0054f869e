package cn.com.obrafen.util;

/**
 * The common module's product settings, given by the application at start.
 */
public class AppConfig {
    /** Nonzero in debug builds. */
    public static int IS_DEBUG;
    public static boolean isDebug;
    private static int productType;

    public static void init(int productType, int debugMode) {
        AppConfig.productType = productType;
        IS_DEBUG = debugMode;
        isDebug = debugMode != 0;
    }

    /** The product's id on the server. */
    public static int getAppId() {
        return productType;
    }

    public static int getAppType() {
        return productType;
    }

    /** Folders under SlateApplication.rootPath: response cache, article pages, files, books. */
    public static final String CACHE_DIR = "cache/";
    public static final String PAGE_DIR = "page/";
    public static final String FILES_DIR = "files/";
    public static final String BOOK_DIR = "book/";
    /** 0: the production server, else the test server. */
    public static int serverMode;
    /** How long (ms) a start ad shows; the Pursuits tab's floating ad stays four times as long. */
    public static int splashDuration = 3000;

    /** Cache key of the ad list. */
    public static String getAdvFileName() {
        return "adv_list_" + getAppId();
    }

    public static String issueListCacheKey(String top) {
        return "issue_list_" + getAppId() + "_" + top;
    }

    public static String lastestArticleCacheKeyPrefix() {
        return "lastest_article_" + getAppId();
    }

    public static String tagArticleCacheKey(String tag) {
        return "tag_article_" + getAppId() + "_" + tag;
    }
}
