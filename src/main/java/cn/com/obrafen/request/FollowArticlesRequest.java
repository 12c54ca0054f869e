/*
 * Sends a JSON body with user id, token, paging offset, request type and app id to a URL that also
 * carries the stored follow_updatetime preference. Gson maps the whole reply onto
 * FollowArticlesEntryReal, which is stored in the FollowArticlesEntry that getEntry returns.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.FollowArticlesEntry;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.util.AppConfig;

import com.google.gson.Gson;

import org.json.JSONObject;

class FollowArticlesRequest extends BaseRequest {
    private FollowArticlesEntry followArticles = new FollowArticlesEntry();
    private String url;
    private String body;

    public FollowArticlesRequest(Context mContext, String uid,
                                 String usertoken, int offset, int requestType) {
        url = UrlBuilder.getFollowArticlesUrl(uid,
                UserUtils.getStringPref(mContext, "follow_updatetime"));
        // The body is built by concatenation and every value is quoted. For example, uid "7", type
        // 1 and offset 20 give {"uid":"7","type":"1","offset":"20",...}.
        body = "{\"uid\":\"" + uid + "\",\"type\":\"" + requestType
                + "\",\"offset\":\"" + offset + "\",\"usertoken\":\""
                + usertoken + "\",\"appid\":\"" + AppConfig.getAppId() + "\"}";
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null)
            return;
        // The JSONObject is turned back into text so Gson can bind it to the typed class. A null
        // response leaves the earlier data in place.
        followArticles.setData(new Gson().fromJson(json.toString(), FollowArticlesEntry.FollowArticlesEntryReal.class));
    }

    @Override
    protected void onResult(String result) {

    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected String getRequestBody() {
        return body;
    }

    public Entry getEntry() {
        return followArticles;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }
}
