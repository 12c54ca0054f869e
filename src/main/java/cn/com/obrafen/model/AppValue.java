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
    /** Working copy of all columns while the user edits the subscription. */
    public static TagInfoList tempColumnList = new TagInfoList();
    /** The columns the user has ordered ("booked"), in the user's order. */
    public static TagInfoList bookColumnList = new TagInfoList();
    /** Columns reached by link (category pages), with their children. */
    public static TagInfoList uriTagInfoList = new TagInfoList();

    /**
     * Takes a column's new update times (from a fresh tag info) into every stored copy of the
     * column, so the next load of the column no longer reads the stale cache.
     */
    public static void updateTagInfoUpdateTime(TagInfoList.TagInfo tagInfo) {
        if (tagInfo == null || tagInfo.getTagName() == null) {
            return;
        }
        String updatetime = tagInfo.getAppProperty().getUpdatetime();
        for (TagInfoList list : new TagInfoList[]{defaultColumnList, ensubscriptColumnList,
                tempColumnList, bookColumnList, uriTagInfoList}) {
            for (TagInfoList.TagInfo info : list.getList()) {
                if (tagInfo.getTagName().equals(info.getTagName())) {
                    info.getAppProperty().setUpdatetime(updatetime);
                    info.setColoumnupdatetime(updatetime);
                }
            }
        }
    }

    /**
     * The column of the headline ticker (the app info's marquee tag); the stored column when the
     * column list has it, so its update time is known.
     */
    public static TagInfoList.TagInfo getMarqueeTagInfo() {
        String name = appInfo.getMarqueeTag();
        for (TagInfoList.TagInfo info : defaultColumnList.getList()) {
            if (name != null && name.equals(info.getTagName())) {
                return info;
            }
        }
        TagInfoList.TagInfo info = new TagInfoList.TagInfo();
        info.setTagName(name);
        return info;
    }
}
