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

    /** Cache key (CacheFileUtils) of one card's detail reply. */
    public static String getCardCachePath(String cardId) {
        return "card_" + getAppId() + "_" + cardId;
    }

    /** Cache key (CacheFileUtils) of the coin goods reply. */
    public static String getGoodsCachePath() {
        return "goods_" + getAppId();
    }
}
