package cn.com.obrafen.data.db;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.model.TagInfoList.TagInfo;

/**
 * Finds a column's info by its tag name among the loaded columns (shown, all, link columns).
 */
public class TagInfoManager {
    private static TagInfoManager instance;

    public static synchronized TagInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagInfoManager();
        }
        return instance;
    }

    /**
     * The column named tagName (under parentTagName when that is given); when no loaded column has
     * the name, a bare column of that name if createIfMissing, else null.
     */
    public TagInfo getTagInfo(String tagName, String parentTagName, boolean createIfMissing) {
        for (TagInfoList list : new TagInfoList[]{AppValue.ensubscriptColumnList,
                AppValue.defaultColumnList, AppValue.uriTagInfoList}) {
            for (TagInfo info : list.getList()) {
                if (TextUtils.equals(info.getTagName(), tagName) && (TextUtils.isEmpty(parentTagName)
                        || TextUtils.equals(info.getParentTagName(), parentTagName))) {
                    return info;
                }
            }
        }
        if (!createIfMissing) {
            return null;
        }
        TagInfo info = new TagInfo();
        info.setTagName(tagName);
        info.setParentTagName(parentTagName);
        return info;
    }
}
