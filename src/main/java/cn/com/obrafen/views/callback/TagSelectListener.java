/*
 * Callback reporting the chosen tag together with its position.
 */
package cn.com.obrafen.views.callback;

import cn.com.obrafen.model.TagInfoList;

public interface TagSelectListener {
    void onTagSelected(int position, TagInfoList.TagInfo tag);
}
