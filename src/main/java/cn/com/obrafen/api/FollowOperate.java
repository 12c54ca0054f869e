/*
 * Sends a follow request for one user and one target to a URL built from the uid, and parses the
 * reply into a FollowEntry. The constructor fixes both the URL and the JSON body, and handler
 * stores the parsed part inside the entry that getDatas returns.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.FollowEntry;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;

import com.google.gson.Gson;

import org.json.JSONObject;

class FollowOperate extends BaseOperate {

    private FollowEntry entry;
    private String url, paramJson;

    public FollowOperate(Context mContext, String uid, String usertoken, String followid, int status, int type) {
        entry = new FollowEntry();
        url = UrlBuilder.getFollowUrl(uid);
        // Every value, including the int type and status and the app id, is written as a quoted
        // string, so status 1 becomes "status":"1".
        paramJson = "{\"uid\":" + "\"" + uid + "\"" + ",\"type\":" + "\"" + type +
                "\"" + ",\"usertoken\":" + "\"" + usertoken + "\"" + ",\"followid\":" + "\"" + followid +
                "\"" + ",\"status\":" + "\"" + status +
                "\"" + ",\"appid\":" + "\"" + AppConfig.getAppId() + "\"" + "}";
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    //返回要本次下载存的文件名（和配置文件保存的path相对应）
    @Override
    protected String getDefaultFileName() {
        return null;
    }

    //保存（数据存储）
    @Override
    protected void saveData(String responseString) {

    }

    @Override
    protected String getUrl() {
        return url;
    }

    //处理json
    @Override
    protected void handler(JSONObject json) {
        if (json == null)
            return;
        entry.setEntryReal(new Gson().fromJson(json.toString(), FollowEntry.FollowEntryReal.class));
    }

    public Entry getDatas() {
        return this.entry;
    }

}
