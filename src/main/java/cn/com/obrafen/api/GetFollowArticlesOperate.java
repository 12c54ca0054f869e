/*
 * Requests a user's followed-article list: the constructor fixes the URL from the uid and the
 * stored "follow_updatetime" preference, plus a JSON body carrying type and offset, and handler
 * maps the whole response with Gson into the FollowArticlesEntry returned by getDatas.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.FollowArticlesEntry;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.UserUtils;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 我的关注文章列表
 * <p/>
 */
class GetFollowArticlesOperate extends BaseOperate {

    private String url;
    private String paramJson;
    private FollowArticlesEntry entry = new FollowArticlesEntry();


    public GetFollowArticlesOperate(Context context, String uid, String token, int offset, int type) {

        // The preference is read once here, so a follow_updatetime saved later does not change
        // this request's URL.
        url = UrlBuilder.getFollowArticlesUrl(uid,UserUtils.getStringPref(context, "follow_updatetime"));
        // type and offset are sent as quoted JSON strings, e.g. offset 20 becomes "offset":"20".
        paramJson = "{\"uid\":\"" + uid
                + "\",\"type\":\"" +  type
                + "\",\"offset\":\"" + offset + "\",\"usertoken\":\"" + token
                + "\",\"appid\":\"" + AppConfig.getAppId() + "\"" + "}";
    }
    @Override
    protected String getUrl() {
        return url;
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
    protected void handler(JSONObject obj) {
        // A null response keeps whatever data the entry already held.
        if (obj == null) {
            return;
        }
        Gson gson = new Gson();
        FollowArticlesEntry.FollowArticlesEntryReal followArticlesEntryReal = gson.fromJson(obj.toString(),FollowArticlesEntry.FollowArticlesEntryReal.class);
        entry.setData(followArticlesEntryReal);

    }

    public Entry getDatas() {
        return entry;
    }
}
