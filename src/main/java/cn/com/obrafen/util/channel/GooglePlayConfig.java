package cn.com.obrafen.util.channel;

/**
 * Settings of the Google Play channel, copied from the app settings at start.
 */
public class GooglePlayConfig {
    public static String primaryValue;
}
