/*
 * Fetches notices from a fixed URL: the constructor builds a JSON body of app id, uid and token,
 * and parseResponse maps the reply with Gson into the NoticeEntry that getNoticeEntry returns.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.NoticeEntry;

import cn.com.obrafen.util.AppConfig;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

class NoticeRequest extends BaseRequest {
    private NoticeEntry noticeEntry = new NoticeEntry();

    private String postBody;// 请求参数

    public NoticeRequest(Context context, String uid, String token) {


        // JSONObject serializes and escapes the values, and put drops a key whose value is null,
        // so a null token leaves the body without a token field.
        try {
            JSONObject cpolicyobject = new JSONObject();
            cpolicyobject.put("appid", AppConfig.getAppId());
            cpolicyobject.put("uid", uid);
            cpolicyobject.put("token", token);
            postBody = cpolicyobject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResult(String rawData) {


    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null)
            return;
        noticeEntry.setData(new Gson().fromJson(json.toString(), NoticeEntry.NoticeEntryReal.class));
    }

    public NoticeEntry getNoticeEntry() {
        return noticeEntry;
    }

    @Override
    protected String getRequestBody() {
        return postBody;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.getNoticeUrl();
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

}
