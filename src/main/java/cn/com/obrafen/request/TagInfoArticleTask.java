/*
 * Builds an article-list request from a TagInfo with isTagInfo set, replacing any url set by the
 * parent constructor with the TagInfo-specific one that getUrl returns.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;

/**
 * 从tagInfo中获得文章列表
 * 
 */
public class TagInfoArticleTask extends BaseArticleTask {

    public TagInfoArticleTask(Context context, TagInfoList.TagInfo tagInfo, String top,
            String limited, TagArticleList list) {
        super(context, tagInfo, top, limited, list);
        this.isTagInfo = true;
        this.url = UrlBuilder.getTagInfoArticleUrl(context, tagInfo, top,
                limited);
    }

    @Override
    protected String getUrl() {
        return url;
    }
}
