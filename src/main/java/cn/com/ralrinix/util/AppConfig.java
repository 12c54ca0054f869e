package cn.com.ralrinix.util;

/**
 * The user module's product settings, given by the application at start.
 */
public class AppConfig {
    public static boolean isDebug;
    private static int productType;

    public static void init(int productType, int debugMode) {
        AppConfig.productType = productType;
        isDebug = debugMode != 0;
    }

    /** The product's id on the server. */
    public static int getAppId() {
        return productType;
    }
}
