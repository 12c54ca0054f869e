/*
 * Requests a user's follow list: the constructor builds the URL from uid and the stored
 * "follow_updatetime" preference and a JSON body with type and token, and handler maps the full
 * response with Gson onto FollowListEntryReal, stored in the entry that getDatas returns.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.FollowListEntry;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.UserUtils;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 申请我的关注
 */
class GetFollowListOperate extends BaseOperate {

    private String url;
    private String paramJson;
    private FollowListEntry entry = new FollowListEntry();


    public GetFollowListOperate(Context context, String uid, String usertoken, int type) {

        // follow_updatetime comes from preferences at construction time, not when the request is
        // sent.
        url = UrlBuilder.getFollowListUrl(uid,UserUtils.getStringPref(context, "follow_updatetime"));
        // type is written as a quoted string, e.g. type 1 becomes "type":"1".
        paramJson = "{\"uid\":\"" + uid + "\",\"type\":\"" + type
                + "\",\"usertoken\":\"" + usertoken + "\",\"appid\":\""
                + AppConfig.getAppId() + "\"" + "}";
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected void saveData(String str) {

    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    public Entry getDatas() {
        return entry;
    }

    @Override
    protected void handler(JSONObject obj) {
        // On a null response the entry keeps its previous real entry.
        if (obj == null) {
            return;
        }
        Gson gson = new Gson();
        FollowListEntry.FollowListEntryReal data = gson.fromJson(obj.toString(),FollowListEntry.FollowListEntryReal.class);
        entry.setRealEntry(data);
    }
}
