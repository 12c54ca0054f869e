/*
 * Requests the user's follow list by sending uid, token, request type and app id in a JSON body to
 * a URL built from the uid and the stored follow_updatetime preference. Gson binds the full
 * response to FollowListEntryReal, which is held in the FollowListEntry that getEntry returns.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.FollowListEntry;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.util.AppConfig;

import com.google.gson.Gson;

import org.json.JSONObject;

class FollowListRequest extends BaseRequest {
    private String url;
    private String body;
    private FollowListEntry followList = new FollowListEntry();

    public FollowListRequest(Context context, String uid, String usertoken,
                             int requestType) {
        url = UrlBuilder.getFollowListUrl(uid,
                UserUtils.getStringPref(context, "follow_updatetime"));
        // Unlike the follow-articles body this one has no offset, and every value is sent as a
        // quoted string, for example "type":"2".
        body = "{\"uid\":\"" + uid + "\",\"type\":\"" + requestType
                + "\",\"usertoken\":\"" + usertoken + "\",\"appid\":\""
                + AppConfig.getAppId() + "\"}";
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null)
            return;
        // A null response returns early and keeps the previous real entry. Otherwise the JSON is
        // re-serialised and bound by Gson.
        followList.setRealEntry(new Gson().fromJson(json.toString(), FollowListEntry.FollowListEntryReal.class));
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
        return followList;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }
}
