/*
 * Requests a tag's article page. The constructor sets the inherited tagMode flag and stores the
 * UrlBuilder.tagArticlePageUrl result in tagUrl, which getUrl returns.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList.TagInfo;

/**
  * desc   : 标记文章详情
 */
public class TagArticlePageRequest extends BaseArticleTask {

	public TagArticlePageRequest(Context context, TagInfo info, String top, String size, TagArticleList entry) {
		super(context, info, top, size, entry);
		tagMode = true;
		tagUrl = UrlBuilder.tagArticlePageUrl(context, info, top, size);
	}

	@Override
	protected String getUrl() {
		return tagUrl;
	}
}
