/*
 * Builds a follow request: the constructor fixes a URL from uid and a JSON body carrying uid,
 * token, follow id, status, type and app id, and parseResponse maps the reply with Gson into the
 * FollowEntry returned by getEntry.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.FollowEntry;
import cn.com.drararel.model.Entry;

import cn.com.obrafen.util.AppConfig;

import com.google.gson.Gson;

import org.json.JSONObject;

class FollowRequest extends BaseRequest {
    private FollowEntry followEntry = new FollowEntry();

    private String url;

    private String postBody;// 请求参数

    public FollowRequest(Context context, String uid, String token, String catid, int status, int type) {
        url = UrlBuilder.getFollowUrl(uid);
        // String values are escaped with JSONObject.quote, while type and status are plain ints
        // written inside quotes, so status 1 and type 2 yield "status":"1" and "type":"2".
        postBody = "{\"uid\":" + JSONObject.quote(String.valueOf(uid)) + ",\"type\":\"" + type + "\",\"usertoken\":"
                + JSONObject.quote(String.valueOf(token)) + ",\"followid\":"
                + JSONObject.quote(String.valueOf(catid)) + ",\"status\":\"" + status + "\",\"appid\":\""
                + AppConfig.getAppId() + "\"}";
    }

    @Override
    protected void onResult(String rawData) {

    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null)
            return;
        followEntry.setEntryReal(new Gson().fromJson(json.toString(),
                FollowEntry.FollowEntryReal.class));
    }

    public Entry getEntry() {
        return followEntry;
    }

    @Override
    protected String getRequestBody() {
        return postBody;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

}
