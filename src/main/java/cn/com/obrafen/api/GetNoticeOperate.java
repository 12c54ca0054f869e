/*
 * Fetches notices for a user. The constructor serializes appid, uid and token into a JSON body,
 * and getUrl asks UrlBuilder for the notice address on each call. handler maps the full response
 * through Gson into the NoticeEntry returned by getEntry.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.NoticeEntry;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.request.UrlBuilder;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得提示
 */
class GetNoticeOperate extends BaseOperate {
    private String paramJson;
    private NoticeEntry entry = new NoticeEntry();

    public GetNoticeOperate(Context mContext, String uid, String token) {
        try {
            // JSONObject escapes the values, unlike hand-built JSON strings.
            JSONObject object = new JSONObject();
            object.put("appid",AppConfig.getAppId());
            object.put("uid", uid);
            object.put("token", token);
            paramJson = object.toString();
        } catch (JSONException e) {
            // If building fails, the error is only printed and paramJson stays null, which
            // getParmJson then returns.
            e.printStackTrace();
        }
    }

    @Override
    protected void saveData(String data) {

    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.getNoticeUrl();
    }

    @Override
    protected void handler(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        // Each response replaces the earlier data inside the same NoticeEntry object.
        entry.setData(new Gson().fromJson(jsonObject.toString(), NoticeEntry.NoticeEntryReal.class));
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    public NoticeEntry getEntry() {
        return entry;
    }

}
