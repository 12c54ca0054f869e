/*
 * Requests a tag's articles through UrlBuilder.tagArticleSimpleUrl. The constructor hands the
 * arguments to BaseArticleTask, turns on tagMode and stores the URL in the inherited tagUrl field
 * for getUrl to return.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList.TagInfo;

/**
  * desc   : 标记文章
 */
public class TagArticleSimpleRequest extends BaseArticleTask {

    /**
     * @param context
     * @param info
     * @param top
     * @param size
     * @param entry
     */
    public TagArticleSimpleRequest(Context context, TagInfo info, String top, String size, TagArticleList entry) {
        super(context, info, top, size, entry);
        tagMode = true;
        // The URL is built once from the same info, top and size given to the superclass.
        tagUrl = UrlBuilder.tagArticleSimpleUrl(context, info, top, size);
    }

    @Override
    protected String getUrl() {
        return tagUrl;
    }

}
