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
}
