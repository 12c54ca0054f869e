package cn.com.obrafen.model;

/**
 * Values the home start-up loads once and the whole app reads: the app's properties, the
 * default and subscribed columns and the ad tag list.
 */
public class AppValue {
    public static TagInfoList.AppProperty appInfo = new TagInfoList.AppProperty();
    public static TagInfoList defaultColumnList = new TagInfoList();
    public static TagInfoList ensubscriptColumnList = new TagInfoList();
    public static String advTagList = "";
}
