package cn.com.obrafen.common;

/**
 * Flags of the Google Play channel, copied from the app settings at start.
 */
public class GooglePlayFlags {
    public static String secondaryValue;
}
