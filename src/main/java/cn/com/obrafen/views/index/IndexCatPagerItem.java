/*
 * A category-column pager page that reuses the parent page's loading, rendering and view states.
 * It changes how the head bar is decided, which tag name is used as the API name, and where
 * sub-columns come from. A tag with children takes its sub-columns from the global child map and
 * loads the first one; any other tag loads its own article list.
 */
package cn.com.obrafen.views.index;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.views.adapter.ListAdapter;
import cn.com.obrafen.views.callback.ToggleListener;
import cn.com.drararel.util.ListUtils;

import java.util.List;
import java.util.Map;

public class IndexCatPagerItem extends IndexPagerItem {
    public IndexCatPagerItem(Context context, TagInfoList.TagInfo tagInfo, ListAdapter adapter) {
        super(context, tagInfo, adapter);
    }

    @Override
    protected boolean shouldShowHead() {
        // A missing parent name, or one starting with "app", makes the head depend on haveChildren
        // being 1; any other parent always shows the head.
        return TextUtils.isEmpty(tagInfo.getParentTagName()) || tagInfo.getParentTagName().startsWith("app")
                ? tagInfo.getHaveChildren() == 1 : true;
    }

    @Override
    public void loadData(String tag, boolean isRefreshNew, boolean isLoadMore,
                         ToggleListener callBack, TagArticleList articleList) {
        // This version has no ad or web-group branch, and a rendered page ignores the call, so
        // refresh and reloadTop clear rendered before calling here.
        if (tagInfo == null) {return;}
        if (rendered) {return;}
        if (tagInfo.getHaveChildren() == 1) {
            loadSubColumns();
        } else {
            loadArticleList(tagInfo, tag, isRefreshNew, isLoadMore, callBack, articleList);
        }
    }

    @Override
    protected String getApiTagName() {
        return tagInfo.getTagName();
    }

    @Override
    protected void loadSubColumns() {
        // The list is rebuilt on every call, so a tag absent from the child map leaves it empty
        // and no column is loaded.
        subTagList = new TagInfoList();
        Map<String, List<TagInfoList.TagInfo>> childMap = AppValue.uriTagInfoList.getChildMap();
        if (ListUtils.containsKey(childMap, tagInfo.getTagName())) {
            for (TagInfoList.TagInfo info : childMap.get(tagInfo.getTagName())) {
                subTagList.getList().add(info);
            }
        }
        if (ListUtils.isNotEmpty(subTagList.getList())) {
            loadColumn(subTagList.getList().get(0));
        }
    }
}
