/*
 * Requests the issue list through the shared tag constructor with type ISSUE_LIST, parses the
 * reply with the inherited tag-info parser, and writes the raw text to a cache keyed by top.
 */
package cn.com.obrafen.request;

import android.text.TextUtils;

import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.CacheFileUtils;

import org.json.JSONObject;

/**
 * 期刊列表request
 * 
 */
public class IssueListTask extends BaseTagTask {

    public IssueListTask(String top) {
        super("", AppValue.appInfo.getTagName(), "2", top,
                TaskType.ISSUE_LIST);
        this.useCache = false;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        parseTagInfo(json);
    }

    @Override
    protected void onResult(String result) {
        // Raw text is cached only when the inherited tagName is empty; otherwise the reply is
        // parsed but nothing is written.
        if (TextUtils.isEmpty(tagName))
            CacheFileUtils.writeCachedText(getCacheKey(), result);
    }

    @Override
    protected String getCacheKey() {
        return AppConfig.issueListCacheKey(top);
    }
}
